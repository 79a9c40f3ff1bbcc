package biz.fenrevo.util.lang.faces;

import javax.faces.context.FacesContext;

/**
 * JSF helpers.
 */
public final class FacesUtil {

  /**
   * Navigates through the application's NavigationHandler.
   *
   * @param facesContext
   *          the current FacesContext.
   * @param fromAction
   *          the action expression, may be null.
   * @param outcome
   *          the outcome or view id to go to.
   */
  public static void navigate(final FacesContext facesContext, final String fromAction,
      final String outcome) {
    facesContext.getApplication().getNavigationHandler()
        .handleNavigation(facesContext, fromAction, outcome);
  }

  private FacesUtil() {
  }
}
