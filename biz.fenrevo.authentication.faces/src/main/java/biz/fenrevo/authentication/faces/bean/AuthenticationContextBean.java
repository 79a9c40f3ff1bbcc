package biz.fenrevo.authentication.faces.bean;

import biz.fenrevo.authentication.api.context.AuthenticationContext;

import java.util.Locale;

/**
 * Data of authentication context which is in the current thread at the time it is used.
 */
public class AuthenticationContextBean {

  /**
   * Get the {@link Locale} stored in the {@link AuthenticationContext}.
   *
   * @return the {@link Locale} stored in the {@link AuthenticationContext}.
   */
  public Locale getLocale() {
    // Nothing is cached: every getter reads the context of the calling thread anew. Unlike
    // LocaleBean, no getter here checks for a missing context or authenticated resource.
    return AuthenticationContext.getCurrentInstance().getAuthenticatedResource().getLocale();
  }

  /**
   * Get the principal of the logged in user in the {@link AuthenticationContext}.
   *
   * @return the principal of the logged in user in the {@link AuthenticationContext}.
   */
  public String getPrincipal() {
    return AuthenticationContext.getCurrentInstance().getAuthenticatedResource().getPrincipal();
  }

  /**
   * Is the current user authenticated?
   *
   * @return {@code true} if the current user is authenticated.
   */
  public boolean isAuthenticated() {
    // The flag getters need only the context itself, not an authenticated resource.
    return AuthenticationContext.getCurrentInstance().isAuthenticated();
  }

  /**
   * Is the current user guest?
   *
   * @return {@code true} if the current user is guest.
   */
  public boolean isGuest() {
    return AuthenticationContext.getCurrentInstance().isGuest();
  }

  /**
   * Is the curren user superuser?
   *
   * @return {@code true} if the current user is superuser.
   */
  public boolean isSuperuser() {
    return AuthenticationContext.getCurrentInstance().isSuperuser();
  }

  /**
   * Is the curren user system?
   *
   * @return <code>true</code> if the current user is system.
   */
  public boolean isSystem() {
    return AuthenticationContext.getCurrentInstance().isSystem();
  }
}
