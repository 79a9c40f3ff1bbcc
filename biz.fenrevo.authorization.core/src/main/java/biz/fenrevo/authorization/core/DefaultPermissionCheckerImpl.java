/*
 * Answers permission queries for an authorized resource by first expanding it into its
 * authorization scope, which is the resource itself plus every ancestor reachable through parent
 * links, and then asking about that whole scope. Every lookup, whether scope, parent ids,
 * permitted-action maps or yes/no results, tries the cache manager first, treats null as a miss,
 * loads from the persistence service and writes the result back. The single-action and
 * single-target variants wrap their arguments into one-element sets and delegate, so all checks
 * share one caching path. Both collaborators come in through setters and must be set before any
 * query; the chain argument is accepted but not consulted here.
 */
package biz.fenrevo.authorization.core;

import biz.fenrevo.authorization.api.PermissionChecker;
import biz.fenrevo.authorization.api.PermissionCheckerChain;
import biz.fenrevo.authorization.core.api.AuthorizationCacheManager;
import biz.fenrevo.authorization.core.api.AuthorizationPersistenceService;
import biz.fenrevo.util.lang.validation.ValidationUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This PermissionChecker should be in the end of the PermissionCheckerChain.
 *
 * @see PermissionChecker
 */
public class DefaultPermissionCheckerImpl implements PermissionChecker {

  private AuthorizationCacheManager authorizationCacheManager;

  private AuthorizationPersistenceService authorizationPersistenceService;

  /**
   * Computes the scope without caching the finished set; only each node's parent lookup is cached,
   * through getParentResourceIds.
   */
  private Set<Long> getAuthorizationScope(final Long resourceId) {
    // Walks the inheritance graph upwards, collecting every ancestor exactly once.
    List<Long> authorizationScope = new ArrayList<>();
    // The starting resource is element 0, so it is always part of its own scope.
    authorizationScope.add(resourceId);
    // The size is re-read on every pass, so parents appended during the loop are visited too.
    // Example: 1 has parents {2,3} and 2 has parent {3}; [1] grows to [1,2,3], and 3 is not added
    // again.
    for (int i = 0; i < authorizationScope.size(); i++) {
      Long childResourceId = authorizationScope.get(i);
      Set<Long> parentResourceIds = getParentResourceIds(childResourceId);
      for (Long parentResourceId : parentResourceIds) {
        // Skipping ids already in the list keeps cycles in the parent graph from looping forever.
        if (!authorizationScope.contains(parentResourceId)) {
          authorizationScope.add(parentResourceId);
        }
      }
    }
    return new HashSet<Long>(authorizationScope);
  }

  @Override
  public Set<Long> getAuthorizationScope(final Long resourceId,
      final PermissionCheckerChain chain) {

    // The id is checked before it is used as a cache key.
    ValidationUtil.isNotNull(resourceId, "resourceId cannot be null");

    Set<Long> authorizationScope = authorizationCacheManager.getAuthorizationScope(resourceId);
    if (authorizationScope == null) {
      authorizationScope = getAuthorizationScope(resourceId);
      // The computed scope is stored only under the starting id, not under each ancestor.
      authorizationCacheManager.putAuthorizationScope(resourceId, authorizationScope);
    }
    return authorizationScope;
  }

  private Set<Long> getParentResourceIds(final Long childResourceId) {
    Set<Long> parentResourceIds = authorizationCacheManager.getParentResourceIds(childResourceId);
    if (parentResourceIds == null) {
      parentResourceIds = authorizationPersistenceService.findParentResourceIds(childResourceId);
      // A null from persistence becomes an empty set, so a resource with no parents is cached as
      // "no parents" instead of looking like a miss on every later call.
      if (parentResourceIds == null) {
        parentResourceIds = new HashSet<>();
      }
      authorizationCacheManager.putParentResourceIds(childResourceId, parentResourceIds);
    }
    return parentResourceIds;
  }

  @Override
  public Set<String> getPermittedActions(final Long authorizedResourceId,
      final Set<String> actions,
      final Long targetResourceId, final PermissionCheckerChain chain) {

    Set<Long> targetResourceIds = new HashSet<Long>();
    targetResourceIds.add(targetResourceId);
    Map<Long, Set<String>> permissions =
        getPermittedActionsForTargets(authorizedResourceId, actions, targetResourceIds, chain);
    // A target missing from the map has no permitted actions, and a new empty set is returned
    // instead of null.
    if (permissions.containsKey(targetResourceId)) {
      return permissions.get(targetResourceId);
    } else {
      return new HashSet<String>();
    }
  }

  @Override
  public Map<Long, Set<String>> getPermittedActionsForTargets(final Long authorizedResourceId,
      final Set<String> actions,
      final Set<Long> targetResourceIds, final PermissionCheckerChain chain) {

    // The authorized id is not checked here because getAuthorizationScope checks it.
    ValidationUtil.isNotNull(actions, "actions cannot be null");
    ValidationUtil.isNotNull(targetResourceIds, "targetResourceIds cannot be null");

    // The scope is resolved first because it is part of the cache key for the permission lookup.
    Set<Long> authorizationScope = getAuthorizationScope(authorizedResourceId, chain);
    Map<Long, Set<String>> permissions =
        authorizationCacheManager.getPermittedActionsForTargets(authorizationScope, actions,
            targetResourceIds);
    if (permissions == null) {
      permissions =
          authorizationPersistenceService.findPermissions(authorizationScope, actions,
              targetResourceIds);
      // The entry is keyed by the exact scope, action set and target set, so a query on a subset
      // of these targets is a separate entry.
      authorizationCacheManager.putPermittedActionsForTargets(authorizationScope, actions,
          targetResourceIds, permissions);
    }
    return permissions;
  }

  @Override
  public boolean hasPermission(final Long authorizedResourceId, final String action,
      final Long targetResourceId, final PermissionCheckerChain chain) {

    ValidationUtil.isNotNull(action, "action cannot be null");

    Set<String> actions = new HashSet<String>();
    actions.add(action);

    Set<Long> targetResourceIds = new HashSet<Long>();
    targetResourceIds.add(targetResourceId);

    return hasPermissionForActionsAndTargets(authorizedResourceId, actions, targetResourceIds,
        chain);
  }

  @Override
  public boolean hasPermissionForActions(final Long authorizedResourceId, final Set<String> actions,
      final Long targetResourceId, final PermissionCheckerChain chain) {

    ValidationUtil.isNotNull(actions, "actions cannot be null");

    Set<Long> targetResourceIds = new HashSet<Long>();
    targetResourceIds.add(targetResourceId);

    return hasPermissionForActionsAndTargets(authorizedResourceId, actions, targetResourceIds,
        chain);
  }

  @Override
  public boolean hasPermissionForActionsAndTargets(final Long authorizedResourceId,
      final Set<String> actions,
      final Set<Long> targetResourceIds, final PermissionCheckerChain chain) {

    ValidationUtil.isNotNull(authorizedResourceId, "authorizedResourceId cannot be null");
    ValidationUtil.isNotNull(actions, "actions cannot be null");
    ValidationUtil.isNotNull(targetResourceIds, "targetResourceIds cannot be null");

    Set<Long> authorizationScope = getAuthorizationScope(authorizedResourceId, chain);
    // The Boolean has three states: null means a cache miss, and true or false is a stored answer.
    Boolean hasPermission =
        authorizationCacheManager.hasPermission(authorizationScope, actions, targetResourceIds);

    if (hasPermission == null) {
      hasPermission =
          authorizationPersistenceService.hasPermission(authorizationScope, actions,
              targetResourceIds);
      // Persistence returns a primitive, so the value cached here is never null and later hits
      // unbox without error.
      authorizationCacheManager.putPermission(authorizationScope, actions, targetResourceIds,
          hasPermission);
    }
    return hasPermission;
  }

  public void setAuthorizationCacheManager(final AuthorizationCacheManager authorizationCacheManager) {
    this.authorizationCacheManager = authorizationCacheManager;
  }

  public void setAuthorizationPersistenceService(
      final AuthorizationPersistenceService authorizationPersistenceService) {
    this.authorizationPersistenceService = authorizationPersistenceService;
  }
}
