package biz.fenrevo.authentication.api.dto;

import java.io.Serializable;
import java.util.Locale;

/**
 * A resource that can log in.
 */
public class AuthenticatedResource implements Serializable {

  private static final long serialVersionUID = 1L;

  private final Long authenticatedResourceId;

  private final Long resourceId;

  private final String principal;

  private final Locale locale;

  /**
   * Constructor.
   *
   * @param authenticatedResourceId
   *          the id.
   * @param resourceId
   *          the id of its resource.
   * @param principal
   *          the principal.
   * @param locale
   *          the locale, or null for the default locale.
   */
  public AuthenticatedResource(final Long authenticatedResourceId, final Long resourceId,
      final String principal, final Locale locale) {
    this.authenticatedResourceId = authenticatedResourceId;
    this.resourceId = resourceId;
    this.principal = principal;
    this.locale = locale;
  }

  public Long getAuthenticatedResourceId() {
    return authenticatedResourceId;
  }

  /**
   * Returns the locale of the resource.
   *
   * @return the stored locale, or the default locale when none is stored.
   */
  public Locale getLocale() {
    return (locale != null) ? locale : Locale.getDefault();
  }

  public String getPrincipal() {
    return principal;
  }

  public Long getResourceId() {
    return resourceId;
  }
}
