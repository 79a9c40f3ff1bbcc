package biz.fenrevo.authorization.core.api;

import java.util.Map;
import java.util.Set;

/**
 * Every getter returns null to mean "not cached", which is distinct from an empty result. On a
 * null, DefaultPermissionCheckerImpl loads the value from AuthorizationPersistenceService and
 * stores it with the matching put method. Permission entries are keyed on the authorization scope,
 * the actions and the target IDs as a whole, so a lookup hits only when all three match a stored
 * call. The remove methods are how cached answers are dropped for a resource. Nothing here expires
 * entries on its own, so stored values are returned until a remove or clearAllCache call discards
 * them.
 */
public interface AuthorizationCacheManager {

  /**
   * Clear all cache.
   */
  public void clearAllCache();

  /**
   * Get a set of authorized resources by a specific authorized resourceId.
   * 
   * @param authorizedResourceId
   *          The specific authorized resource.
   * @return A Set of authorized resources or null if the data is not found.
   */
  public Set<Long> getAuthorizationScope(final Long authorizedResourceId);

  /**
   * Get all {@code ResourceEntities} that are parent of the specific child resource.
   * 
   * @param childResourceId
   *          The identifier of a specific child resource.
   * @return The requested set of parent {@code ResourceEntities} or null if the data is not found.
   */
  public Set<Long> getParentResourceIds(final Long childResourceId);

  /**
   * Get the actions are allowed for a target resource by an authorized resource.
   * 
   * @param authorizationScope
   *          A set of authorized resources by a specific authorized resource.
   * @param actions
   *          The actions of the permissions.
   * @param targetResourceIds
   *          The identifiers of the target resources of the permissions.
   * @return A Map containing as key the targetResourceIds and the Set of actions from the cache or
   *         null if the data is not found.
   */
  public Map<Long, Set<String>> getPermittedActionsForTargets(Set<Long> authorizationScope,
      Set<String> actions, Set<Long> targetResourceIds);

  /**
   * Check if a specific resource has the permission or not for any actions and/or targets.
   * 
   * @param authorizationScope
   *          A list of authorized resources by a specific authorized resource.
   * @param actions
   *          The actions of the permissions.
   * @param targetResourceIds
   *          The identifiers of the target resources of the permissions.
   * @return True or false by permission or null if the permission is not found.
   */
  public Boolean hasPermission(Set<Long> authorizationScope, Set<String> actions,
      Set<Long> targetResourceIds);

  /**
   * Store a Set{@code ResourceEntity} in the cache, that are authorized by a specific
   * authorizedResourceId.
   * 
   * @param authorizedResourceId
   *          The identifier of a specific authorized resource.
   * @param authorizationScope
   *          A Set of resource identifiers of stored permissions from the persistence layer.
   */
  public void putAuthorizationScope(Long authorizedResourceId, Set<Long> authorizationScope);

  /**
   * Store a Set{@code ResourceEntity} in the cache that are parent of a specific child resource.
   * 
   * @param childResourceId
   *          The identifier of a specific child resource.
   * @param parentResourceIds
   *          A Set of parent resource identifiers of stored inheritance from the persistence layer.
   */
  public void putParentResourceIds(Long childResourceId, Set<Long> parentResourceIds);

  /**
   * Store a permission in the cache that are allowed for an authorized resource.
   *
   * @param authorizationScope
   *          A List of authorized resources by a specific authorized resourceId.
   * @param actions
   *          The actions of the permissions.
   * @param targetResourceIds
   *          The identifiers of the target resources of the permissions.
   * @param hasPermission
   *          True or false by the permission.
   */
  public void putPermission(Set<Long> authorizationScope, Set<String> actions,
      Set<Long> targetResourceIds, Boolean hasPermission);

  /**
   * Store a permission in the cache that are allowed for a target resource by an authorized
   * resource.
   *
   * @param authorizationScope
   *          A List of authorized resources by a specific authorized resourceId.
   * @param actions
   *          The actions of the permissions.
   * @param targetResourceIds
   *          The identifiers of the target resources of the permissions.
   * @param permissions
   *          The list of stored permissions from the persistence layer.
   */
  public void putPermittedActionsForTargets(Set<Long> authorizationScope, Set<String> actions,
      Set<Long> targetResourceIds,
      Map<Long, Set<String>> permissions);

  /**
   * Remove the cached resource by the identifier of the involved {@code ResourceEntity}.
   * 
   * @param resourceId
   *          The identifier of the involved {@code ResourceEntity}.
   */
  public void removeResourceIdFromCache(Long resourceId);

  /**
   * Remove the cached resource(s) by the identifier(s) of the involved {@code ResourceEntity}.
   * 
   * @param resourceIds
   *          A set of identifiers of the involved {@code ResourceEntity}.
   */
  public void removeResourceIdsFromCache(Set<Long> resourceIds);
}
