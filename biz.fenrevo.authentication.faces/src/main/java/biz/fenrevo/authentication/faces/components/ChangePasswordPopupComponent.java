package biz.fenrevo.authentication.faces.components;

import biz.fenrevo.authentication.api.AuthenticationService;
import biz.fenrevo.authentication.api.AuthenticationServiceException;
import biz.fenrevo.localization.integration.LocalizedMessageUtil;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.component.UIComponentBase;
import javax.faces.component.UINamingContainer;
import javax.faces.event.AjaxBehaviorEvent;

/**
 * Processes a change password form shown in a popup.
 *
 */
public class ChangePasswordPopupComponent extends UIComponentBase {
  private static enum PropertyKeys {
    askOldPassword,
    oldPassword,
    newPassword,
    newPasswordAgain,
    principal,
    closePopup,
    passwordChanged;
  }

  private static final Logger LOGGER = Logger
      .getLogger(ChangePasswordPopupComponent.class.getName());

  private static final String PREFIX = ChangePasswordPopupComponent.class.getName() + ".";

  private static final String NEW_PASSWORDS_DOES_NOT_MATCH =
      PREFIX + "NEW_PASSWORDS_DOES_NOT_MATCH";

  private static final String PASSWORD_CHANGED_SUCCESSFULLY =
      PREFIX + "PASSWORD_CHANGED_SUCCESSFULLY";

  /**
   * Constructor.
   */
  public ChangePasswordPopupComponent() {
    // The defaults are put here because the getters below eval without a default, and
    // isClosePopup, isPasswordChanged and the if in changePassword unbox the result. A null would
    // throw NullPointerException.
    setAskOldPassword(Boolean.FALSE);
    setClosePopup(false);
    setPasswordChanged(false);
  }

  /**
   * Closes the popup. All password values will be reset.
   *
   * @param event
   *          The event of the action. Will be ignored.
   */
  public void cancel(AjaxBehaviorEvent event) {
    // closePopup also clears passwordChanged. The inputs are reset afterwards.
    closePopup(event);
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
    // Cleared first so that a mismatch or a failed attempt never reports an earlier success.
    setPasswordChanged(false);
    String newPassword = getNewPassword();
    // Requires a non-null new password. Unlike ChangePasswordComponent, this getter has no
    // empty-string default, so after resetInputFields it must be set again before this call.
    if (!newPassword.equals(getNewPasswordAgain())) {
      LocalizedMessageUtil.showErrorMessage(NEW_PASSWORDS_DOES_NOT_MATCH);
    } else {
      try {
        AuthenticationService authenticationService =
            ServiceLocatorUtil.getService(AuthenticationService.class);
        String principal = getPrincipal();
        // Unboxed here. The constructor's FALSE keeps it non-null unless setAskOldPassword(null)
        // is called.
        if (getAskOldPassword()) {
          String oldPassword = getOldPassword();
          authenticationService.updateAuthcResourceCredentialWithCheck(principal, oldPassword,
              newPassword);
        } else {
          authenticationService.updateAuthcResourceCredential(principal, newPassword);
        }
        LocalizedMessageUtil.showInfoMessage(PASSWORD_CHANGED_SUCCESSFULLY);
        // Set only after the service call has returned, so listeners reading isPasswordChanged see
        // a real change.
        setPasswordChanged(true);
      } catch (AuthenticationServiceException e) {
        LOGGER.log(Level.SEVERE, e.getMessage(), e);
        LocalizedMessageUtil.showErrorMessage(e);
      }
    }
    // Runs after both a mismatch and a handled failure. An uncaught runtime exception skips it.
    resetInputFields();
  }

  /**
   * Stop to show this popup now.
   *
   * @param event
   *          The event of the action. Will be ignored.
   */
  public void closePopup(AjaxBehaviorEvent event) {
    // Cleared on close so that the next opening does not report the earlier change.
    setClosePopup(true);
    setPasswordChanged(false);
  }

  /**
   * Returns the flag ask for old password or not.
   *
   * @return the flag ask for old password or not.
   */
  public Boolean getAskOldPassword() {
    return (Boolean) getStateHelper().eval(PropertyKeys.askOldPassword);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getFamily() {
    return UINamingContainer.COMPONENT_FAMILY;
  }

  /**
   * Returns the new password.
   *
   * @return the new password.
   */
  public String getNewPassword() {
    return (String) getStateHelper().eval(PropertyKeys.newPassword);
  }

  /**
   * Returns the new password again.
   *
   * @return the new password again.
   */
  public String getNewPasswordAgain() {
    return (String) getStateHelper().eval(PropertyKeys.newPasswordAgain);
  }

  /**
   * Returns the old password.
   *
   * @return the old password.
   */
  public String getOldPassword() {
    return (String) getStateHelper().eval(PropertyKeys.oldPassword);
  }

  /**
   * Returns the principal.
   *
   * @return the principal.
   */
  public String getPrincipal() {
    return (String) getStateHelper().eval(PropertyKeys.principal);
  }

  /**
   * Return of closePopup property.
   *
   * @return Whether this popup should be closed or not
   */
  public boolean isClosePopup() {
    // Cannot be null in practice, since setClosePopup takes a primitive and the constructor sets
    // it.
    return (Boolean) getStateHelper().eval(PropertyKeys.closePopup);
  }

  /**
   * Tells you the password changed recently successfully or not. Useful if you have a listener
   * routine that have tobe triggered after password changed. The listener can call this function if
   * it needs to check whether the password change was successful or not without creating of a new
   * property.
   *
   * @return true if password changed recently successfully. else false
   */
  public boolean isPasswordChanged() {
    return (Boolean) getStateHelper().eval(PropertyKeys.passwordChanged);
  }

  /**
   * Prepares the change password popup. Sets closePopup to false and clears all inputs vales.
   *
   * @param event
   *          The event of the action. Will be ignored.
   */
  public void openPopup(AjaxBehaviorEvent event) {
    // Opening clears the close flag, the last result and any leftover input.
    setClosePopup(false);
    setPasswordChanged(false);
    resetInputFields();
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
   * A value binding to stay up for leaving this popup and for re-entering to it later.
   *
   * @param closePopup
   *          If set to true, then this modal dialog won't be shown.
   */
  public void setClosePopup(boolean closePopup) {
    getStateHelper().put(PropertyKeys.closePopup, closePopup);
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

  /**
   * Sets whether the most recent password change attempt was successful.
   *
   * @param passwordChanged
   *          True if password changing was successful or not
   */
  public void setPasswordChanged(boolean passwordChanged) {
    getStateHelper().put(PropertyKeys.passwordChanged, passwordChanged);
  }

  public void setPrincipal(String principal) {
    getStateHelper().put(PropertyKeys.principal, principal);
  }
}
