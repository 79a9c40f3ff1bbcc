/*
 * Tests that a user who is not logged in is sent to the login view at most once. Each render call
 * binds an AuthenticationContext with the given flag, sets the shared view root's id, and fires a
 * RENDER_RESPONSE event at a new DefaultLoggedInCheckPhaseListener. The hand-built FacesContext
 * hands out a navigation handler that only records each outcome, so the test reads the redirects
 * from that list instead of really navigating.
 */
package biz.fenrevo.authentication.faces.event;

import static org.junit.Assert.assertEquals;

import biz.fenrevo.authentication.api.context.AuthenticationContext;
import biz.fenrevo.authentication.api.dto.AuthenticatedResource;

import java.util.ArrayList;
import java.util.List;

import javax.faces.application.Application;
import javax.faces.application.ApplicationWrapper;
import javax.faces.application.NavigationHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleWrapper;

import org.junit.After;
import org.junit.Test;

public class DefaultLoggedInCheckPhaseListenerTest {

  /**
   * Collects every outcome passed to handleNavigation, in call order, across all render calls of
   * one test.
   */
  private final List<String> outcomes = new ArrayList<String>();

  /**
   * Reused by every render call; only its view id changes, so the listener sees the view that the
   * call names.
   */
  private final UIViewRoot viewRoot = new UIViewRoot();

  private final FacesContext facesContext = new FacesContextWrapper() {

    @Override
    public Application getApplication() {
      return new ApplicationWrapper() {

        @Override
        public NavigationHandler getNavigationHandler() {
          return new NavigationHandler() {

            @Override
            public void handleNavigation(final FacesContext context, final String fromAction,
                final String outcome) {
              outcomes.add(outcome);
            }
          };
        }

        @Override
        public Application getWrapped() {
          return null;
        }
      };
    }

    @Override
    public UIViewRoot getViewRoot() {
      return viewRoot;
    }

    @Override
    public FacesContext getWrapped() {
      return null;
    }
  };

  /**
   * The authenticated flag also drives isGuest, as its opposite; the superuser and system checks
   * always answer false.
   */
  private void render(final String viewId, final boolean authenticated) {
    AuthenticationContext.setCurrentInstance(new AuthenticationContext() {

      @Override
      public AuthenticatedResource getAuthenticatedResource() {
        return null;
      }

      @Override
      public boolean isAuthenticated() {
        return authenticated;
      }

      @Override
      public boolean isGuest() {
        return !authenticated;
      }

      @Override
      public boolean isSuperuser() {
        return false;
      }

      @Override
      public boolean isSystem() {
        return false;
      }
    });
    viewRoot.setViewId(viewId);
    DefaultLoggedInCheckPhaseListener listener = new DefaultLoggedInCheckPhaseListener();
    assertEquals(PhaseId.RENDER_RESPONSE, listener.getPhaseId());
    listener.beforePhase(new PhaseEvent(facesContext, PhaseId.RENDER_RESPONSE,
        new LifecycleWrapper() {

          @Override
          public Lifecycle getWrapped() {
            return null;
          }
        }));
  }

  @After
  public void unbind() {
    // Passes null to unbind the context that render set, so it does not carry over into the next
    // test.
    AuthenticationContext.setCurrentInstance(null);
  }

  @Test
  public void userWhoIsNotLoggedInIsSentToTheLoginView() {
    render("/pages/index.xhtml", false);
    render("/login.xhtml", false);
    render("/pages/index.xhtml", true);
    // Only the first render navigates: the second is already on /login.xhtml and the third is
    // authenticated, so one outcome is recorded.
    assertEquals("[/login.xhtml]", outcomes.toString());
  }
}
