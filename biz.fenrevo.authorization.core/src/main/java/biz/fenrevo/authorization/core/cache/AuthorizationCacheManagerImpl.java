/*
 * Keeps cached authorization data in memory across four tables: scopes by resource, parent ids by
 * resource, permitted-action maps and yes/no permission results, with a shared registry of
 * resource ids guarding all of them. Each put adds the ids involved to the registry. Each get
 * first checks that its key ids are registered; if any are not, it purges everything held for
 * those ids and returns null as a miss. Removing an id drops it from the registry and from the
 * scope and parent tables, and drops every permission entry whose key lists it in its scope, so
 * evicting one resource invalidates every answer that was computed with it. All tables are backed
 * by ConcurrentHashMap.
 */
package biz.fenrevo.authorization.core.cache;

import biz.fenrevo.authorization.core.api.AuthorizationCacheManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AuthorizationCacheManagerImpl implements AuthorizationCacheManager {

  /**
   * A concurrent set view over a ConcurrentHashMap; membership here is the gate every read passes
   * through.
   */
  private final Set<Long> resourceIdCache =
      Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

  /**
   * Keyed by a PermissionCacheKey built from the scope, actions and targets of a query.
   */
  private final Map<PermissionCacheKey, Map<Long, Set<String>>> permittedActionsForTargetsCache =
      new ConcurrentHashMap<PermissionCacheKey, Map<Long, Set<String>>>();

  private final Map<PermissionCacheKey, Boolean> permissionCache =
      new ConcurrentHashMap<PermissionCacheKey, Boolean>();

  private final Map<Long, Set<Long>> authorizationScopeCache =
      new ConcurrentHashMap<Long, Set<Long>>();

  private final Map<Long, Set<Long>> parentResourceIdsCache =
      new ConcurrentHashMap<Long, Set<Long>>();

  private void addToResourceIdCache(final Long resourceId) {
    if (!resourceIdCache.contains(resourceId)) {
      resourceIdCache.add(resourceId);
    }
  }

  private void addToResourceIdCache(final Set<Long> resourceIds) {
    for (Long resourceId : resourceIds) {
      addToResourceIdCache(resourceId);
    }
  }

  /**
   * The registry is cleared together with the tables, so nothing reads as cached afterwards.
   */
  @Override
  public void clearAllCache() {
    authorizationScopeCache.clear();
    parentResourceIdsCache.clear();
    permittedActionsForTargetsCache.clear();
    permissionCache.clear();
    resourceIdCache.clear();
  }

  @Override
  public final Set<Long> getAuthorizationScope(final Long authorizedResourceId) {
    // On a miss, any leftover scope, parent or permission data for this id is purged before
    // returning null.
    if (!isResourceIdCached(authorizedResourceId)) {
      removeResourceIdFromCache(authorizedResourceId);
      return null;
    }

    // This can still return null: the registry is shared, so an id registered only through
    // putParentResourceIds passes the check but has no scope entry, and the caller treats that as
    // a miss.
    return authorizationScopeCache.get(authorizedResourceId);
  }

  @Override
  public final Set<Long> getParentResourceIds(final Long childResourceId) {
    if (!isResourceIdCached(childResourceId)) {
      removeResourceIdFromCache(childResourceId);
      return null;
    }

    return parentResourceIdsCache.get(childResourceId);
  }

  @Override
  public final Map<Long, Set<String>> getPermittedActionsForTargets(
      final Set<Long> authorizationScope,
      final Set<String> actions,
      final Set<Long> targetResourceIds) {
    // One unregistered id in the scope makes the whole lookup a miss and evicts every id in that
    // scope.
    if (!isResourceIdsCached(authorizationScope)) {
      removeResourceIdsFromCache(authorizationScope);
      return null;
    }

    // A new key is built for each lookup, so hits depend on value equality of keys.
    PermissionCacheKey permissionCacheKey = new PermissionCacheKey(authorizationScope, actions,
        targetResourceIds);
    return permittedActionsForTargetsCache.get(permissionCacheKey);
  }

  @Override
  public final Boolean hasPermission(final Set<Long> authorizationScope, final Set<String> actions,
      final Set<Long> targetResourceIds) {
    if (!isResourceIdsCached(authorizationScope)) {
      removeResourceIdsFromCache(authorizationScope);
      return null;
    }

    PermissionCacheKey permissionCacheKey = new PermissionCacheKey(authorizationScope, actions,
        targetResourceIds);
    return permissionCache.get(permissionCacheKey);
  }

  private boolean isResourceIdCached(final Long resourceId) {
    return resourceIdCache.contains(resourceId);
  }

  /**
   * Counts registered ids and compares with the set size. Example: scope {1,2,3} with 3
   * unregistered gives 2 against 3, so false. An empty set gives 0 against 0, so it counts as
   * cached.
   */
  private boolean isResourceIdsCached(final Set<Long> resourceIds) {
    int isCachedCounter = 0;
    for (Long resourceId : resourceIds) {
      if (isResourceIdCached(resourceId)) {
        isCachedCounter++;
      }
    }
    return isCachedCounter == resourceIds.size();
  }

  @Override
  public final void putAuthorizationScope(final Long authorizedResourceId,
      final Set<Long> authorizationScope) {

    // The id is registered first so that later reads of this entry pass the registry check.
    addToResourceIdCache(authorizedResourceId);
    authorizationScopeCache.put(authorizedResourceId, authorizationScope);
  }

  @Override
  public final void putParentResourceIds(final Long childResourceId,
      final Set<Long> parentResourceIds) {

    addToResourceIdCache(childResourceId);
    parentResourceIdsCache.put(childResourceId, parentResourceIds);
  }

  @Override
  public void putPermission(final Set<Long> authorizationScope, final Set<String> actions,
      final Set<Long> targetResourceIds, final Boolean hasPermission) {
    // Only the scope ids are registered; target ids play no part in the registry check.
    addToResourceIdCache(authorizationScope);
    PermissionCacheKey permissionCacheKey = new PermissionCacheKey(authorizationScope, actions,
        targetResourceIds);
    permissionCache.put(permissionCacheKey, hasPermission);
  }

  @Override
  public final void putPermittedActionsForTargets(final Set<Long> authorizationScope,
      final Set<String> actions,
      final Set<Long> targetResourceIds, final Map<Long, Set<String>> permissions) {

    addToResourceIdCache(authorizationScope);
    PermissionCacheKey permissionCacheKey = new PermissionCacheKey(authorizationScope, actions,
        targetResourceIds);
    permittedActionsForTargetsCache.put(permissionCacheKey, permissions);
  }

  private void removeFromAuthorizationScopeCache(final Long resourceId) {
    if (authorizationScopeCache.containsKey(resourceId)) {
      authorizationScopeCache.remove(resourceId);
    }
  }

  private void removeFromAuthorizationScopeCache(final Set<Long> resourceIds) {
    for (Long resourceId : resourceIds) {
      removeFromAuthorizationScopeCache(resourceId);
    }
  }

  private void removeFromParentResourceIdsCache(final Long resourceId) {
    if (parentResourceIdsCache.containsKey(resourceId)) {
      parentResourceIdsCache.remove(resourceId);
    }
  }

  private void removeFromParentResourceIdsCache(final Set<Long> resourceIds) {
    for (Long resourceId : resourceIds) {
      removeFromParentResourceIdsCache(resourceId);
    }
  }

  /**
   * Scans every permission key for each id, so cost grows with the number of cached entries;
   * Iterator.remove on the key set also removes the mapping.
   */
  private void removeFromPermissionCache(final Long resourceId) {
    Iterator<PermissionCacheKey> iterator = permissionCache.keySet().iterator();
    while (iterator.hasNext()) {
      PermissionCacheKey permissionCacheKey = iterator.next();
      if (permissionCacheKey.isInTheAuthorizationScope(resourceId)) {
        iterator.remove();
      }
    }
  }

  private void removeFromPermissionCache(final Set<Long> resourceIds) {
    for (Long resourceId : resourceIds) {
      removeFromPermissionCache(resourceId);
    }
  }

  private void removeFromPermittedActionsForTargetsCache(final Long resourceId) {
    Iterator<PermissionCacheKey> iterator = permittedActionsForTargetsCache.keySet().iterator();
    while (iterator.hasNext()) {
      PermissionCacheKey permissionCacheKey = iterator.next();
      if (permissionCacheKey.isInTheAuthorizationScope(resourceId)) {
        iterator.remove();
      }
    }
  }

  private void removeFromPermittedActionsForTargetsCache(final Set<Long> resourceIds) {
    for (Long resourceId : resourceIds) {
      removeFromPermittedActionsForTargetsCache(resourceId);
    }
  }

  private void removeFromResourceIdCache(final Long resourceId) {
    if (resourceIdCache.contains(resourceId)) {
      resourceIdCache.remove(resourceId);
    }
  }

  private void removeFromResourceIdCache(final Set<Long> resourceIds) {
    for (Long resourceId : resourceIds) {
      removeFromResourceIdCache(resourceId);
    }
  }

  @Override
  public final void removeResourceIdFromCache(final Long authorizedResourceId) {

    // Dropping the id from the registry first makes later reads for it miss, while the following
    // steps clear the tables.
    removeFromResourceIdCache(authorizedResourceId);
    removeFromAuthorizationScopeCache(authorizedResourceId);
    removeFromParentResourceIdsCache(authorizedResourceId);
    removeFromPermittedActionsForTargetsCache(authorizedResourceId);
    removeFromPermissionCache(authorizedResourceId);
  }

  @Override
  public final void removeResourceIdsFromCache(final Set<Long> authorizedResourceIds) {

    // Each id in the set triggers its own full scan of both permission tables.
    removeFromResourceIdCache(authorizedResourceIds);
    removeFromAuthorizationScopeCache(authorizedResourceIds);
    removeFromParentResourceIdsCache(authorizedResourceIds);
    removeFromPermittedActionsForTargetsCache(authorizedResourceIds);
    removeFromPermissionCache(authorizedResourceIds);
  }

}
