package biz.fenrevo.localization.core.util;

import biz.fenrevo.localization.entity.LocalizedDataEntity;
import biz.fenrevo.localization.entity.LocalizedDataEntity_;

import java.util.Locale;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

/**
 * Util class which helps the query creation.
 */
public final class LocalizationQueryUtil {

  /**
   * Gets the localized value.
   *
   * @param cb
   *          The CriteriaBuilder which helps to build the criteria query.
   * @param cq
   *          The criteriaQuery which will he extended with the localized value path.
   * @param localizationKey
   *          The key of the localized entity.
   * @param locale
   *          The current locale.
   * @return The {@link Expression} which represents the localized value.
   */
  public static Expression<String> getLocalizedValue(final CriteriaBuilder cb,
      final CriteriaQuery<?> cq,
      final Path<String> localizationKey, final Locale locale) {
    Subquery<String> originalDisplayName = localizedValueSubQuery(cb, cq, localizationKey, locale);
    Subquery<String> defaultDisplayName = localizedValueSubQuery(cb, cq, localizationKey, null);

    // The first non-null value wins: the text in the requested locale, then the default-locale
    // text, then the key itself. For example, with no "hu" row but a default row "Name", a
    // Hungarian view gets "Name". With no rows at all, it gets the key.
    CriteriaBuilder.Coalesce<String> coalesce = cb.coalesce();
    coalesce.value(originalDisplayName);
    coalesce.value(defaultDisplayName);
    coalesce.value(localizationKey);

    return coalesce;
  }

  /**
   * Generates a subQuery which holds one value for the localization. If the locale parameter is null, then the
   * locale is the default locale.
   *
   * @param cb
   *          The criteria builder which helps to build the query.
   * @param criteriaQuery
   *          The criteriaQuery object which should be extended with the localized value path.
   * @param localizationKey
   *          Path to the localizationKey property of the {@link LocalizedDataEntity} object.
   * @param locale
   *          The locale of the subQuery subject. If this parameter is null, then the locale is the default locale.
   * @return the subQuery.
   */
  private static Subquery<String> localizedValueSubQuery(final CriteriaBuilder cb,
      final CriteriaQuery<?> criteriaQuery,
      final Path<String> localizationKey, final Locale locale) {
    // This subquery is used as a scalar value, so at most one row may match. Duplicate rows for
    // one key and locale, or several default rows for one key, make the SQL query fail.
    Subquery<String> displayName = criteriaQuery.subquery(String.class);
    Root<LocalizedDataEntity> localizedDataEntity = displayName.from(LocalizedDataEntity.class);
    displayName.select(localizedDataEntity.get(LocalizedDataEntity_.stringValue));
    Predicate predicate = cb.equal(localizedDataEntity.get(LocalizedDataEntity_.key), localizationKey);
    if (locale != null) {
      // Locale.toString() gives forms like "en_US" for new Locale("en", "US"), so stored locale
      // values must use that format to match.
      predicate = cb.and(predicate,
          cb.equal(localizedDataEntity.get(LocalizedDataEntity_.locale), locale.toString()));
    } else {
      predicate = cb.and(predicate,
          cb.equal(localizedDataEntity.get(LocalizedDataEntity_.defaultLocale), Boolean.TRUE));
    }
    displayName.where(predicate);
    return displayName;
  }

  /**
   * Private constructor for avoiding instantiation.
   */
  private LocalizationQueryUtil() {
  }

}
