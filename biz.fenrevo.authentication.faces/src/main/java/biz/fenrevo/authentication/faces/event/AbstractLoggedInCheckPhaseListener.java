package biz.fenrevo.authentication.faces.event;

import biz.fenrevo.authentication.api.context.AuthenticationContext;
import biz.fenrevo.util.lang.faces.FacesUtil;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * Sends a user who is not logged in to {@link #getOutcome()} before a view is rendered.
 */
public abstract class AbstractLoggedInCheckPhaseListener implements PhaseListener {

  private static final long serialVersionUID = 1L;

  @Override
  public void afterPhase(final PhaseEvent event) {
  }

  @Override
  public void beforePhase(final PhaseEvent event) {
    FacesContext facesContext = event.getFacesContext();
    String outcome = getOutcome();
    if (!AuthenticationContext.getCurrentInstance().isAuthenticated()
        && !outcome.equals(facesContext.getViewRoot().getViewId())) {
      FacesUtil.navigate(facesContext, null, outcome);
    }
  }

  /**
   * The view to send a user who is not logged in to.
   *
   * @return the view id.
   */
  protected abstract String getOutcome();

  @Override
  public PhaseId getPhaseId() {
    return PhaseId.RENDER_RESPONSE;
  }
}
