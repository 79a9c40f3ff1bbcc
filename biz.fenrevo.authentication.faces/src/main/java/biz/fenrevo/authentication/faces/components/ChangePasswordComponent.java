package biz.fenrevo.authentication.faces.components;

import biz.fenrevo.authentication.api.AuthenticationService;
import biz.fenrevo.authentication.api.AuthenticationServiceException;
import biz.fenrevo.localization.integration.LocalizedMessageUtil;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.component.UINamingContainer;
import javax.faces.event.AjaxBehaviorEvent;

/**
 * Processes a jsf based change password form.
 *
 */
public class ChangePasswordComponent extends UINamingContainer {
  private static enum PropertyKeys {
    askOldPassword, oldPassword, newPassword, newPasswordAgain, principal;
  }

  private static final Logger LOGGER = Logger.getLogger(ChangePasswordComponent.class.getName());

  /**
   * Message keys are prefixed with the fully qualified class name, e.g.
   * "biz.fenrevo.authentication.faces.components.ChangePasswordComponent.NEW_PASSWORDS_DOES_NOT_MATCH".
   */
  private static final String PREFIX = ChangePasswordComponent.class.getName() + ".";

  private static final String NEW_PASSWORDS_DOES_NOT_MATCH =
      PREFIX + "NEW_PASSWORDS_DOES_NOT_MATCH";

  private static final String PASSWORD_CHANGED_SUCCESSFULLY =
      PREFIX + "PASSWORD_CHANGED_SUCCESSFULLY";

  /**
   * Cancels the form. All password values will be reset.
   *
   * @param event
   *          The event of the action. Will be ignored.
   */
  public void cancel(AjaxBehaviorEvent event) {
    resetInputFields();
  }

  /**
   * Tries to change password. The password fields will be reset whether password changing was
   * successful or not.
   *
   * @param event
   *          The event of the action. Will be ignored.
   */
  public void changePassword(AjaxBehaviorEvent event) {
    String newPassword = getNewPassword();
    // Both password getters fall back to "" when the stored value is null, so equals always has a
    // receiver even after resetInputFields. On a mismatch the service is not called.
    if (!newPassword.equals(getNewPasswordAgain())) {
      LocalizedMessageUtil.showErrorMessage(NEW_PASSWORDS_DOES_NOT_MATCH);
    } else {
      try {
        AuthenticationService authenticationService = ServiceLocatorUtil.getService(AuthenticationService.class);
        String principal = getPrincipal();
        // With askOldPassword set, the service also checks the old password. Without it, the
        // principal's credential is replaced directly.
        if (getAskOldPassword()) {
          String oldPassword = getOldPassword();
          authenticationService.updateAuthcResourceCredentialWithCheck(principal, oldPassword,
              newPassword);
        } else {
          authenticationService.updateAuthcResourceCredential(principal, newPassword);
        }
        LocalizedMessageUtil.showInfoMessage(PASSWORD_CHANGED_SUCCESSFULLY);
      } catch (AuthenticationServiceException e) {
        // Only AuthenticationServiceException is caught and shown. Other runtime exceptions
        // propagate, and the reset below is then not reached.
        LOGGER.log(Level.SEVERE, e.getMessage(), e);
        LocalizedMessageUtil.showErrorMessage(e);
      }
    }
    // Runs after both a mismatch and a service result, so no password stays in the component
    // state.
    resetInputFields();
  }

  /**
   * Returns the flag ask for old password or not.
   *
   * @return the flag ask for old password or not.
   */
  public Boolean getAskOldPassword() {
    // An unset flag means the old password is not asked for.
    return (Boolean) getStateHelper().eval(PropertyKeys.askOldPassword, Boolean.FALSE);
  }

  /**
   * Returns the new password.
   *
   * @return the new password.
   */
  public String getNewPassword() {
    return (String) getStateHelper().eval(PropertyKeys.newPassword, "");
  }

  /**
   * Returns the new password again.
   *
   * @return the new password again.
   */
  public String getNewPasswordAgain() {
    return (String) getStateHelper().eval(PropertyKeys.newPasswordAgain, "");
  }

  /**
   * Returns the old password.
   *
   * @return the old password.
   */
  public String getOldPassword() {
    return (String) getStateHelper().eval(PropertyKeys.oldPassword, "");
  }

  /**
   * Returns the principal.
   *
   * @return the principal.
   */
  private String getPrincipal() {
    // Unlike the password getters, this has no default and returns null when unset.
    return (String) getStateHelper().eval(PropertyKeys.principal);
  }

  /**
   * Reset all password fields respectively properties.
   */
  private void resetInputFields() {
    setOldPassword(null);
    setNewPassword(null);
    setNewPasswordAgain(null);
  }

  /**
   * Sets the value if old password needed beside new and new again password inout fields.
   *
   * @param askOldPassword
   *          true if we have to ask old one.
   */
  public void setAskOldPassword(Boolean askOldPassword) {
    getStateHelper().put(PropertyKeys.askOldPassword, askOldPassword);
  }

  /**
   * Sets a new password.
   *
   * @param newPassword
   *          may be same as old one or may be another.
   */
  public void setNewPassword(String newPassword) {
    getStateHelper().put(PropertyKeys.newPassword, newPassword);
  }

  /**
   * Sets a new password again. have to be same as new one.
   *
   * @param newPasswordAgain
   *          have to be same as new one.
   */
  public void setNewPasswordAgain(String newPasswordAgain) {
    getStateHelper().put(PropertyKeys.newPasswordAgain, newPasswordAgain);
  }

  /**
   * Sets the old one password.
   *
   * @param oldPassword
   *          have to match previous and actual passwords.
   */
  public void setOldPassword(String oldPassword) {
    getStateHelper().put(PropertyKeys.oldPassword, oldPassword);
  }
}
