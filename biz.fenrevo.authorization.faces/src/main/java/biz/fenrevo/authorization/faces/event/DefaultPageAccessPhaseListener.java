package biz.fenrevo.authorization.faces.event;

import biz.fenrevo.simpleweb.api.SimplewebService;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

/**
 * Phase Listener that make access check for one page. If the user has not access to the page the
 * login or not authorized page will shown.
 */
public class DefaultPageAccessPhaseListener extends AbstractPageAccessPhaseListener {

  private static final long serialVersionUID = 1L;

  /**
   * A context init parameter of this name overrides the login page.
   */
  private static final String CONTEXT_PARAMETER_NAME =
      "biz.fenrevo.authorization.login.page";

  private static final String DEFAULT_LOGIN_PAGE = "/pages/login.xhtml";

  @Override
  protected String getActionId() {
    return "VIEW";
  }

  @Override
  protected String getOutcome(final FacesContext facesContext) {
    ServletContext ctx = (ServletContext) facesContext.getExternalContext().getContext();
    String outcomeUrl = ctx.getInitParameter(CONTEXT_PARAMETER_NAME);
    // Only a missing parameter falls back; an empty value is used as is.
    if (null == outcomeUrl) {
      outcomeUrl = DEFAULT_LOGIN_PAGE;
    }
    return outcomeUrl;
  }

  @Override
  protected Long getToViewIdResourceId(final FacesContext facesContext) {
    // The current view ID serves as the page name, so pages are matched by view ID.
    String toViewId = facesContext.getViewRoot().getViewId();
    SimplewebService simplewebService = ServiceLocatorUtil.getService(SimplewebService.class);
    return simplewebService.readCachedPageResourceIdByName(toViewId);
  }
}
