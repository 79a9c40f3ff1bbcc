package biz.fenrevo.localization.integration;

import biz.fenrevo.localization.core.api.LocalizedMessageService;
import biz.fenrevo.util.service.api.exception.AbstractServiceException;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import javax.faces.application.FacesMessage.Severity;

/**
 * Static access to the {@link LocalizedMessageService} service.
 */
public final class LocalizedMessageUtil {

  private static LocalizedMessageService getService() {
    return ServiceLocatorUtil.getService(LocalizedMessageService.class);
  }

  /**
   * Shows the localized message of a service exception.
   *
   * @param e
   *          the exception.
   */
  public static void showErrorMessage(final AbstractServiceException e) {
    getService().showErrorMessage(e);
  }

  /**
   * Shows a localized error message.
   *
   * @param msgKey
   *          the key of the message.
   */
  public static void showErrorMessage(final String msgKey) {
    getService().showErrorMessage(msgKey);
  }

  /**
   * Shows a localized info message.
   *
   * @param msgKey
   *          the key of the message.
   */
  public static void showInfoMessage(final String msgKey) {
    getService().showInfoMessage(msgKey);
  }

  /**
   * Shows a localized info message with parameters.
   *
   * @param msgKey
   *          the key of the message.
   * @param parameters
   *          the parameters that replace $1, $2 … in the text.
   */
  public static void showInfoMessage(final String msgKey, final Object[] parameters) {
    getService().showInfoMessage(msgKey, parameters);
  }

  /**
   * Shows a localized message.
   *
   * @param severity
   *          the severity.
   * @param msgKey
   *          the key of the message.
   */
  public static void showMessage(final Severity severity, final String msgKey) {
    getService().showMessage(severity, msgKey);
  }

  private LocalizedMessageUtil() {
  }
}
