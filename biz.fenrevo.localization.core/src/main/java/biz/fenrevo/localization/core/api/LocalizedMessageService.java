package biz.fenrevo.localization.core.api;

import biz.fenrevo.util.service.api.exception.AbstractServiceException;

import javax.faces.application.FacesMessage;

/**
 * Service to handle the localized message elements.
 */
public interface LocalizedMessageService {

  /**
   * Returns the localized value which belongs to the given messageKey and the current locale or the (fallback)
   * default locale.
   *
   * @param messageKey
   *          key to identify the localization message
   *
   * @return localized data, if no localized data exists with given messageKey the return value is the messageKey
   *         itself
   */
  String getLocalizedValue(String messageKey);

  /**
   * See {@link #showErrorMessage(String, Object[])} with the error code and parameters of the exception.
   *
   * @param e
   *          {@link AbstractServiceException}
   */
  void showErrorMessage(AbstractServiceException e);

  /**
   * See {@link #showErrorMessage(String, Object[])} without parameters.
   *
   * @param msgKey
   *          key of the message
   */
  void showErrorMessage(String msgKey);

  /**
   * See {@link #showMessage(javax.faces.application.FacesMessage.Severity, String, Object[])} with error severity.
   *
   * @param msgKey
   *          key of the message
   * @param parameters
   *          Parameters which will replace the $1, $2 and $3 indexes in the message
   */
  void showErrorMessage(String msgKey, Object[] parameters);

  /**
   * See {@link #showInfoMessage(String, Object[])} without parameters.
   */
  void showInfoMessage(String msgKey);

  /**
   * See {@link #showMessage(javax.faces.application.FacesMessage.Severity, String, Object[])} with info severity.
   */
  void showInfoMessage(String msgKey, Object[] parameters);

  /**
   * see {@link #showMessage(javax.faces.application.FacesMessage.Severity, String, Object[])} without parameters.
   */
  void showMessage(FacesMessage.Severity severity, String msgKey);

  /**
   * Shows a message in the ui page. Use this method to update the message collection in the ui.
   *
   * @param severity
   *          The {@link FacesMessage} severity to be set.
   * @param msgKey
   *          key of the message
   * @param parameters
   *          Parameters which will replace the $1, $2 and $3 indexes in the message
   */
  void showMessage(FacesMessage.Severity severity, String msgKey, Object[] parameters);

}
