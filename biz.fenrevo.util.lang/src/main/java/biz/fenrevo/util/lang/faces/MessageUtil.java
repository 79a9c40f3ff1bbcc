package biz.fenrevo.util.lang.faces;

import javax.faces.application.FacesMessage;
import javax.faces.application.FacesMessage.Severity;
import javax.faces.context.FacesContext;

/**
 * Adds messages to the current FacesContext.
 */
public final class MessageUtil {

  /**
   * Shows a message without parameters.
   *
   * @param severity
   *          the severity.
   * @param message
   *          the text.
   */
  public static void showMessage(final Severity severity, final String message) {
    showMessage(severity, message, null);
  }

  /**
   * Shows a message; the parameters replace $1, $2, $3 … in the text.
   *
   * @param severity
   *          the severity.
   * @param message
   *          the text.
   * @param parameters
   *          the parameters, may be null.
   */
  public static void showMessage(final Severity severity, final String message,
      final Object[] parameters) {
    String text = message;
    if ((text != null) && (parameters != null)) {
      for (int i = parameters.length; i > 0; i--) {
        text = text.replace("$" + i, String.valueOf(parameters[i - 1]));
      }
    }
    FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(severity, text, text));
  }

  private MessageUtil() {
  }
}
