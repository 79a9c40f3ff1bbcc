/*
 * Checked exception carrying only a message; `AuthenticatorImpl.login` throws it when a login is
 * refused.
 */
package biz.fenrevo.authentication.api;

/**
 * A failed login.
 */
public class AuthenticationException extends Exception {

  private static final long serialVersionUID = 1L;

  public AuthenticationException(final String message) {
    super(message);
  }
}
