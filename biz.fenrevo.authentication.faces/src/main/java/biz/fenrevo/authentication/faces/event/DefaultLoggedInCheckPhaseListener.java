/*
 * Supplies "/login.xhtml" as the outcome for the inherited logged-in check listener.
 */
package biz.fenrevo.authentication.faces.event;

public class DefaultLoggedInCheckPhaseListener extends AbstractLoggedInCheckPhaseListener {
  private static final long serialVersionUID = 1L;

  @Override
  protected String getOutcome() {
    return "/login.xhtml";
  }
}
