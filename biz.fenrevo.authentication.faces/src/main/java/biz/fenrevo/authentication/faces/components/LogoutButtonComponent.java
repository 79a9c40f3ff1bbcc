/*
 * Logout control. logoutEvent may obtain an AuthenticationEventListener from the bound
 * "logoutListener" method expression, asks the Authenticator service to log out with it, and
 * returns the stored outcome for navigation.
 */
package biz.fenrevo.authentication.faces.components;

import biz.fenrevo.authentication.api.Authenticator;
import biz.fenrevo.authentication.api.listener.AuthenticationEventListener;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.component.UINamingContainer;
import javax.faces.context.FacesContext;

public class LogoutButtonComponent extends UIComponentBase {

  /**
   * Every constant uses the no-argument constructor, so each key resolves to its constant name.
   */
  private static enum PropertyKeys {
    outcome, logoutListener;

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

  public LogoutButtonComponent() {
    setOutcome("");
  }

  @Override
  public String getFamily() {
    return UINamingContainer.COMPONENT_FAMILY;
  }

  /**
   * Uses get rather than eval, so only a directly stored outcome is returned, not one computed
   * from a bound value expression.
   */
  public String getOutcome() {
    return (String) getStateHelper().get(PropertyKeys.outcome);
  }

  public String logoutEvent() {
    FacesContext context = FacesContext.getCurrentInstance();
    ELContext elContext = context.getELContext();
    Object[] params = {};
    Object listenerFunction = getAttributes().get("logoutListener");
    AuthenticationEventListener logoutListener = null;
    if (listenerFunction != null) {
      MethodExpression me = (MethodExpression) listenerFunction;
      logoutListener = (AuthenticationEventListener) me.invoke(elContext, params);
    }
    Authenticator authenticator = ServiceLocatorUtil.getService(Authenticator.class);
    // Exceptions from logout are not caught here and reach the caller.
    authenticator.logout(logoutListener);
    return getOutcome();
  }

  public void setOutcome(String outcome) {
    getStateHelper().put(PropertyKeys.outcome, outcome);
  }

}
