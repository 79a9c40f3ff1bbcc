/*
 * Answers authorization queries for the current resource, which the subclass supplies together
 * with a chain factory. Every public query follows the same order. It first resolves the
 * authorized resource id and returns a deny result when that id is null. It then short-circuits
 * for the superuser. Otherwise it builds a chain from the registered checkers and delegates to it,
 * giving a deny result when no chain is built.
 */
package biz.fenrevo.authorization.core.context;

import biz.fenrevo.authentication.core.AuthenticatedResourceTypeCache;
import biz.fenrevo.authorization.api.PermissionChecker;
import biz.fenrevo.authorization.api.PermissionCheckerChain;
import biz.fenrevo.authorization.api.context.AuthorizationContext;
import biz.fenrevo.util.lang.validation.ValidationUtil;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of {@link AuthorizationContext} that uses a {@link PermissionCheckerChain}.
 */
public abstract class ChainedAuthorizationContext extends AuthorizationContext {

  protected ChainedAuthorizationContext() {
    this(null);
  }

  /**
   * The LinkedHashMap type keeps checkers in insertion order.
   */
  protected ChainedAuthorizationContext(final LinkedHashMap<String, PermissionChecker> permissionCheckers) {
    super(permissionCheckers);
  }

  /**
   * Here the superuser throws instead of being granted everything, and a null id yields an empty
   * set rather than an exception.
   */
  @Override
  public final Set<Long> getAuthorizationScope() {
    Long authorizedResourceId = getAuthorizedResourceId();
    if (authorizedResourceId == null) {
      return new HashSet<Long>();
    }
    // The null check must come first because the superuser test calls equals on the id.
    if (isAuthorizedResourceSuperuser(authorizedResourceId)) {
      throw new UnsupportedOperationException(
          "authorization scope is not available for super users");
    }
    PermissionCheckerChain chain =
        createPermissionCheckerChain(getPermissionCheckers().values());
    /* If no chain constructed (no permission checker) the user can act on his/her own behalf. */
    if (chain == null) {
      // With no chain the scope is only the resource itself; for example, id 7 gives {7}.
      HashSet<Long> authorizationScope = new HashSet<>();
      authorizationScope.add(authorizedResourceId);
      return authorizationScope;
    }
    return chain.getAuthorizationScope(authorizedResourceId);
  }

  /**
   * Returns the subset of actions the resource may perform on the target. The superuser gets all
   * requested actions, and a null id or a null chain gets the deny result.
   */
  public final Set<String> getPermittedActions(final Set<String> actions,
      final Long targetResourceId) {
    ValidationUtil.isNotNull(actions, "actions cannot be null");
    Long authorizedResourceId = getAuthorizedResourceId();
    if (authorizedResourceId == null) {
      return denyAllActions();
    }
    if (isAuthorizedResourceSuperuser(authorizedResourceId)) {
      return allowAllActions(actions);
    }
    PermissionCheckerChain chain =
        createPermissionCheckerChain(getPermissionCheckers().values());
    if (chain == null) {
      return denyAllActions();
    }
    return chain.getPermittedActions(authorizedResourceId, actions, targetResourceId);
  }

  /**
   * Builds a map from each target id to its permitted actions. Targets are validated before
   * actions, so a call where both are null fails on targets.
   */
  public final Map<Long, Set<String>> getPermittedActionsForTargets(final Set<String> actions,
      final Set<Long> targetResourceIds) {
    ValidationUtil.isNotNull(targetResourceIds, "targetResourceIds cannot be null");
    ValidationUtil.isNotNull(actions, "actions cannot be null");
    Long authorizedResourceId = getAuthorizedResourceId();
    if (authorizedResourceId == null) {
      return denyAllActionsForTargets(targetResourceIds);
    }
    if (isAuthorizedResourceSuperuser(authorizedResourceId)) {
      return allowAllActionsForTargets(targetResourceIds, actions);
    }
    PermissionCheckerChain chain =
        createPermissionCheckerChain(getPermissionCheckers().values());
    if (chain == null) {
      return denyAllActionsForTargets(targetResourceIds);
    }
    return chain.getPermittedActionsForTargets(authorizedResourceId, actions, targetResourceIds);
  }

  /**
   * The superuser gets true for any non-null action without the target being looked at, so even a
   * null target passes.
   */
  public final boolean hasPermission(final String action, final Long targetResourceId) {
    ValidationUtil.isNotNull(action,
        "action cannot be null");

    Long authorizedResourceId = getAuthorizedResourceId();
    if (authorizedResourceId == null) {
      return false;
    } else if (isAuthorizedResourceSuperuser(authorizedResourceId)) {
      return true;
    }

    PermissionCheckerChain chain =
        createPermissionCheckerChain(getPermissionCheckers().values());
    if (chain == null) {
      return false;
    }
    return chain.hasPermission(authorizedResourceId, action, targetResourceId);
  }

  /**
   * Answers for a whole set of actions on one target. The chain decides how the individual results
   * combine.
   */
  public final boolean hasPermissionForActions(final Set<String> actions,
      final Long targetResourceId) {
    ValidationUtil.isNotNull(actions, "actions cannot be null");
    Long authorizedResourceId = getAuthorizedResourceId();
    if (authorizedResourceId == null) {
      return false;
    } else if (isAuthorizedResourceSuperuser(authorizedResourceId)) {
      return true;
    }

    PermissionCheckerChain chain =
        createPermissionCheckerChain(getPermissionCheckers().values());
    if (chain == null) {
      return false;
    }
    return chain.hasPermissionForActions(authorizedResourceId, actions, targetResourceId);
  }

  /**
   * Combines a set of actions with a set of targets into one answer. Both sets are validated
   * before any lookup.
   */
  public final boolean hasPermissionForActionsAndTargets(final Set<String> actions,
      final Set<Long> targetResourceIds) {
    ValidationUtil.isNotNull(actions, "actions cannot be null");
    ValidationUtil.isNotNull(targetResourceIds, "targetResourceIds cannot be null");
    Long authorizedResourceId = getAuthorizedResourceId();
    if (authorizedResourceId == null) {
      return false;
    } else if (isAuthorizedResourceSuperuser(authorizedResourceId)) {
      return true;
    }

    PermissionCheckerChain chain =
        createPermissionCheckerChain(getPermissionCheckers().values());
    if (chain == null) {
      return false;
    }
    return chain.hasPermissionForActionsAndTargets(authorizedResourceId,
        actions, targetResourceIds);
  }

  /**
   * Compares the caller's id against the cached superuser id. A null cached id matches no
   * resource, and the argument must be non-null.
   */
  private boolean isAuthorizedResourceSuperuser(final Long authorizedResourceId) {
    Long superUserResourceId =
        AuthenticatedResourceTypeCache.getSuperUserResourceId();
    return authorizedResourceId.equals(superUserResourceId);
  }

}
