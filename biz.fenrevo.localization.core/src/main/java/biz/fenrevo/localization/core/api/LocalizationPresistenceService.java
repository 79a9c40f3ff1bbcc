package biz.fenrevo.localization.core.api;

import biz.fenrevo.localization.api.dto.LocalizedDataType;
import biz.fenrevo.localization.entity.LocalizedDataEntity;

import java.util.List;
import java.util.Locale;

/**
 * A service layer for the persistence Layer.
 */
public interface LocalizationPresistenceService {

  /**
   * Creates a new {@link LocalizedDataEntity} in the database.
   *
   * @param type
   *          Type of the new {@link LocalizedDataEntity} entity.
   * @param defaultLocale
   *          Whether the new entity is in the default locale.
   * @param key
   *          The key of the new entity.
   * @param localeKey
   *          The locale of the new entity.
   * @param string
   *          The string value of the new entity.
   * @return The created entity.
   */
  LocalizedDataEntity createLocalizedStringData(LocalizedDataType type, boolean defaultLocale,
      String key, String localeKey, String string);

  /**
   * Return a List of the available locales.
   *
   * @return The List of the available locales.
   */
  List<String> getAvailableLocals();

  /**
   * Returns a list of the {@link LocalizedDataEntity}s which their key is the same as parameter.
   *
   * @param dataKey
   *          All of the {@link LocalizedDataEntity}s' data key will be equal with this parameter.
   * @return All of the {@link LocalizedDataEntity} with the parameter key.
   */
  List<LocalizedDataEntity> getLocalizedDataMapByKeyFromDataBase(String dataKey);

  /**
   * Remove one of the {@link LocalizedDataEntity}s from the database by its parameters.
   *
   * @param key
   *          The key value that will be removed.
   * @param locale
   *          The locale of the entity that will be removed.
   * @param type
   *          The type of the entity that will be removed.
   *
   * @return The removed {@link LocalizedDataEntity}.
   */
  LocalizedDataEntity removeLocalizedData(String key, Locale locale, Long type);

  /**
   * Updates the default locale's string value based on the parameters.
   *
   * @param name
   *          Name of the default {@link LocalizedDataEntity i18n}.
   * @param newValue
   *          The new value for the {@link LocalizedDataEntity i18n}.
   * @param localeKey
   *          The locale flag of the value which will be updated.
   * @return The updated {@link LocalizedDataEntity}.
   */
  LocalizedDataEntity updateDefaultLocaleValue(String name, String newValue, boolean localeKey);

  /**
   * Updates the {@link LocalizedDataEntity i18n} element based on the parameters.
   *
   * @param name
   *          Name of the i18n element.
   * @param locale
   *          Locale of the i18n element.
   * @param defaultLocale
   *          Default locale of the i18n element.
   * @param valueName
   *          Value name of the i18n element.
   * @return The updated object.
   */
  LocalizedDataEntity updateLocalizedStringData(String name, Locale locale, boolean defaultLocale,
      String valueName);

}
