package biz.fenrevo.authentication.core.util;

import biz.fenrevo.authentication.api.context.AuthenticationContext;
import biz.fenrevo.localization.core.util.LocalizationQueryUtil;

import java.util.Locale;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Path;

/**
 * Query helpers that depend on the current user.
 */
public final class AuthenticationQueryUtil {

  /**
   * The localized display name of a key in the current user's locale.
   *
   * @param cb
   *          the criteria builder.
   * @param cq
   *          the criteria query.
   * @param localizationKey
   *          the path of the key.
   * @return the expression of the display name.
   */
  public static Expression<String> getLocalizedDisplayName(final CriteriaBuilder cb,
      final CriteriaQuery<?> cq, final Path<String> localizationKey) {
    AuthenticationContext authenticationContext = AuthenticationContext.getCurrentInstance();
    Locale locale = Locale.getDefault();
    if ((authenticationContext != null)
        && (authenticationContext.getAuthenticatedResource() != null)) {
      locale = authenticationContext.getAuthenticatedResource().getLocale();
    }
    return LocalizationQueryUtil.getLocalizedValue(cb, cq, localizationKey, locale);
  }

  private AuthenticationQueryUtil() {
  }
}
