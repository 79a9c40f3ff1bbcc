package biz.fenrevo.authorization.api;

import java.util.Map;
import java.util.Set;

/**
 * Hands a check on to the next {@link PermissionChecker}.
 */
public interface PermissionCheckerChain {

  /**
   * The resource and every resource it inherits permissions from.
   *
   * @param resourceId
   *          the resource.
   * @return the scope.
   */
  Set<Long> getAuthorizationScope(Long resourceId);

  /**
   * The actions of the set that the resource may do on the target.
   *
   * @param authorizedResourceId
   *          the resource.
   * @param actionIds
   *          the actions.
   * @param targetResourceId
   *          the target.
   * @return the permitted actions.
   */
  Set<String> getPermittedActions(Long authorizedResourceId, Set<String> actionIds,
      Long targetResourceId);

  /**
   * The actions of the set that the resource may do, by target.
   *
   * @param authorizedResourceId
   *          the resource.
   * @param actionIds
   *          the actions.
   * @param targetResourceIds
   *          the targets.
   * @return the permitted actions of each target that has any.
   */
  Map<Long, Set<String>> getPermittedActionsForTargets(Long authorizedResourceId,
      Set<String> actionIds, Set<Long> targetResourceIds);

  /**
   * May the resource do the action on the target?
   *
   * @param authorizedResourceId
   *          the resource.
   * @param actionId
   *          the action.
   * @param targetResourceId
   *          the target.
   * @return the answer.
   */
  boolean hasPermission(Long authorizedResourceId, String actionId, Long targetResourceId);

  /**
   * May the resource do any of the actions on the target?
   *
   * @param authorizedResourceId
   *          the resource.
   * @param actions
   *          the actions.
   * @param targetResourceId
   *          the target.
   * @return the answer.
   */
  boolean hasPermissionForActions(Long authorizedResourceId, Set<String> actions,
      Long targetResourceId);

  /**
   * May the resource do any of the actions on any of the targets?
   *
   * @param authorizedResourceId
   *          the resource.
   * @param actions
   *          the actions.
   * @param targetResourceIds
   *          the targets.
   * @return the answer.
   */
  boolean hasPermissionForActionsAndTargets(Long authorizedResourceId, Set<String> actions,
      Set<Long> targetResourceIds);
}
