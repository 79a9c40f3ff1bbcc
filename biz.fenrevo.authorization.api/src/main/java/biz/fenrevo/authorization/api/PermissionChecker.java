package biz.fenrevo.authorization.api;

import java.util.Map;
import java.util.Set;

/**
 * Answers permission checks; a checker may hand a check on to the chain.
 */
public interface PermissionChecker {

  /**
   * The resource and every resource it inherits permissions from.
   *
   * @param resourceId
   *          the resource.
   * @param chain
   *          the rest of the chain.
   * @return the scope.
   */
  Set<Long> getAuthorizationScope(Long resourceId,
      PermissionCheckerChain chain);

  /**
   * The actions of the set that the resource may do on the target.
   *
   * @param authorizedResourceId
   *          the resource.
   * @param actionIds
   *          the actions.
   * @param targetResourceId
   *          the target.
   * @param chain
   *          the rest of the chain.
   * @return the permitted actions.
   */
  Set<String> getPermittedActions(Long authorizedResourceId, Set<String> actionIds,
      Long targetResourceId,
      PermissionCheckerChain chain);

  /**
   * The actions of the set that the resource may do, by target.
   *
   * @param authorizedResourceId
   *          the resource.
   * @param actionIds
   *          the actions.
   * @param targetResourceIds
   *          the targets.
   * @param chain
   *          the rest of the chain.
   * @return the permitted actions of each target that has any.
   */
  Map<Long, Set<String>> getPermittedActionsForTargets(Long authorizedResourceId,
      Set<String> actionIds, Set<Long> targetResourceIds,
      PermissionCheckerChain chain);

  /**
   * May the resource do the action on the target?
   *
   * @param authorizedResourceId
   *          the resource.
   * @param actionId
   *          the action.
   * @param targetResourceId
   *          the target.
   * @param chain
   *          the rest of the chain.
   * @return the answer.
   */
  boolean hasPermission(Long authorizedResourceId, String actionId, Long targetResourceId,
      PermissionCheckerChain chain);

  /**
   * May the resource do any of the actions on the target?
   *
   * @param authorizedResourceId
   *          the resource.
   * @param actions
   *          the actions.
   * @param targetResourceId
   *          the target.
   * @param chain
   *          the rest of the chain.
   * @return the answer.
   */
  boolean hasPermissionForActions(Long authorizedResourceId, Set<String> actions,
      Long targetResourceId,
      PermissionCheckerChain chain);

  /**
   * May the resource do any of the actions on any of the targets?
   *
   * @param authorizedResourceId
   *          the resource.
   * @param actions
   *          the actions.
   * @param targetResourceIds
   *          the targets.
   * @param chain
   *          the rest of the chain.
   * @return the answer.
   */
  boolean hasPermissionForActionsAndTargets(Long authorizedResourceId, Set<String> actions,
      Set<Long> targetResourceIds,
      PermissionCheckerChain chain);
}
