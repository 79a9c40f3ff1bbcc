/*
 * Notifier that does not send mail; it shows the credential-change link to the user as JSF info
 * messages on the current page.
 */
package biz.fenrevo.demo.bean;

import biz.fenrevo.authentication.api.ForgotCredentialNotifier;
import biz.fenrevo.util.lang.faces.MessageUtil;

import java.util.Date;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Notifies the user when the forgot credential request is registered. The link is shown as a
 * message instead of being sent.
 */
public class DemoForgotCredentialNotifier implements ForgotCredentialNotifier {

  @Override
  public void notifyAboutChangeRequest(final String principal, final String requestKey,
      final Date expirationDate) {
    FacesContext facesContext = FacesContext.getCurrentInstance();
    Object request = facesContext.getExternalContext().getRequest();
    String url = null;

    // The link is built only when the request is a servlet request; it joins the server name and
    // port, with no scheme, to the fixed update page path.
    if (request instanceof HttpServletRequest) {
      HttpServletRequest servletRequest = (HttpServletRequest) request;
      url = servletRequest.getServerName() + ":" + servletRequest.getServerPort()
          + "/web-demo/pages/updateForgotPsw.xhtml";
    }
    // The request key is passed to the page as the requestKey query parameter.
    String urlWithParams = url + "?requestKey=" + requestKey;
    MessageUtil.showMessage(FacesMessage.SEVERITY_INFO, "Copy and paste the link into the browser:");
    MessageUtil.showMessage(FacesMessage.SEVERITY_INFO, urlWithParams);
  }

  @Override
  public void postSubmit(final String principal) {
    // Reports success using the principal exactly as it was given.
    MessageUtil.showMessage(FacesMessage.SEVERITY_INFO, "email sent to " + principal);
  }

}
