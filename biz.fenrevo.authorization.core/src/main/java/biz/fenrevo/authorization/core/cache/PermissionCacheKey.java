package biz.fenrevo.authorization.core.cache;

import java.util.Objects;
import java.util.Set;

/**
 * Cache key of one permission question: the authorization scope, the actions and the targets. Two
 * keys are equal when all three are.
 */
public class PermissionCacheKey {

  private final Set<Long> authorizationScope;

  private final Set<String> actions;

  private final Set<Long> targetResourceIds;

  /**
   * Constructor.
   *
   * @param authorizationScope
   *          the scope.
   * @param actions
   *          the actions.
   * @param targetResourceIds
   *          the targets.
   */
  public PermissionCacheKey(final Set<Long> authorizationScope, final Set<String> actions,
      final Set<Long> targetResourceIds) {
    this.authorizationScope = authorizationScope;
    this.actions = actions;
    this.targetResourceIds = targetResourceIds;
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof PermissionCacheKey)) {
      return false;
    }
    PermissionCacheKey other = (PermissionCacheKey) obj;
    return Objects.equals(authorizationScope, other.authorizationScope)
        && Objects.equals(actions, other.actions)
        && Objects.equals(targetResourceIds, other.targetResourceIds);
  }

  @Override
  public int hashCode() {
    return Objects.hash(authorizationScope, actions, targetResourceIds);
  }

  /**
   * Is the resource in the scope of this key?
   *
   * @param resourceId
   *          the resource.
   * @return the answer.
   */
  public boolean isInTheAuthorizationScope(final Long resourceId) {
    return authorizationScope.contains(resourceId);
  }
}
