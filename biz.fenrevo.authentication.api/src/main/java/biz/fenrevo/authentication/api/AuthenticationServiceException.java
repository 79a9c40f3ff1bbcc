/*
 * Service error carrying an `ErrorCode` and the parameters for its message. It is unchecked, since
 * the service methods that throw it declare no throws clause and the test triggers it from a
 * `Runnable`.
 */
package biz.fenrevo.authentication.api;

import biz.fenrevo.util.service.api.exception.AbstractServiceException;

/**
 * Exception of the {@link AuthenticationService}.
 */
public class AuthenticationServiceException extends AbstractServiceException {

  private static final long serialVersionUID = 1L;

  public AuthenticationServiceException(final ErrorCode errorCode, final Object[] parameters) {
    super(errorCode, parameters);
  }
}
