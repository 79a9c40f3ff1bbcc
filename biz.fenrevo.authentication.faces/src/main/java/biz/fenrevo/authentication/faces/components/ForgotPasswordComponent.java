package biz.fenrevo.authentication.faces.components;

import biz.fenrevo.authentication.api.AuthenticationService;
import biz.fenrevo.authentication.api.ForgotCredentialNotifier;
import biz.fenrevo.localization.integration.LocalizedMessageUtil;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.Date;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.faces.component.UINamingContainer;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;

/**
 * Processes a forgot password form.
 *
 * <p>
 * The <code>notifyAboutChangeRequestMethod</code> attribute has to bind a method that is called
 * with the principal, the request key and the expiration date of the created change request, see
 * {@link ForgotCredentialNotifier#notifyAboutChangeRequest(String, String, Date)}.
 * </p>
 * <p>
 * The optional <code>notifyAboutChangeRequestAttemptMethod</code> attribute may bind a method that
 * is called with the principal after the request attempt. If it is not set, an info message is
 * shown instead.
 * </p>
 */
public class ForgotPasswordComponent extends UINamingContainer {

  /**
   * This literal must equal the fully qualified class name, so moving or renaming the class needs
   * it changed as well.
   */
  private static final String PREFIX =
      "biz.fenrevo.authentication.faces.components.ForgotPasswordComponent.";
  private static final String REQUEST_SENT = PREFIX + "REQUEST_SENT";

  /**
   * Property keys Enum to handle the component properties easy and line error safe.
   */
  private static enum PropertyKeys {
    /**
     * The notify keys are looked up as attributes by their constant names, so they must match the
     * tag attribute names.
     */
    principal, notifyAboutChangeRequestMethod, notifyAboutChangeRequestAttemptMethod;
  }

  /**
   * Creates a forgot credential change request for the principal and notifies about the attempt
   * in any case.
   *
   * @param event
   *          The event of the action. Will be ignored.
   */
  public void forgotPassword(AjaxBehaviorEvent event) {
    String principal = getPrincipal();
    try {
      AuthenticationService authenticationService =
          ServiceLocatorUtil.getService(AuthenticationService.class);
      authenticationService.createForgotCredentialChangeRequest(principal,
          null,
          new ForgotCredentialNotifier() {

            @Override
            public void notifyAboutChangeRequest(String principal, String requestKey,
                Date expirationDate) {
              // The service calls this back with the created request. The attribute must be bound,
              // because there is no null check before invoking it.
              MethodExpression notifyAboutChangeRequestMethod = getNotifyAboutChangeRequestMethod();
              invokeMethodExpression(notifyAboutChangeRequestMethod,
                  new Object[] { principal, requestKey, expirationDate });
            }
          });
    } finally {
      // Runs whether or not the request creation threw, so the user sees the same notice either
      // way. An exception still propagates afterwards, and resetInputFields is then skipped.
      MethodExpression notifyAboutChangeRequestAttemptMethod =
          getNotifyAboutChangeRequestAttemptMethod();
      if (notifyAboutChangeRequestAttemptMethod != null) {
        invokeMethodExpression(notifyAboutChangeRequestAttemptMethod, new Object[] { principal });
      } else {
        // The principal is the single message parameter.
        LocalizedMessageUtil.showInfoMessage(REQUEST_SENT, new Object[] { principal });
      }
    }
    resetInputFields();
  }

  /**
   * Getter method for the optional method that will be called in
   * {@link #forgotPassword(AjaxBehaviorEvent)} after the change request was attempted.
   *
   * @return the bound method or <code>null</code> if it is not set.
   */
  private MethodExpression getNotifyAboutChangeRequestAttemptMethod() {
    Object attribute = getAttributes().get(PropertyKeys.notifyAboutChangeRequestAttemptMethod.toString());
    if (attribute == null) {
      return null;
    }
    return (MethodExpression) attribute;
  }

  /**
   * Getter method for the method that is notified about the created change request.
   *
   * @return the bound notifyAboutChangeRequestMethod.
   */
  private MethodExpression getNotifyAboutChangeRequestMethod() {
    return (MethodExpression) getAttributes().get(PropertyKeys.notifyAboutChangeRequestMethod.toString());
  }

  /**
   * Getter for the principal property. If it is not defined the return value will be an empty
   * string.
   *
   * @return the principal.
   */
  public String getPrincipal() {
    // Defaults to "" so forgotPassword never passes a null principal.
    return (String) getStateHelper().eval(PropertyKeys.principal, "");
  }

  /**
   * Invokes a MethodExpression in the current EL context.
   *
   * @param afterPasswordChangedMethod
   *          The method expression we would like to call.
   * @param params
   *          The parameters passed to the called method.
   */
  private void invokeMethodExpression(MethodExpression afterPasswordChangedMethod, Object[] params) {
    // Must run on a thread with a current FacesContext.
    ELContext elContext = FacesContext.getCurrentInstance().getELContext();
    afterPasswordChangedMethod.invoke(elContext, params);
  }

  /**
   * Resets the principal property.
   */
  private void resetInputFields() {
    setPrincipal(null);
  }

  /**
   * Sets the principal the forgot password request is created for.
   *
   * @param principal
   *          The login name of the user.
   */
  public void setPrincipal(String principal) {
    getStateHelper().put(PropertyKeys.principal, principal);
  }

}
