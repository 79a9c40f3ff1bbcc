/*
 * Drives AuthorizationService directly: roles with their members and inheritance, permissions with
 * localized action names, action mappings and samples. Calls that must be refused are expected to
 * throw IllegalArgumentException with a message. Only the German lookup runs inside wiring.as;
 * every other call runs with no bound context.
 */
package biz.fenrevo.authorization.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import biz.fenrevo.authentication.api.dto.AuthenticatedResource;
import biz.fenrevo.authorization.api.AuthorizationService;
import biz.fenrevo.authorization.api.dto.ActionMapping;
import biz.fenrevo.authorization.api.dto.DisplayPermission;
import biz.fenrevo.authorization.api.dto.Permission;
import biz.fenrevo.authorization.api.dto.PermissionInheritance;
import biz.fenrevo.authorization.api.dto.Role;
import biz.fenrevo.authorization.api.dto.Sample;
import biz.fenrevo.authorization.api.param.FindPermissionsFilter;
import biz.fenrevo.authorization.entity.SampleEntity;
import biz.fenrevo.util.lang.paging.Range;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class AuthorizationServiceTest {

  private final AuthorizationWiring wiring = new AuthorizationWiring();

  private final AuthorizationService service = wiring.authorization;

  public AuthorizationServiceTest() throws Exception {
  }

  @After
  public void close() throws Exception {
    wiring.close();
  }

  /**
   * fail() throws AssertionError, which the catch does not take, so a call that returns normally
   * fails the test.
   */
  private static void assertRefused(final Runnable call) {
    try {
      call.run();
      fail();
    } catch (IllegalArgumentException e) {
      assertNotNull(e.getMessage());
    }
  }

  /**
   * Sorted so the string compared below does not depend on the order the service returns roles in.
   */
  private static List<String> names(final List<Role> roles) {
    List<String> names = new ArrayList<String>();
    for (Role role : roles) {
      names.add(role.getRoleName());
    }
    Collections.sort(names);
    return names;
  }

  @Test
  public void rolesTheirMembersAndInheritance() {
    Role user = service.createRole("userRole");
    Role guest = service.createRole("guestRole");
    // A second role of the same name is refused.
    assertRefused(() -> service.createRole("userRole"));
    Long member = wiring.resource();
    PermissionInheritance membership = service.addResourceToRole("userRole", member);
    assertEquals(user.getResourceId(), membership.getParentResourceId());
    assertEquals(member, membership.getChildResourceId());
    // guestRole becomes the parent of userRole, yet the member's parents below stay {userRole}:
    // the lookup returns direct parents only.
    service.addRoleInheritance("guestRole", "userRole");
    assertEquals(Collections.singleton(user.getResourceId()),
        service.findParentResourceIds(member));
    assertEquals("[userRole]", names(service.findRoles(member, null).getElements()).toString());
    // The empty name matches both roles, "gu" only guestRole.
    assertEquals("[guestRole, userRole]", names(service.findRolesByName("")).toString());
    assertEquals("[guestRole]", names(service.findRolesByName("gu")).toString());
    assertEquals(user.getResourceId(), service.findPermissionInheritances(
        Collections.singleton(guest.getResourceId()), null, null).getElements().get(0)
        .getChildResourceId());

    service.removePermissionInheritance(guest.getResourceId(), user.getResourceId());
    assertEquals(Long.valueOf(0), service.findPermissionInheritances(
        Collections.singleton(guest.getResourceId()), null, null).getNumberOfAllElements());
    // The inheritance is already gone, so removing it again is refused.
    assertRefused(
        () -> service.removePermissionInheritance(guest.getResourceId(), user.getResourceId()));
    // The member now sits directly in both roles, giving two parents.
    service.addPermissionInheritance(guest.getResourceId(), member);
    assertEquals(2, service.findParentResourceIds(member).size());
    // The range asks for one element, but getNumberOfAllElements still reports the total of two.
    assertEquals(Long.valueOf(2), service.findRoles(member, new Range(0, 1L))
        .getNumberOfAllElements());
    assertEquals(Long.valueOf(2), service.findPermissionInheritances(null,
        Collections.singleton(member), new Range(0, 1L)).getNumberOfAllElements());
  }

  /**
   * A null argument becomes a null filter set, which matches everything.
   */
  private List<DisplayPermission> find(final Long authorized, final String action) {
    return service.findPermissions(new FindPermissionsFilter(
        (authorized == null) ? null : Collections.singleton(authorized),
        (action == null) ? null : Collections.singleton(action), null), null, null)
        .getElements();
  }

  @Test
  public void permissionsWithTheLocalizedDisplayNameOfTheirAction() throws Exception {
    Long authorized = wiring.resource();
    Long target = wiring.resource();
    Permission permission = service.addPermission(authorized, "VIEW", target);
    assertEquals(authorized, permission.getAuthorizedResourceId());
    assertEquals("VIEW", permission.getAction());
    assertEquals(target, permission.getTargetResourceId());
    Role role = service.createRole("role");
    // A role permission is stored with the role's resource as the authorized side.
    assertEquals(role.getResourceId(),
        service.addPermissionToRole("role", "EDIT", target).getAuthorizedResourceId());

    // Outside as the Chinese entry, created with true, is the display name returned; inside as for
    // a resource with the German locale, the German entry is.
    wiring.localization.createLocalizedStringData("VIEW", Locale.CHINESE, "Voir", true);
    wiring.localization.createLocalizedStringData("VIEW", Locale.GERMAN, "Ansehen", false);
    DisplayPermission found = find(authorized, null).get(0);
    assertEquals("Voir", found.getActionDisplayName());
    assertEquals(target, found.getTargetResourceId());
    AuthenticatedResource german = new AuthenticatedResource(1L, authorized, "x", Locale.GERMAN);
    assertEquals("Ansehen",
        wiring.as(german, () -> find(authorized, null)).get(0).getActionDisplayName());
    assertEquals(role.getResourceId(), find(null, "EDIT").get(0).getAuthorizedResourceId());
    // EDIT has no localized entry, so its display name is the action itself.
    assertEquals("EDIT", find(null, "EDIT").get(0).getActionDisplayName());

    service.removePermission(authorized, "VIEW", target);
    assertEquals(0, find(authorized, null).size());
    // The permission was just removed, so removing it again is refused.
    assertRefused(() -> service.removePermission(authorized, "VIEW", target));
  }

  @Test
  public void actionMappingsAndSamples() {
    ActionMapping mapping = service.createActionMapping("User", "EDIT", "Document");
    assertEquals("User", mapping.getAuthorizedResourceTypeName());
    assertEquals("EDIT", mapping.getAction());
    assertEquals("Document", mapping.getTargetResourceTypeName());
    service.createActionMapping("User", "VIEW", "Document");
    service.createActionMapping("Group", "VIEW", "Folder");
    // Null arguments match any value: both User to Document mappings come back.
    assertEquals(2, service.findActionIdMappings("User", null, "Document", null).getElements()
        .size());
    assertEquals(mapping.getMappingId(), service.findActionIdMappings(null, "EDIT", null, null)
        .getElements().get(0).getMappingId());
    assertEquals(0, service.findActionIdMappings("User", "VIEW", "Folder", null).getElements()
        .size());
    // Two mappings have VIEW; a range starting at index 1 leaves one.
    assertEquals(1, service.findActionIdMappings(null, "VIEW", null, new Range(1, 5L))
        .getElements().size());

    Long resource = wiring.resource();
    // The sample comes back typed as SampleEntity with the given name and the resource it was
    // added for.
    service.addSampleName(resource, "sample");
    Sample sample = service.findSamples().get(0);
    assertEquals("sample", sample.getDisplayName());
    assertEquals(resource, sample.getResourceId());
    assertEquals(SampleEntity.class.getName(), sample.getResourceTypeName());
  }
}
