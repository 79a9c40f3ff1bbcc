/*
 * Carries an ErrorCode, such as TAG_NOT_FOUND_BY_ID, out of TaggingService operations; each
 * constructor passes its code, and the optional parameters and cause, straight to
 * AbstractServiceException.
 */
package biz.fenrevo.tagging.api;

import biz.fenrevo.util.service.api.exception.AbstractServiceException;

/**
 * Exception that can be thrown by {@link TaggingService}.
 */
public class TaggingServiceException extends AbstractServiceException {

  private static final long serialVersionUID = 1L;

  public TaggingServiceException(final ErrorCode errorCode) {
    super(errorCode);
  }

  /**
   * The parameters array goes to the superclass as given, with no copy or null check here.
   */
  public TaggingServiceException(final ErrorCode errorCode, final Object[] parameters) {
    super(errorCode, parameters);
  }

  public TaggingServiceException(final ErrorCode errorCode, final Object[] parameters,
      final Throwable cause) {
    super(errorCode, parameters, cause);
  }

  public TaggingServiceException(final ErrorCode errorCode, final Throwable cause) {
    super(errorCode, cause);
  }

}
