/*
 * Checks that each AuthorizationInitUtil helper only adds what is missing: each is called twice,
 * and the roles, permissions and inheritances that result are counted through
 * AuthorizationService. The helpers work by names, so the test reads back resource ids from the
 * service to compare.
 */
package biz.fenrevo.authorization.integration;

import static org.junit.Assert.assertEquals;

import biz.fenrevo.authorization.api.AuthorizationService;
import biz.fenrevo.authorization.api.param.FindPermissionsFilter;
import biz.fenrevo.simpleweb.entity.PageEntity;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class AuthorizationInitUtilTest {

  private final AuthorizationWiring wiring = new AuthorizationWiring();

  private final AuthorizationService service = wiring.authorization;

  public AuthorizationInitUtilTest() throws Exception {
  }

  @After
  public void close() throws Exception {
    wiring.close();
  }

  /**
   * Counts permissions on the target for any authorized resource and action; null order and null
   * range leave the result unsorted and unpaged.
   */
  private int permissionsOn(final Long target) {
    return service.findPermissions(new FindPermissionsFilter(null, null,
        Collections.singleton(target)), null, null).getElements().size();
  }

  @Test
  public void helpersAddOnlyWhatIsNotThereYet() throws Exception {
    AuthorizationInitUtil.initRole("role");
    // The second call finds the role and must not create a duplicate.
    AuthorizationInitUtil.initRole("role");
    assertEquals(1, service.findRolesByName("role").size());
    Long roleResourceId = service.getRoleByName("role").getResourceId();

    Long target = wiring.resource();
    AuthorizationInitUtil.addPermissionToRole("role", "VIEW", target);
    AuthorizationInitUtil.addPermissionToRole("role", "VIEW", target);
    assertEquals(1, permissionsOn(target));

    Long page = wiring.pages.createPage("/page.xhtml").getResourceId();
    AuthorizationInitUtil.addPagePermissionToRole("role", "/page.xhtml");
    assertEquals(1, permissionsOn(page));
    // With a null page name the permission lands on the resource of the PageEntity type instead of
    // a single page.
    AuthorizationInitUtil.addPagePermissionToRole("role", null);
    assertEquals(1, permissionsOn(wiring.resources.getOrCreateResourceType(
        PageEntity.class.getName()).getResourceId()));

    Long member = wiring.resource();
    AuthorizationInitUtil.addResourceToRole(member, "role");
    // The member stays in the role once, as one inheritance with the role as parent.
    AuthorizationInitUtil.addResourceToRole(member, "role");
    assertEquals(Collections.singleton(roleResourceId), service.findParentResourceIds(member));
    assertEquals(Long.valueOf(1), service.findPermissionInheritances(null,
        Collections.singleton(member), null).getNumberOfAllElements());

    AuthorizationInitUtil.initRole("parent");
    // The first name becomes the parent: the role's parent set then holds only "parent".
    AuthorizationInitUtil.addRoleInheritance("parent", "role");
    assertEquals(Collections.singleton(service.getRoleByName("parent").getResourceId()),
        service.findParentResourceIds(roleResourceId));
  }
}
