/*
 * Starts the demo listener against an in-memory H2 database and checks, through the service
 * locator, the seeded principals, the role hierarchy, page permissions, the tag count and a German
 * localized text. It then destroys the listener and starts a new one on the same database. The
 * ServletContext is a dynamic proxy that answers only the H2 URL parameter. DB_CLOSE_DELAY=-1
 * keeps the in-memory database alive after the first start's connections close, so the second
 * start sees the first start's data.
 */
package biz.fenrevo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import biz.fenrevo.authentication.api.AuthenticatedResourceType;
import biz.fenrevo.authentication.api.AuthenticationService;
import biz.fenrevo.authorization.api.AuthorizationService;
import biz.fenrevo.authorization.api.PermissionChecker;
import biz.fenrevo.demo.start.DemoStartListener;
import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.simpleweb.api.SimplewebService;
import biz.fenrevo.tagging.api.TaggingService;
import biz.fenrevo.util.lang.paging.Range;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.Test;

public class DemoStartTest {

  private static final String LOGIN_FAILED =
      "biz.fenrevo.authentication.faces.components.LoginComponent.LOGIN_FAILED";

  /**
   * The proxy returns the test JDBC URL when the first argument equals DemoStartListener.H2_URL,
   * and null for every other call, so the listener finds no other init parameter.
   */
  private final ServletContextEvent event = new ServletContextEvent((ServletContext) Proxy
      .newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletContext.class },
          (proxy, method, args) -> DemoStartListener.H2_URL.equals(args[0])
              ? "jdbc:h2:mem:start-test;DB_CLOSE_DELAY=-1" : null));

  /**
   * Resolves a page by name to its resource id, the id that the permission checks below use as
   * their target.
   */
  private static Long pageResourceId(final String name) {
    return ServiceLocatorUtil.getService(SimplewebService.class).readPageByName(name)
        .getResourceId();
  }

  private static Long roleResourceId(final String name) {
    return ServiceLocatorUtil.getService(AuthorizationService.class).getRoleByName(name)
        .getResourceId();
  }

  /**
   * Returns getNumberOfAllElements of the result rather than counting the elements, so the small
   * Range does not cap the count; the empty filter string matches all tags.
   */
  private static Long tagCount() {
    return ServiceLocatorUtil.getService(TaggingService.class).findTags("", new Range(0, 1L))
        .getNumberOfAllElements();
  }

  /**
   * Passing null for every filter counts all permissions.
   */
  private static int permissionCount() {
    return ServiceLocatorUtil.getService(AuthorizationService.class)
        .findPermissions(null, null, null).getElements().size();
  }

  @Test
  public void startSeedsTheDatabaseAndASecondStartAddsOnlyTheTags() {
    DemoStartListener start = new DemoStartListener();
    start.contextInitialized(event);
    AuthenticationService authentication =
        ServiceLocatorUtil.getService(AuthenticationService.class);
    AuthorizationService authorization = ServiceLocatorUtil.getService(AuthorizationService.class);
    // Each seeded principal must exist; the principal doubles as the assertion message, so a
    // failure names the one that is missing.
    for (String principal : new String[] { "superuser", "user", "guest", "system" }) {
      assertNotNull(principal, authentication.readAuthcResourceByPrincipal(principal));
    }
    assertEquals("guest", authentication.readAuthcResourceByType(AuthenticatedResourceType.GUEST)
        .getPrincipal());
    Long user = authentication.readAuthcResourceByPrincipal("user").getResourceId();
    Long guest = authentication.readAuthcResourceByPrincipal("guest").getResourceId();
    // Expected hierarchy: user is under userRole, guest is under guestRole, and userRole is itself
    // under guestRole, so user also inherits guest rights.
    assertEquals(Collections.singleton(roleResourceId("userRole")),
        authorization.findParentResourceIds(user));
    assertEquals(Collections.singleton(roleResourceId("guestRole")),
        authorization.findParentResourceIds(guest));
    assertEquals(Collections.singleton(roleResourceId("guestRole")),
        authorization.findParentResourceIds(roleResourceId("userRole")));
    PermissionChecker checker = ServiceLocatorUtil.getService(PermissionChecker.class);
    // Only one checker may be registered after start.
    assertEquals(1, ServiceLocatorUtil.getServices(PermissionChecker.class).size());
    assertTrue(checker.hasPermission(guest, "VIEW", pageResourceId("/pages/login.xhtml"), null));
    assertTrue(checker.hasPermission(user, "VIEW", pageResourceId("/pages/index.xhtml"), null));
    assertTrue(checker.hasPermission(user, "VIEW",
        pageResourceId("/pages/tagging/tagging.xhtml"), null));
    // The negative checks show that permissions are not global: guest cannot view the tagging
    // page, and user cannot view the authorized page.
    assertTrue(!checker.hasPermission(guest, "VIEW",
        pageResourceId("/pages/tagging/tagging.xhtml"), null));
    assertTrue(!checker.hasPermission(user, "VIEW",
        pageResourceId("/pages/authorization/authorized.xhtml"), null));
    assertEquals(Long.valueOf(4), tagCount());
    assertEquals("Falscher Benutzername oder falsches Passwort.",
        ServiceLocatorUtil.getService(LocalizationService.class)
            .getLocalizedDataByKey(LOGIN_FAILED, Locale.GERMAN).getStringValue());
    // Captured before the restart, so the second start can be shown to add no permissions.
    int permissions = permissionCount();
    start.contextDestroyed(event);

    start = new DemoStartListener();
    start.contextInitialized(event);
    // The second start doubles the tags from 4 to 8 but keeps the permission count and the two
    // roles, so only tag seeding repeats on an already seeded database.
    assertEquals(Long.valueOf(8), tagCount());
    assertEquals(permissions, permissionCount());
    assertEquals(2, ServiceLocatorUtil.getService(AuthorizationService.class)
        .findRolesByName("").size());
    start.contextDestroyed(event);
  }
}
