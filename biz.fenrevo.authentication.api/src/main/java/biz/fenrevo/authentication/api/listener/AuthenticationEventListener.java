package biz.fenrevo.authentication.api.listener;

import biz.fenrevo.authentication.api.dto.AuthenticatedResource;

/**
 * Told of logins and logouts.
 */
public interface AuthenticationEventListener {

  /**
   * Called after a login.
   *
   * @param authenticatedResource
   *          the resource logged in.
   */
  void loggedIn(AuthenticatedResource authenticatedResource);

  /**
   * Called after a logout.
   *
   * @param authenticatedResource
   *          the resource logged out.
   */
  void loggedOut(AuthenticatedResource authenticatedResource);
}
