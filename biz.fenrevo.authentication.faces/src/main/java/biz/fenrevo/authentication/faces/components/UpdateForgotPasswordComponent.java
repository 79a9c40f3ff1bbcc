/*
 * Backs a forgot-password form as a JSF naming container that keeps a request key and two password
 * entries in component state. The Ajax listener updateForgotPassword compares both entries. On a
 * match it locates the AuthenticationService, sets the new credential for the request key, and
 * passes the returned principal either to a bound credentialChangedListener method expression or
 * to an info message. Both password entries are cleared afterwards, whatever the outcome.
 */
package biz.fenrevo.authentication.faces.components;

import biz.fenrevo.authentication.api.AuthenticationService;
import biz.fenrevo.authentication.api.dto.AuthenticatedResource;
import biz.fenrevo.localization.integration.LocalizedMessageUtil;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.faces.application.FacesMessage;
import javax.faces.component.UINamingContainer;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;

public class UpdateForgotPasswordComponent extends UINamingContainer {
  /**
   * Keys for values held in the state helper; credentialChangedListener is instead read from the
   * attribute map under the constant's name.
   */
  private static enum PropertyKeys {
    requestKey, password, passwordAgain, credentialChangedListener
  }

  private static final String PREFIX = "biz.fenrevo.authentication.faces.components.UpdateForgotPasswordComponent.";

  private static final String CREDENTIAL_CHANGED = PREFIX + "CREDENTIAL_CHANGED";

  private static final String PASSWORDS_DO_NOT_MATCH = PREFIX + "PASSWORDS_DO_NOT_MATCH";

  public String getPassword() {
    // eval falls back to the empty string when no value or null is stored, so callers never get
    // null.
    return (String) getStateHelper().eval(PropertyKeys.password, "");
  }

  public String getPasswordAgain() {
    return (String) getStateHelper().eval(PropertyKeys.passwordAgain, "");
  }

  public String getRequestKey() {
    return (String) getStateHelper().eval(PropertyKeys.requestKey, "");
  }

  /**
   * Invokes the bound listener with the principal, or shows an info message when no listener is bound.
   */
  private void notifyAboutCredentialChange(final String principal) {
    Object listener = getAttributes().get(PropertyKeys.credentialChangedListener.toString());
    if (listener != null) {
      MethodExpression credentialChangedListener = (MethodExpression) listener;
      ELContext elContext = FacesContext.getCurrentInstance().getELContext();
      credentialChangedListener.invoke(elContext, new Object[] { principal });
    } else {
      LocalizedMessageUtil.showInfoMessage(CREDENTIAL_CHANGED, new Object[] { principal });
    }
  }

  private void resetInputFields() {
    setPassword(null);
    setPasswordAgain(null);
  }

  public void setPassword(final String password) {
    getStateHelper().put(PropertyKeys.password, password);
  }

  public void setPasswordAgain(final String passwordAgain) {
    getStateHelper().put(PropertyKeys.passwordAgain, passwordAgain);
  }

  public void setRequestKey(final String requestKey) {
    getStateHelper().put(PropertyKeys.requestKey, requestKey);
  }

  public void updateForgotPassword(final AjaxBehaviorEvent event) {
    String password = getPassword();
    // Exact, case-sensitive comparison; two empty entries count as a match.
    if (password.equals(getPasswordAgain())) {
      AuthenticationService authenticationService = ServiceLocatorUtil
          .getService(AuthenticationService.class);
      String requestKey = getRequestKey();
      AuthenticatedResource authenticatedResource = authenticationService
          .updateForgotAuthcResourceCredential(requestKey, password);
      notifyAboutCredentialChange(authenticatedResource.getPrincipal());
    } else {
      LocalizedMessageUtil.showMessage(FacesMessage.SEVERITY_INFO, PASSWORDS_DO_NOT_MATCH);
    }
    // Runs after both branches, so a mismatch also clears the entries, which then read back as
    // empty strings.
    resetInputFields();
  }
}
