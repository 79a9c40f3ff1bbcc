/*
 * Supplies the URL-access phase listener with a fixed VIEW action, a login outcome URL and the
 * resource id of the page being shown. The outcome is the servlet context init parameter, or
 * /pages/login.xhtml when it is unset. The target resource is looked up from the current view id
 * through the cached page resource ids of SimplewebService.
 */
package biz.fenrevo.authorization.integration;

import biz.fenrevo.authorization.faces.event.AbstractUrlAccessPhaseListener;
import biz.fenrevo.simpleweb.api.SimplewebService;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

@Deprecated
public class DefaultPageAccessPhaseListener extends AbstractUrlAccessPhaseListener {

  private static final long serialVersionUID = 1L;

  private static final String CONTEXT_PARAMETER_NAME = "biz.fenrevo.authorization.login.page";

  private static final String DEFAULT_LOGIN_PAGE = "/pages/login.xhtml";

  @Override
  protected String getActionId() {
    return "VIEW";
  }

  @Override
  protected String getOutcome(final FacesContext facesContext) {
    ServletContext ctx = (ServletContext) facesContext.getExternalContext().getContext();
    // A null init parameter falls back to the default, e.g. no parameter configured gives
    // /pages/login.xhtml.
    String outcomeUrl = ctx.getInitParameter(CONTEXT_PARAMETER_NAME);
    if (null == outcomeUrl) {
      outcomeUrl = DEFAULT_LOGIN_PAGE;
    }
    return outcomeUrl;
  }

  @Override
  protected Long getToViewIdResourceId(final FacesContext facesContext) {

    // The view id is used directly as the page name, so pages must be registered under their view
    // id.
    String toViewId = facesContext.getViewRoot().getViewId();
    SimplewebService simplewebService = ServiceLocatorUtil.getService(SimplewebService.class);

    return simplewebService.readCachedPageResourceIdByName(toViewId);
  }

}
