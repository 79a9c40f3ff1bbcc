/*
 * Carries an ErrorCode of the localization service to AbstractServiceException, where callers read
 * it through getErrorCode.
 */
package biz.fenrevo.localization.api;

import biz.fenrevo.util.service.api.exception.AbstractServiceException;

/**
 * Exception of the {@link LocalizationService}.
 */
public class LocalizationServiceException extends AbstractServiceException {

  private static final long serialVersionUID = 1L;

  public LocalizationServiceException(final ErrorCode errorCode) {
    super(errorCode);
  }
}
