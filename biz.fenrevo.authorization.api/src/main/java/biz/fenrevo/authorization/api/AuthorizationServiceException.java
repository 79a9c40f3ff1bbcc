/*
 * Unchecked exception of the authorization service, built from either a message or a cause.
 */
package biz.fenrevo.authorization.api;

/**
 * Exception of the authorization service.
 */
public class AuthorizationServiceException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public AuthorizationServiceException(final String message) {
    super(message);
  }

  public AuthorizationServiceException(final Throwable cause) {
    super(cause);
  }
}
