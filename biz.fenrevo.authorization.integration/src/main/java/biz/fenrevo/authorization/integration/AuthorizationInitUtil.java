package biz.fenrevo.authorization.integration;

import biz.fenrevo.authorization.api.AuthorizationService;
import biz.fenrevo.authorization.api.AuthorizationServiceException;
import biz.fenrevo.authorization.api.PermissionChecker;
import biz.fenrevo.authorization.api.dto.PermissionInheritance;
import biz.fenrevo.authorization.api.dto.Role;
import biz.fenrevo.resource.api.ResourceService;
import biz.fenrevo.simpleweb.api.SimplewebService;
import biz.fenrevo.simpleweb.entity.PageEntity;
import biz.fenrevo.util.lang.paging.Page;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class for initializing the required entities, resources, etc. when our system is started.
 */
@Deprecated
public final class AuthorizationInitUtil {

  /**
   * Assign VIEW permission to a role for a page. If pageName is null then the VIEW permission for
   * the general biz.fenrevo.simpleweb.entity.PageEntity resource type will be assigned.
   *
   * @param roleName
   *          The name of the role.
   * @param pageName
   *          The name (view id) of the page.
   */
  public static void addPagePermissionToRole(final String roleName, final String pageName) {
    Long targetResourceId = null;
    if (pageName != null) {
      SimplewebService simplewebService = ServiceLocatorUtil.getService(SimplewebService.class);
      targetResourceId = simplewebService.readCachedPageResourceIdByName(pageName);
    } else {
      ResourceService resourceService = ServiceLocatorUtil.getService(ResourceService.class);
      targetResourceId = resourceService.getOrCreateResourceType(PageEntity.class.getName())
          .getResourceId();
    }

    // Uses the same VIEW action that DefaultPageAccessPhaseListener checks, so pages opened here
    // pass that listener for members of the role.
    addPermissionToRole(roleName, "VIEW", targetResourceId);

  }

  /**
   * Assign permission to a role if the role does not have it yet.
   *
   * @param roleName
   *          The name of the role.
   * @param actionId
   *          The id of the action.
   * @param targetResourceId
   *          The id of the target resource.
   */
  public static void addPermissionToRole(final String roleName,
      final String actionId, final Long targetResourceId) {
    AuthorizationService authorizationService = ServiceLocatorUtil.getService(

        AuthorizationService.class);

    // The role must already exist (call initRole first): getRoleByName returns null for an unknown
    // name, and that fails here on getResourceId.
    Long authorizedResourceId = authorizationService.getRoleByName(roleName).getResourceId();

    PermissionChecker permissionChecker = ServiceLocatorUtil.getService(PermissionChecker.class);

    // The check comes before the add so repeated startup runs do not add the same permission
    // twice.
    if (!permissionChecker.hasPermission(authorizedResourceId, actionId, targetResourceId, null)) {
      authorizationService.addPermissionToRole(roleName, actionId, targetResourceId);
    }

  }

  /**
   * Adds the authorizedResource to the role if no permission inheritance exists between the role
   * and the resource yet.
   *
   * @param authorizedResourceId
   *          The id of the resource.
   * @param roleName
   *          The name of the role.
   * @throws Exception
   *           Error.
   */
  public static void addResourceToRole(final Long authorizedResourceId,
      final String roleName) throws Exception {
    AuthorizationService authorizationService = ServiceLocatorUtil.getService(
        AuthorizationService.class);

    // The role must already exist, as in addPermissionToRole.
    Long roleResourceId = authorizationService.getRoleByName(roleName).getResourceId();

    Set<Long> parentResourceIds = new HashSet<Long>();
    parentResourceIds.add(roleResourceId);
    Set<Long> childResourceIds = new HashSet<Long>();
    childResourceIds.add(authorizedResourceId);

    // Only an inheritance from this exact role to this exact resource counts. Any matching link,
    // on any page of results, blocks the add.
    Page<PermissionInheritance> permissionInheritances = authorizationService
        .findPermissionInheritances(
            parentResourceIds, childResourceIds, null);

    // Zero matches means no link yet, so the call can be repeated safely at every startup.
    if (permissionInheritances.getNumberOfAllElements() == 0) {
      authorizationService.addResourceToRole(roleName, authorizedResourceId);
    }
  }

  /**
   * Adds the parentRole as a parent of the childRole.
   *
   * @param parentRoleName
   *          The name of the parent role.
   * @param childRoleName
   *          The name of the child role.
   *
   * @throws AuthorizationServiceException
   *           Error
   */
  public static void addRoleInheritance(
      final String parentRoleName, final String childRoleName)
          throws AuthorizationServiceException {

    AuthorizationService authorizationService = ServiceLocatorUtil.getService(
        AuthorizationService.class);

    // Not guarded like the other methods, so calling it twice for the same pair is left to the
    // service to handle.
    authorizationService.addRoleInheritance(parentRoleName, childRoleName);
  }

  /**
   * Create role with a specified name if it does not exists.
   *
   * @param roleName
   *          The name of the role to create.
   */
  public static void initRole(final String roleName) {
    AuthorizationService authorizationService = ServiceLocatorUtil.getService(
        AuthorizationService.class);

    // A null result means no role has that name, and only then is the role created.
    Role role = authorizationService.getRoleByName(roleName);

    if (role == null) {
      authorizationService.createRole(roleName);
    }
  }

  private AuthorizationInitUtil() {

  }

}
