/*
 * Bean for the password update page. It holds the request key taken from the page and, once the
 * reset succeeds, shows info messages with the username and a link to the login page.
 */
package biz.fenrevo.demo.bean;

import biz.fenrevo.authentication.api.PasswordResetNotifier;
import biz.fenrevo.util.lang.faces.MessageUtil;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;
import javax.servlet.http.HttpServletRequest;

/**
 * Notifies the user after the password was reset.
 */
public class UpdateForgotPasswordBean implements PasswordResetNotifier {

  private String requestKey;

  public String getRequestKey() {
    return requestKey;
  }

  @Override
  public void passwordChangeSuccessful(final String principal) {
    MessageUtil.showMessage(FacesMessage.SEVERITY_INFO,
        "You can log in with the username " + principal + " in the login screen.");
    FacesContext facesContext = FacesContext.getCurrentInstance();
    Object request = facesContext.getExternalContext().getRequest();
    String url = null;

    // The link is built only when the request is a servlet request, from the server name and port
    // with no scheme, followed by the fixed login path.
    if (request instanceof HttpServletRequest) {
      HttpServletRequest servletRequest = (HttpServletRequest) request;
      url = servletRequest.getServerName() + ":" + servletRequest.getServerPort()
          + "/web-demo/pages/login.xhtml";
    }
    MessageUtil.showMessage(FacesMessage.SEVERITY_INFO, "Copy and paste the link into the browser:");
    MessageUtil.showMessage(FacesMessage.SEVERITY_INFO, url);
  }

  public void requestKeyChange(final ValueChangeEvent event) {
    Object newValue = event.getNewValue();
    // Only a null value is acted on, and it clears the key; non-null values are left for
    // setRequestKey to store.
    if (newValue == null) {
      requestKey = null;
    }
  }

  public void setRequestKey(final String requestKey) {
    this.requestKey = requestKey;
  }

}
