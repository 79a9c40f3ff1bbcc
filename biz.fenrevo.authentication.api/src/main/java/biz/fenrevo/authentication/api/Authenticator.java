package biz.fenrevo.authentication.api;

import biz.fenrevo.authentication.api.listener.AuthenticationEventListener;

/**
 * Logs the user of the current HTTP session in and out.
 */
public interface Authenticator {

  /**
   * Logs in; the login lives in the HTTP session.
   *
   * @param principal
   *          the principal.
   * @param credential
   *          the credential.
   * @param keepCurrentSession
   *          true to keep the current session, otherwise a new one is started.
   * @param listener
   *          told of the login, may be null.
   * @throws AuthenticationException
   *           for an unknown principal, a wrong credential or an inactive resource.
   */
  void login(String principal, String credential, Boolean keepCurrentSession,
      AuthenticationEventListener listener) throws AuthenticationException;

  /**
   * Logs out by ending the HTTP session.
   *
   * @param listener
   *          told of the logout, may be null.
   */
  void logout(AuthenticationEventListener listener);
}
