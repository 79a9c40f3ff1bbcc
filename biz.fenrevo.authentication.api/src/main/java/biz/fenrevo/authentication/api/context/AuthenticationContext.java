package biz.fenrevo.authentication.api.context;

import biz.fenrevo.authentication.api.dto.AuthenticatedResource;

/**
 * Who is using the current request. Everyone not logged in holds the GUEST resource.
 */
public abstract class AuthenticationContext {

  private static final ThreadLocal<AuthenticationContext> CURRENT =
      new ThreadLocal<AuthenticationContext>();

  /**
   * Returns the context bound to the current request.
   *
   * @return the context, or null.
   */
  public static AuthenticationContext getCurrentInstance() {
    return CURRENT.get();
  }

  /**
   * Binds the context to the current thread, or unbinds it with null.
   *
   * @param authenticationContext
   *          the context.
   */
  public static void setCurrentInstance(final AuthenticationContext authenticationContext) {
    if (authenticationContext == null) {
      CURRENT.remove();
    } else {
      CURRENT.set(authenticationContext);
    }
  }

  /**
   * Returns the resource of the user.
   *
   * @return the logged in resource, or the GUEST resource.
   */
  public abstract AuthenticatedResource getAuthenticatedResource();

  /**
   * Is the user logged in?
   *
   * @return true only after a login.
   */
  public abstract boolean isAuthenticated();

  /**
   * Is the user the guest?
   *
   * @return true for the GUEST resource.
   */
  public abstract boolean isGuest();

  /**
   * Is the user the superuser?
   *
   * @return true for the SUPER_USER resource.
   */
  public abstract boolean isSuperuser();

  /**
   * Is the user the system?
   *
   * @return true for the SYSTEM resource.
   */
  public abstract boolean isSystem();
}
