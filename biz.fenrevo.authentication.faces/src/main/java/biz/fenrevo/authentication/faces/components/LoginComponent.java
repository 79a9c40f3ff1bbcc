/*
 * Login form component whose principal, credential, outcome and keep-session flag live in the JSF
 * state helper. loginEvent may obtain a listener from a bound method expression, then passes the
 * stored values to the Authenticator service. It returns the configured outcome on success, or an
 * empty outcome after showing a localized error. The principal and credential are cleared after
 * every attempt.
 */
package biz.fenrevo.authentication.faces.components;

import biz.fenrevo.authentication.api.AuthenticationException;
import biz.fenrevo.authentication.api.Authenticator;
import biz.fenrevo.authentication.api.listener.AuthenticationEventListener;
import biz.fenrevo.localization.integration.LocalizedMessageUtil;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.component.UINamingContainer;
import javax.faces.context.FacesContext;

public class LoginComponent extends UIComponentBase {

  /**
   * Keys for the state helper; each constant uses the no-argument constructor, so toString yields
   * the constant name, e.g. "credential".
   */
  private static enum PropertyKeys {
    principal, credential, outcome, keepCurrentSession, loginListener;

    private String toString;

    PropertyKeys() {
    }

    PropertyKeys(String toString) {
      this.toString = toString;
    }

    @Override
    public String toString() {
      return ((this.toString != null) ? this.toString : super.toString());
    }
  }

  private static final String PREFIX = LoginComponent.class.getName() + ".";

  // resource key for a failed login
  public static final String LOGIN_FAILED = PREFIX + "LOGIN_FAILED";

  // resource key for login failed by every system error conditions
  public static final String LOGIN_FAILED_SYSTEM_FAILURE =
      PREFIX + "LOGIN_FAILED_SYSTEM_FAILURE";

  private static final Logger LOGGER = Logger.getLogger(LoginComponent.class.getName());

  /**
   * Seeds empty strings so the getters return "" rather than null before any input arrives.
   */
  public LoginComponent() {
    setPrincipal("");
    setCredential("");
    setOutcome("");
  }

  public String getCredential() {
    return (String) getStateHelper().eval(PropertyKeys.credential);
  }

  @Override
  public String getFamily() {
    return UINamingContainer.COMPONENT_FAMILY;
  }

  /**
   * No default is seeded, so this yields null until setKeepCurrentSession or a bound expression
   * supplies a value.
   */
  public Boolean getKeepCurrentSession() {
    return (Boolean) getStateHelper().eval(PropertyKeys.keepCurrentSession);
  }

  public String getOutcome() {
    return (String) getStateHelper().eval(PropertyKeys.outcome);
  }

  public String getPrincipal() {
    return (String) getStateHelper().eval(PropertyKeys.principal);
  }

  public String loginEvent() {
    try {
      FacesContext context = FacesContext.getCurrentInstance();
      ELContext elContext = context.getELContext();
      Object[] params = {};
      // The listener is read from the component attributes, not the state helper. The bound method
      // is invoked with no arguments and its result is cast to AuthenticationEventListener;
      // without the attribute, null is passed to login.
      Object listenerFunction = getAttributes().get("loginListener");
      AuthenticationEventListener loginListener = null;
      if (listenerFunction != null) {
        MethodExpression me = (MethodExpression) listenerFunction;
        loginListener = (AuthenticationEventListener) me.invoke(elContext, params);
      }
      Authenticator authenticator = ServiceLocatorUtil.getService(Authenticator.class);
      // An AuthenticationException shows the generic LOGIN_FAILED message and is logged at WARNING
      // without a stack trace. Any other runtime failure is logged at SEVERE with the principal
      // and stack trace; the principal is still readable there because the finally block runs
      // after the catch.
      authenticator.login(getPrincipal(), getCredential(), getKeepCurrentSession(),
          loginListener);
      return getOutcome();
    } catch (AuthenticationException e) {
      // all authentication failures are handled the same way
      LOGGER.log(Level.WARNING, e.getMessage());
      LocalizedMessageUtil.showErrorMessage(LOGIN_FAILED);
      return ""; // stay on current page
    } catch (RuntimeException re) {
      // for any runtime exception
      LOGGER.log(Level.SEVERE, "Login failed for principal [" + getPrincipal() + "]!", re);
      LocalizedMessageUtil.showErrorMessage(LOGIN_FAILED_SYSTEM_FAILURE);
      return ""; // stay on current page
    } finally {
      // clear parameters combo in any case
      setCredential("");
      // Clearing happens on success and failure alike, so the submitted credential does not stay
      // in component state.
      setPrincipal("");
    }
  }

  public void setCredential(String credential) {
    getStateHelper().put(PropertyKeys.credential, credential);
  }

  public void setKeepCurrentSession(Boolean keep) {
    getStateHelper().put(PropertyKeys.keepCurrentSession, keep);
  }

  public void setOutcome(String outcome) {
    getStateHelper().put(PropertyKeys.outcome, outcome);
  }

  public void setPrincipal(String principal) {
    getStateHelper().put(PropertyKeys.principal, principal);
  }

}
