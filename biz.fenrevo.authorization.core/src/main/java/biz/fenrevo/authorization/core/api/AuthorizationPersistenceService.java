package biz.fenrevo.authorization.core.api;

import biz.fenrevo.authorization.api.AuthorizationServiceException;
import biz.fenrevo.authorization.entity.ActionMappingEntity;
import biz.fenrevo.authorization.entity.PermissionEntity;
import biz.fenrevo.authorization.entity.PermissionInheritanceEntity;
import biz.fenrevo.authorization.entity.RoleEntity;
import biz.fenrevo.resource.entity.ResourceEntity;
import biz.fenrevo.resource.entity.ResourceTypeEntity;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backing store read on cache misses. The results of findParentResourceIds, findPermissions and
 * hasPermission are kept by the cache manager. Changes made through the create and delete methods
 * are not seen by those lookups until the affected resource IDs are removed from the cache or the
 * cache is cleared.
 */
public interface AuthorizationPersistenceService {

  public ActionMappingEntity createActionMapping(ResourceTypeEntity sourceResourceType,
      String mappedAction,
      ResourceTypeEntity targetResourceType) throws AuthorizationServiceException;

  /**
   * One permission links an authorized resource, one action and a target resource. Lookups match
   * any resource in the authorization scope as the authorized side.
   */
  public PermissionEntity createPermissionEntity(ResourceEntity authorizedResource, String action,
      ResourceEntity targetResource);

  /**
   * The parent comes first, then the child. findParentResourceIds follows these links from child
   * to parent.
   */
  public PermissionInheritanceEntity createPermissionInheritance(ResourceEntity parentResource,
      ResourceEntity childResource);

  public RoleEntity createRoleEntity(ResourceEntity roleSpaceResource, String name);

  /**
   * Delete an existing Action Mapping Entity by an id.
   * 
   * @param actionMappingId
   *          The identifier of a specific {@code ActionMapping} that will be deleted.
   * @throws AuthorizationServiceException
   *           If the ActionMappingEntity cannot be deleted.
   */
  public void deleteActionMapping(Long actionMappingId) throws AuthorizationServiceException;

  /**
   * Find the identifiers of the parent resources of a specific child resource.
   * 
   * @param childResourceId
   *          The identifier of a specific child resource.
   * @return A Set of identifiers of the parent ResourceEntities.
   */
  public Set<Long> findParentResourceIds(Long childResourceId);

  /**
   * Find actions that are allowed for a target resource by an authorized resource.
   * 
   * @param authorizationScope
   *          A collection of resources that are authorized by a specific authorized resource.
   * @param actions
   *          The actions of the permissions.
   * @param targetResourceIds
   *          The identifiers of the target resources of the permissions.
   * @return A Map which contains as key the target resourceId and as value the Set of actions.
   */
  public Map<Long, Set<String>> findPermissions(Set<Long> authorizationScope, Set<String> actions,
      Set<Long> targetResourceIds);

  /**
   * Find all roles by the specific role name from the persistence.
   * 
   * @param roleName
   *          The name of the role.
   * @return A List with all RoleEntities by the roleName that exist in each RoleSpaces.
   */
  public List<RoleEntity> findRolesByName(final String roleName);

  public RoleEntity getRoleByName(final String roleName);

  /**
   * Check if a specific resource has the permission or not for any actions and/or targets.
   * 
   * @param authorizationScope
   *          A list of authorized resources by a specific authorized resource.
   * @param actions
   *          The actions of the permissions.
   * @param targetResourceIds
   *          The identifiers of the target resources of the permissions.
   * @return True or false by permission.
   */
  public boolean hasPermission(Set<Long> authorizationScope, Set<String> actions,
      Set<Long> targetResourceIds);

}
