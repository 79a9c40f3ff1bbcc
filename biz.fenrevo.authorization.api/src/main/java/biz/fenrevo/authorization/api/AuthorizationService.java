package biz.fenrevo.authorization.api;

import biz.fenrevo.authorization.api.dto.ActionMapping;
import biz.fenrevo.authorization.api.dto.DisplayPermission;
import biz.fenrevo.authorization.api.dto.Permission;
import biz.fenrevo.authorization.api.dto.PermissionInheritance;
import biz.fenrevo.authorization.api.dto.Role;
import biz.fenrevo.authorization.api.dto.Sample;
import biz.fenrevo.authorization.api.param.FindPermissionsFilter;
import biz.fenrevo.authorization.api.param.FindPermissionsOrder;
import biz.fenrevo.util.lang.order.ListOrderBy;
import biz.fenrevo.util.lang.paging.Page;
import biz.fenrevo.util.lang.paging.Range;

import java.util.List;
import java.util.Set;

/**
 * Permissions, their inheritance between resources, roles and action mappings.
 */
public interface AuthorizationService {

  /**
   * Grants an action on a target to a resource.
   *
   * @param authorizedResourceId
   *          the resource.
   * @param action
   *          the action.
   * @param targetResourceId
   *          the target.
   * @return the permission.
   */
  Permission addPermission(Long authorizedResourceId, String action, Long targetResourceId);

  /**
   * Lets the child inherit the permissions of the parent.
   *
   * @param parentResourceId
   *          the parent.
   * @param childResourceId
   *          the child.
   * @return the inheritance.
   */
  PermissionInheritance addPermissionInheritance(Long parentResourceId, Long childResourceId)
      throws AuthorizationServiceException;

  /**
   * Grants an action on a target to a role.
   *
   * @param roleName
   *          the role.
   * @param action
   *          the action.
   * @param targetResourceId
   *          the target.
   * @return the permission.
   */
  Permission addPermissionToRole(String roleName, String action, Long targetResourceId);

  /**
   * Puts a resource in a role.
   *
   * @param roleName
   *          the role.
   * @param resourceId
   *          the resource.
   * @return the inheritance.
   */
  PermissionInheritance addResourceToRole(String roleName, Long resourceId)
      throws AuthorizationServiceException;

  /**
   * Lets the child role inherit the permissions of the parent role.
   *
   * @param parentRoleName
   *          the parent role.
   * @param childRoleName
   *          the child role.
   * @return the inheritance.
   */
  PermissionInheritance addRoleInheritance(String parentRoleName, String childRoleName)
      throws AuthorizationServiceException;

  /**
   * Adds a sample with a name.
   *
   * @param resourceId
   *          the resource of the sample.
   * @param displayName
   *          the name.
   */
  void addSampleName(Long resourceId, String displayName);

  /**
   * Maps an action of an authorized resource type to a target resource type.
   *
   * @param authorizedResourceTypeName
   *          the authorized type.
   * @param action
   *          the action.
   * @param targetResourceTypeName
   *          the target type.
   * @return the mapping.
   */
  ActionMapping createActionMapping(String authorizedResourceTypeName, String action,
      String targetResourceTypeName) throws AuthorizationServiceException;

  /**
   * Creates a role.
   *
   * @param roleName
   *          the name, unique.
   * @return the role.
   */
  Role createRole(String roleName);

  /**
   * Finds action mappings; a null parameter matches everything.
   *
   * @param authorizedResourceTypeName
   *          the authorized type.
   * @param action
   *          the action.
   * @param targetResourceTypeName
   *          the target type.
   * @param range
   *          the range, or null for all.
   * @return the mappings.
   */
  Page<ActionMapping> findActionIdMappings(String authorizedResourceTypeName, String action,
      String targetResourceTypeName, Range range);

  /**
   * The direct parents of a resource.
   *
   * @param resourceId
   *          the resource.
   * @return the ids of the parents.
   */
  Set<Long> findParentResourceIds(Long resourceId);

  /**
   * Finds inheritances; a null or empty set matches everything.
   *
   * @param parentResourceIds
   *          the parents.
   * @param childResourceIds
   *          the children.
   * @param range
   *          the range, or null for all.
   * @return the inheritances.
   */
  Page<PermissionInheritance> findPermissionInheritances(Set<Long> parentResourceIds,
      Set<Long> childResourceIds, Range range);

  /**
   * Finds permissions with the localized display name of their action.
   *
   * @param filter
   *          the filter, or null for all.
   * @param listOrderBy
   *          the order.
   * @param range
   *          the range, or null for all.
   * @return the permissions.
   */
  Page<DisplayPermission> findPermissions(FindPermissionsFilter filter,
      ListOrderBy<FindPermissionsOrder> listOrderBy, Range range);

  /**
   * The roles a resource is directly in.
   *
   * @param resourceId
   *          the resource.
   * @param range
   *          the range, or null for all.
   * @return the roles.
   */
  Page<Role> findRoles(Long resourceId, Range range);

  /**
   * The roles whose name starts with the prefix.
   *
   * @param rolePrefix
   *          the prefix.
   * @return the roles.
   */
  List<Role> findRolesByName(String rolePrefix);

  /**
   * The samples.
   *
   * @return the samples.
   */
  List<Sample> findSamples();

  /**
   * A role by name.
   *
   * @param roleName
   *          the name.
   * @return the role, or null.
   */
  Role getRoleByName(String roleName);

  /**
   * Removes a permission.
   *
   * @param authorizedResourceId
   *          the resource.
   * @param action
   *          the action.
   * @param targetResourceId
   *          the target.
   */
  void removePermission(Long authorizedResourceId, String action, Long targetResourceId);

  /**
   * Removes an inheritance.
   *
   * @param parentResourceId
   *          the parent.
   * @param childResourceId
   *          the child.
   */
  void removePermissionInheritance(Long parentResourceId, Long childResourceId);
}
