/*
 * Exercises the per-request authorization context and the page-level helpers built on it. The
 * constructor creates "guestRole", makes the seeded guest a member, creates "/page.xhtml" and
 * grants the role VIEW on it, so each test starts with the guest allowed to view that one page and
 * nothing else. Checks run inside wiring.as, which binds an authentication context and passes the
 * call through the authorization filter, so AuthorizationContext.getCurrentInstance() returns the
 * context the filter created. After each test, close stops the framework and closes the entity
 * manager factory.
 */
package biz.fenrevo.authorization.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import biz.fenrevo.authentication.api.dto.AuthenticatedResource;
import biz.fenrevo.authorization.api.AuthorizationService;
import biz.fenrevo.authorization.api.context.AuthorizationContext;
import biz.fenrevo.authorization.core.context.AuthenticatedAuthorizationContext;
import biz.fenrevo.authorization.faces.bean.AuthorizationContextBean;
import biz.fenrevo.authorization.faces.bean.EveritAuthorizationContext;
import biz.fenrevo.authorization.faces.components.PermissionCheckerComponent;
import biz.fenrevo.simpleweb.entity.PageEntity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class AuthorizationContextTest {

  /**
   * JUnit 4 makes a new instance for each test method, so each test builds its own framework and
   * services here.
   */
  private final AuthorizationWiring wiring = new AuthorizationWiring();

  private final AuthorizationService service = wiring.authorization;

  private final Long page;

  /**
   * The role must exist before addResourceToRole and addPermissionToRole name it.
   */
  public AuthorizationContextTest() throws Exception {
    service.createRole("guestRole");
    service.addResourceToRole("guestRole", wiring.guest.getResourceId());
    page = wiring.pages.createPage("/page.xhtml").getResourceId();
    service.addPermissionToRole("guestRole", "VIEW", page);
  }

  @After
  public void close() throws Exception {
    wiring.close();
  }

  /**
   * Duplicates collapse; set() with no arguments gives the empty set that denied checks are
   * expected to return.
   */
  private static Set<String> set(final String... actions) {
    return new HashSet<String>(Arrays.asList(actions));
  }

  @Test
  public void filterBindsTheContextOfTheGuest() throws Exception {
    // The expected scope is the guest's own resource plus the role resource it joined in the
    // constructor; of {VIEW, EDIT} only VIEW was granted, so getPermittedActions keeps just that
    // one.
    wiring.as(wiring.guest, () -> {
      AuthorizationContext context = AuthorizationContext.getCurrentInstance();
      assertTrue(context instanceof AuthenticatedAuthorizationContext);
      assertEquals(new HashSet<Long>(Arrays.asList(wiring.guest.getResourceId(),
          service.getRoleByName("guestRole").getResourceId())), context.getAuthorizationScope());
      assertTrue(context.hasPermission("VIEW", page));
      assertFalse(context.hasPermission("EDIT", page));
      assertEquals(set("VIEW"), context.getPermittedActions(set("VIEW", "EDIT"), page));
      // The call is a Callable, so the test returns null when it has no value to hand back.
      return null;
    });
  }

  @Test
  public void superuserPassesEveryCheckAndIsRefusedAScope() throws Exception {
    // Action "ANY" and target 42L were never granted, yet the test expects every check to pass and
    // every asked action to come back.
    wiring.as(wiring.superuser, () -> {
      AuthorizationContext context = AuthorizationContext.getCurrentInstance();
      assertTrue(context.hasPermission("ANY", 42L));
      assertTrue(context.hasPermissionForActionsAndTargets(set("A"), Collections.singleton(1L)));
      assertEquals(set("A", "B"), context.getPermittedActions(set("A", "B"), 42L));
      assertEquals(Collections.singletonMap(1L, set("A")),
          context.getPermittedActionsForTargets(set("A"), Collections.singleton(1L)));
      try {
        context.getAuthorizationScope();
        // Reached only if getAuthorizationScope returned instead of throwing.
        fail();
      } catch (UnsupportedOperationException e) {
        assertTrue(e.getMessage().contains("super users"));
      }
      return null;
    });
  }

  @Test
  public void resourceWithoutAnIdIsDenied() throws Exception {
    // A resource whose resource id is null: every check is expected to deny, the per-target map
    // still holds the target with an empty set, and the scope is empty rather than an error.
    wiring.as(new AuthenticatedResource(null, null, "nobody", null), () -> {
      AuthorizationContext context = AuthorizationContext.getCurrentInstance();
      assertFalse(context.hasPermission("VIEW", page));
      assertFalse(context.hasPermissionForActions(set("VIEW"), page));
      assertEquals(set(), context.getPermittedActions(set("VIEW"), page));
      assertEquals(Collections.singletonMap(page, set()),
          context.getPermittedActionsForTargets(set("VIEW"), Collections.singleton(page)));
      assertTrue(context.getAuthorizationScope().isEmpty());
      return null;
    });
  }

  @Test
  public void checksInPages() throws Exception {
    // Created with no permission, so it serves as the page the guest must not see.
    Long other = wiring.pages.createPage("/other.xhtml").getResourceId();
    wiring.as(wiring.guest, () -> {
      AuthorizationContextBean bean = new AuthorizationContextBean();
      assertTrue(bean.hasPermission(page, "VIEW"));
      assertFalse(bean.hasPermission(other, "VIEW"));
      // Only the page itself was granted, not the resource of the PageEntity type, so the
      // type-level check fails here.
      assertFalse(bean.hasPermissionForType(PageEntity.class.getName(), "VIEW"));
      assertTrue(new EveritAuthorizationContext().hasPermissionViewPage("/page.xhtml"));
      assertFalse(new EveritAuthorizationContext().hasPermissionViewPage("/other.xhtml"));

      PermissionCheckerComponent checker = new PermissionCheckerComponent();
      // Comma-separated actions; the guest holds VIEW but not EDIT and the check passes, while
      // "EDIT" alone fails further down.
      checker.setAction("EDIT,VIEW");
      checker.setTarget(page);
      assertTrue(checker.getHasPermission());
      checker.setTarget(Collections.singleton(other));
      assertFalse(checker.getHasPermission());
      // A page name as target fails until a resolver turns it into resource ids; the resolver
      // below maps the name through readCachedPageResourceIdByName.
      checker.setTarget("/page.xhtml");
      assertFalse(checker.getHasPermission());
      checker.setResolver((biz.fenrevo.authorization.faces.api.ResourceResolver) target -> Collections
          .singleton(wiring.pages.readCachedPageResourceIdByName((String) target)));
      assertTrue(checker.getHasPermission());
      checker.setAction("EDIT");
      assertFalse(checker.getHasPermission());
      return null;
    });
    // Granting VIEW on the PageEntity type resource; the new as block then expects the type check
    // to pass and the ungranted "/other.xhtml" to become viewable.
    service.addPermissionToRole("guestRole", "VIEW",
        wiring.resources.getOrCreateResourceType(PageEntity.class.getName()).getResourceId());
    wiring.as(wiring.guest, () -> {
      assertTrue(new AuthorizationContextBean().hasPermissionForType(PageEntity.class.getName(),
          "VIEW"));
      assertTrue(new EveritAuthorizationContext().hasPermissionViewPage("/other.xhtml"));
      return null;
    });
  }
}
