package biz.fenrevo.authorization.faces.event;

import biz.fenrevo.authentication.api.context.AuthenticationContext;
import biz.fenrevo.authorization.api.context.AuthorizationContext;
import biz.fenrevo.util.lang.faces.FacesUtil;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * Phase listener that checks if the accessed resource's identifier has permission on the specified
 * action.
 */
@Deprecated
public abstract class AbstractUrlAccessPhaseListener implements PhaseListener {

  /**
   * PhaseListener extends Serializable.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Final and empty, so subclasses cannot add work after the response is rendered.
   */
  @Override
  public final void afterPhase(final PhaseEvent event) {
  }

  @Override
  public void beforePhase(final PhaseEvent event) {
    FacesContext facesContext = event.getFacesContext();
    // Runs on every render pass. The result is not cached, so the subclass hooks are called again
    // each time.
    if (!hasPermission(facesContext)) {
      String outcome = getOutcome(facesContext);
      FacesUtil.navigate(facesContext, null, outcome);
    }
  }

  /**
   * Action identifier that should checked.
   * 
   * @return action identifier or <code>null</code>
   */
  protected abstract String getActionId();

  /**
   * Provides an outcome of the page that should invoke if the user doesn't have permission on the
   * requested page.
   * 
   * @param facesContext
   *          actual faces context
   * @return outcome
   */
  protected abstract String getOutcome(FacesContext facesContext);

  @Override
  public final PhaseId getPhaseId() {
    // Checking before RENDER_RESPONSE lets a denied request be sent to another outcome before the
    // protected view is written. Final, so subclasses cannot move the check to another phase.
    return PhaseId.RENDER_RESPONSE;
  }

  /**
   * Get the resource identifier where the user wants to navigate. The permission checking is
   * implemented on this resource. E.g: If we want to administrate the group with id "123" the
   * "im.user.group.management" action on the group identified by "123" should be checked for actual
   * user. This method shoule return "123" in the given circumstances.
   * 
   * @param facesContext
   *          actual faces context
   * @return the identifier of resource on which the permission checking should be done
   */

  protected abstract Long getToViewIdResourceId(FacesContext facesContext);

  /**
   * Check has user permission on specified action.
   * 
   * @param facesContext
   *          actual faces context
   * @return has user permission on specified action
   */
  protected final boolean hasPermission(final FacesContext facesContext) {
    AuthorizationContext authorizationContext = AuthorizationContext.getCurrentInstance();
    String actionId = getActionId();
    Long targetResourceId = getToViewIdResourceId(facesContext);
    // Both ids come from the subclass hooks and are passed on unchanged. getActionId may return
    // null.
    return authorizationContext.hasPermission(actionId, targetResourceId);
  }

  /**
   * Is the user authenticated?
   * 
   * @return <code>true</code> if the user is authenticated, otherwise <code>false</code>
   */
  protected final boolean isAuthenticated() {
    return AuthenticationContext.getCurrentInstance().isAuthenticated();
  }
}
