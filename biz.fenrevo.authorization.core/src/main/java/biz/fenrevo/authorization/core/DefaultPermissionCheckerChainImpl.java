/*
 * Passes a permission query through an ordered series of PermissionChecker instances, with a
 * required default checker answering at the end. Each public method takes the next checker from
 * one shared iterator and passes this chain along with the call, so a checker can call the chain
 * again to defer to the checkers after it. Because the iterator is only ever advanced, a chain
 * instance works through its checkers once; after that, or when no checkers were given, every call
 * goes to the default. For example, with checkers A and B, the first call reaches A, A's call back
 * into the chain reaches B, and B's reaches the default.
 */
package biz.fenrevo.authorization.core;

import biz.fenrevo.authorization.api.PermissionChecker;
import biz.fenrevo.authorization.api.PermissionCheckerChain;
import biz.fenrevo.util.lang.validation.ValidationUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Default PermissionCheckerChain implementation.
 */
public class DefaultPermissionCheckerChainImpl implements PermissionCheckerChain {

  /**
   * Kept as an iterator instead of a collection so the position is shared by every method; a
   * checker that defers to the chain resumes after itself, even if it calls a different method.
   */
  private final Iterator<PermissionChecker> permissionCheckerIterator;

  private final PermissionChecker defaultPermissionChecker;

  /**
   * A null or empty collection is stored as a null iterator, which sends every call straight to
   * the default checker.
   */
  public DefaultPermissionCheckerChainImpl(final PermissionChecker defaultPermissionChecker,
      final Collection<PermissionChecker> permissionCheckers) {
    ValidationUtil.isNotNull(defaultPermissionChecker, "defaultPermissionChecker cannot be null");
    this.defaultPermissionChecker = defaultPermissionChecker;
    if (permissionCheckers != null && !permissionCheckers.isEmpty()) {
      this.permissionCheckerIterator = permissionCheckers.iterator();
    } else {
      this.permissionCheckerIterator = null;
    }
  }

  @Override
  public Set<Long> getAuthorizationScope(final Long resourceId) {
    return nextPermissionChecker().getAuthorizationScope(resourceId, this);
  }

  @Override
  public Set<String> getPermittedActions(final Long authorizedResourceId,
      final Set<String> actionIds,
      final Long targetResourceId) {
    return nextPermissionChecker().getPermittedActions(authorizedResourceId, actionIds,
        targetResourceId, this);
  }

  @Override
  public Map<Long, Set<String>> getPermittedActionsForTargets(final Long authorizedResourceId,
      final Set<String> actionIds, final Set<Long> targetResourceIds) {
    return nextPermissionChecker().getPermittedActionsForTargets(authorizedResourceId, actionIds,
        targetResourceIds, this);
  }

  @Override
  public boolean hasPermission(final Long authorizedResourceId, final String actionId,
      final Long targetResourceId) {
    return nextPermissionChecker().hasPermission(authorizedResourceId, actionId, targetResourceId,
        this);
  }

  @Override
  public boolean hasPermissionForActions(final Long authorizedResourceId, final Set<String> actions,
      final Long targetResourceId) {
    return nextPermissionChecker().hasPermissionForActions(authorizedResourceId, actions,
        targetResourceId,
        this);
  }

  @Override
  public boolean hasPermissionForActionsAndTargets(final Long authorizedResourceId,
      final Set<String> actions,
      final Set<Long> targetResourceIds) {
    return nextPermissionChecker().hasPermissionForActionsAndTargets(authorizedResourceId, actions,
        targetResourceIds, this);
  }

  /**
   * Each call uses up one checker, and once the iterator is exhausted every further call returns
   * the default.
   */
  private PermissionChecker nextPermissionChecker() {
    if (permissionCheckerIterator == null) {
      return defaultPermissionChecker;
    } else {
      if (permissionCheckerIterator.hasNext()) {
        return permissionCheckerIterator.next();
      } else {
        return defaultPermissionChecker;
      }
    }
  }
}
