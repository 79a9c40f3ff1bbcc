/*
 * Checks two uses of authorization for a guest: the page-access phase listener, fed a hand-built
 * faces context, and criteria-query filters that keep only the rows the current scope may act on.
 * The constructor seeds guestRole with the guest resource and VIEW on the index page, and adds a
 * secret page with no permission at all. Every navigation the listener requests is captured in
 * outcomes, so a test can assert its redirects as one list; each test gets its own wiring, closed
 * after it.
 */
package biz.fenrevo.authorization.integration;

import static org.junit.Assert.assertEquals;

import biz.fenrevo.authentication.api.dto.AuthenticatedResource;
import biz.fenrevo.authorization.api.AuthorizationService;
import biz.fenrevo.authorization.entity.SampleEntity;
import biz.fenrevo.authorization.entity.SampleEntity_;
import biz.fenrevo.authorization.faces.event.DefaultPageAccessPhaseListener;
import biz.fenrevo.resource.entity.ResourceEntity_;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.faces.application.Application;
import javax.faces.application.ApplicationWrapper;
import javax.faces.application.NavigationHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextWrapper;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleWrapper;
import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.Test;

public class PageAccessAndQueryTest {

  private final AuthorizationWiring wiring = new AuthorizationWiring();

  private final AuthorizationService service = wiring.authorization;

  /**
   * Outcomes handed to the stub navigation handler, in call order; a page the guest may view adds
   * nothing.
   */
  private final List<String> outcomes = new ArrayList<String>();

  public PageAccessAndQueryTest() throws Exception {
    service.createRole("guestRole");
    service.addResourceToRole("guestRole", wiring.guest.getResourceId());
    service.addPermissionToRole("guestRole", "VIEW",
        wiring.pages.createPage("/pages/index.xhtml").getResourceId());
    wiring.pages.createPage("/pages/secret.xhtml");
  }

  @After
  public void close() throws Exception {
    wiring.close();
  }

  /**
   * Builds the smallest faces context the listener reads: the view id in a view root, a servlet
   * context whose login-page parameter is loginPage, and a navigation handler that records
   * outcomes. Anything not overridden delegates to getWrapped, which returns null here.
   */
  private FacesContext facesContext(final String viewId, final String loginPage) {
    // A call whose first argument is the login-page key returns loginPage; a call with any other
    // first argument returns null.
    ServletContext servletContext = (ServletContext) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] { ServletContext.class },
        (proxy, method, args) -> "biz.fenrevo.authorization.login.page".equals(args[0])
            ? loginPage : null);
    UIViewRoot viewRoot = new UIViewRoot();
    viewRoot.setViewId(viewId);
    return new FacesContextWrapper() {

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
      public ExternalContext getExternalContext() {
        return new ExternalContextWrapper() {

          @Override
          public Object getContext() {
            return servletContext;
          }

          @Override
          public ExternalContext getWrapped() {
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
  }

  private void render(final String viewId, final String loginPage) throws Exception {
    // Runs the listener as the guest, just before RENDER_RESPONSE; the lifecycle wrapper only
    // fills the event's required source.
    wiring.as(wiring.guest, () -> {
      new DefaultPageAccessPhaseListener().beforePhase(new PhaseEvent(
          facesContext(viewId, loginPage), PhaseId.RENDER_RESPONSE, new LifecycleWrapper() {

            @Override
            public Lifecycle getWrapped() {
              return null;
            }
          }));
      return null;
    });
  }

  @Test
  public void pageWithoutViewSendsToTheLoginPageOrTheConfiguredOne() throws Exception {
    // Index is viewable, so it adds no outcome; secret has no VIEW and a null login page, so it
    // falls back to /pages/login.xhtml; unknown was never created as a page and goes to the
    // configured denied page.
    render("/pages/index.xhtml", null);
    render("/pages/secret.xhtml", null);
    render("/pages/unknown.xhtml", "/pages/denied.xhtml");
    assertEquals("[/pages/login.xhtml, /pages/denied.xhtml]", outcomes.toString());
  }

  /**
   * Selects the display name of each SampleEntity whose resource id passes the predicate that
   * filter builds from the builder and query. Names are sorted so the asserted list does not
   * depend on database order, and the entity manager is closed even if the query fails.
   */
  private List<String> samples(
      final BiFunction<CriteriaBuilder, CriteriaQuery<?>, Function<Path<Long>, Predicate>> filter) {
    EntityManager em = wiring.emf.createEntityManager();
    try {
      CriteriaBuilder cb = em.getCriteriaBuilder();
      CriteriaQuery<String> cq = cb.createQuery(String.class);
      Root<SampleEntity> sample = cq.from(SampleEntity.class);
      cq.select(sample.get(SampleEntity_.displayName)).where(filter.apply(cb, cq)
          .apply(sample.get(SampleEntity_.resource).get(ResourceEntity_.resourceId)));
      List<String> names = em.createQuery(cq).getResultList();
      Collections.sort(names);
      return names;
    } finally {
      em.close();
    }
  }

  @Test
  public void queryFiltersKeepTheRowsTheScopeMayActOn() throws Exception {
    // member joins guestRole; of the two sample rows, only seen gets VIEW through that role.
    Long member = wiring.resource();
    service.addResourceToRole("guestRole", member);
    for (String name : new String[] { "seen", "hidden" }) {
      Long resource = wiring.resource();
      service.addSampleName(resource, name);
      if ("seen".equals(name)) {
        service.addPermissionToRole("guestRole", "VIEW", resource);
      }
    }
    // As member, VIEW keeps [seen] and EDIT keeps nothing, since the role grants only VIEW; the
    // call through the simple name must give the same [seen].
    AuthenticatedResource user = new AuthenticatedResource(1L, member, "member", null);
    assertEquals("[seen]", wiring.as(user, () -> samples((cb, cq) -> path ->
        biz.fenrevo.authorization.core.util.AuthorizationQueryUtil.hasPermission(cb, cq,
            "VIEW", path))).toString());
    assertEquals("[]", wiring.as(user, () -> samples((cb, cq) -> path ->
        biz.fenrevo.authorization.core.util.AuthorizationQueryUtil.hasPermission(cb, cq,
            "EDIT", path))).toString());
    assertEquals("[seen]", wiring.as(user, () -> samples((cb, cq) -> path ->
        AuthorizationQueryUtil.hasPermission(cb, cq, "VIEW", path))).toString());
    // Outside wiring.as and with an always-true conjunction nothing is filtered, and sorting puts
    // hidden before seen.
    assertEquals("[hidden, seen]", samples((cb, cq) -> path -> cb.conjunction())
        .toString());
  }
}
