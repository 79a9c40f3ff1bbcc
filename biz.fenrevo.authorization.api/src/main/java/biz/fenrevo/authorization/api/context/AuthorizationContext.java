package biz.fenrevo.authorization.api.context;

import biz.fenrevo.authorization.api.PermissionChecker;
import biz.fenrevo.authorization.api.PermissionCheckerChain;
import biz.fenrevo.resource.api.ResourceService;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The permission checks of the resource that makes the current request.
 */
public abstract class AuthorizationContext {

  private static final ThreadLocal<AuthorizationContext> CURRENT =
      new ThreadLocal<AuthorizationContext>();

  /**
   * Returns the context the filter bound for the current request.
   *
   * @return the context, or null.
   */
  public static AuthorizationContext getCurrentInstance() {
    return CURRENT.get();
  }

  /**
   * Binds the context to the current thread, or unbinds it with null.
   *
   * @param authorizationContext
   *          the context.
   */
  public static void setCurrentInstance(final AuthorizationContext authorizationContext) {
    if (authorizationContext == null) {
      CURRENT.remove();
    } else {
      CURRENT.set(authorizationContext);
    }
  }

  private final Map<String, PermissionChecker> permissionCheckers;

  /**
   * Constructor.
   *
   * @param permissionCheckers
   *          the checkers of the chain by name, in order; may be null.
   */
  protected AuthorizationContext(
      final LinkedHashMap<String, PermissionChecker> permissionCheckers) {
    this.permissionCheckers = (permissionCheckers != null) ? permissionCheckers
        : new LinkedHashMap<String, PermissionChecker>();
  }

  /**
   * Every action of the set, for the superuser.
   *
   * @param actions
   *          the actions.
   * @return a copy of the actions.
   */
  protected Set<String> allowAllActions(final Set<String> actions) {
    return new HashSet<String>(actions);
  }

  /**
   * Every action of the set on every target, for the superuser.
   *
   * @param targetResourceIds
   *          the targets.
   * @param actions
   *          the actions.
   * @return the actions by target.
   */
  protected Map<Long, Set<String>> allowAllActionsForTargets(final Set<Long> targetResourceIds,
      final Set<String> actions) {
    Map<Long, Set<String>> result = new HashMap<Long, Set<String>>();
    for (Long targetResourceId : targetResourceIds) {
      result.put(targetResourceId, new HashSet<String>(actions));
    }
    return result;
  }

  /**
   * Creates the chain of the checkers for one check.
   *
   * @param availablePermissionCheckers
   *          the checkers.
   * @return the chain, or null when there is none.
   */
  protected abstract PermissionCheckerChain createPermissionCheckerChain(
      Collection<PermissionChecker> availablePermissionCheckers);

  /**
   * No action.
   *
   * @return an empty set.
   */
  protected Set<String> denyAllActions() {
    return new HashSet<String>();
  }

  /**
   * No action on any target.
   *
   * @param targetResourceIds
   *          the targets.
   * @return an empty set of actions for each target.
   */
  protected Map<Long, Set<String>> denyAllActionsForTargets(final Set<Long> targetResourceIds) {
    return allowAllActionsForTargets(targetResourceIds, new HashSet<String>());
  }

  /**
   * The resource and every resource it inherits permissions from.
   *
   * @return the scope.
   */
  public abstract Set<Long> getAuthorizationScope();

  /**
   * The resource that makes the request.
   *
   * @return its id.
   */
  public abstract Long getAuthorizedResourceId();

  /**
   * The checkers of the chain by name.
   *
   * @return the checkers, empty when none were given.
   */
  public Map<String, PermissionChecker> getPermissionCheckers() {
    return permissionCheckers;
  }

  /**
   * The actions of the set that the resource may do on the target.
   *
   * @param actions
   *          the actions.
   * @param targetResourceId
   *          the target.
   * @return the permitted actions.
   */
  public abstract Set<String> getPermittedActions(Set<String> actions, Long targetResourceId);

  /**
   * The actions of the set that the resource may do, by target.
   *
   * @param actions
   *          the actions.
   * @param targetResourceIds
   *          the targets.
   * @return the permitted actions by target.
   */
  public abstract Map<Long, Set<String>> getPermittedActionsForTargets(Set<String> actions,
      Set<Long> targetResourceIds);

  /**
   * May the resource do the action on the target?
   *
   * @param action
   *          the action.
   * @param targetResourceId
   *          the target.
   * @return the answer.
   */
  public abstract boolean hasPermission(String action, Long targetResourceId);

  /**
   * May the resource do any of the actions on the target?
   *
   * @param actions
   *          the actions.
   * @param targetResourceId
   *          the target.
   * @return the answer.
   */
  public abstract boolean hasPermissionForActions(Set<String> actions, Long targetResourceId);

  /**
   * May the resource do any of the actions on any of the targets?
   *
   * @param actions
   *          the actions.
   * @param targetResourceIds
   *          the targets.
   * @return the answer.
   */
  public abstract boolean hasPermissionForActionsAndTargets(Set<String> actions,
      Set<Long> targetResourceIds);

  /**
   * May the resource do the action on a resource type? The target is the type's own resource.
   *
   * @param resourceTypeName
   *          the name of the type.
   * @param action
   *          the action.
   * @return the answer.
   */
  public boolean hasPermissionForType(final String resourceTypeName, final String action) {
    Long typeResourceId = ServiceLocatorUtil.getService(ResourceService.class)
        .getOrCreateResourceType(resourceTypeName).getResourceId();
    return hasPermission(action, typeResourceId);
  }
}
