package biz.fenrevo.authorization.faces.event;

import biz.fenrevo.authentication.api.context.AuthenticationContext;
import biz.fenrevo.authorization.api.context.AuthorizationContext;
import biz.fenrevo.util.lang.faces.FacesUtil;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * Base phase listener that makes page access check.
 */
public abstract class AbstractPageAccessPhaseListener implements PhaseListener {

  private static final long serialVersionUID = 1L;

  @Override
  public final void afterPhase(final PhaseEvent event) {
    // nothing to do after the phase
  }

  /**
   * On denial, navigates to the outcome with a null from-action; the current response is otherwise
   * left unchanged.
   */
  @Override
  public void beforePhase(final PhaseEvent event) {
    FacesContext facesContext = event.getFacesContext();
    if (!hasPermission(facesContext)) {
      FacesUtil.navigate(facesContext, null, getOutcome(facesContext));
    }
  }

  /**
   * The ID of required action.
   * 
   * @return the action's id
   */
  protected abstract String getActionId();

  /**
   * The location or URI of the page to navigate to, if the access is not approved.
   * 
   * @param facesContext
   *          The faces Context.
   * @return The outcome .
   */
  protected abstract String getOutcome(FacesContext facesContext);

  @Override
  public final PhaseId getPhaseId() {
    // Checking before render means the view root already reflects navigation done in earlier
    // phases, so the page about to be shown is the one checked.
    return PhaseId.RENDER_RESPONSE;
  }

  /**
   * The ID of the resource to permission is required against.
   * 
   * @param facesContext
   *          The facesContext of the view root.
   * @return the resource ID
   */
  protected abstract Long getToViewIdResourceId(FacesContext facesContext);

  protected final boolean hasPermission(
      final FacesContext facesContext) {
    AuthorizationContext authorizationContext = AuthorizationContext.getCurrentInstance();
    String actionId = getActionId();
    Long targetResourceId = getToViewIdResourceId(facesContext);

    // The resource ID is whatever the subclass returns, passed on unchanged.
    return authorizationContext.hasPermission(actionId, targetResourceId);
  }

  protected final boolean isAuthenticated() {
    return AuthenticationContext.getCurrentInstance().isAuthenticated();
  }

}
