package biz.fenrevo.authorization.faces.components;

import biz.fenrevo.authorization.api.context.AuthorizationContext;
import biz.fenrevo.authorization.faces.api.ResourceResolver;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.faces.component.UINamingContainer;

/**
 * Exposes hasPermission for a set of actions against one or more resolved targets.
 */
public class PermissionCheckerComponent extends UINamingContainer {

  enum PropertyKeys {
    action, resolver, target;
  }

  /**
   * Sentinel ID used when the target cannot be resolved, so the check denies every action.
   */
  private static final Long INVALID_RESOURCE_ID = -1L;

  /**
   * One shared instance is returned for every unresolved target.
   */
  private static final HashSet<Long> INVALID_SET = new HashSet<>();

  static {
    INVALID_SET.add(INVALID_RESOURCE_ID);
  }

  private static final String ARRAY_SEPARATOR = ",";

  private static final Logger LOGGER = Logger
      .getLogger(PermissionCheckerComponent.class.getName());

  /**
   * The action stays null until set; getHasPermission then throws NullPointerException when
   * splitting it.
   */
  public PermissionCheckerComponent() {
    // Setting default values for properties
    setAction(null);
    setTarget(null);
    setResolver(null);
  }

  private String getAction() {
    return (String) getStateHelper().eval(PropertyKeys.action);
  }

  private Set<String> getActions() {
    // Parts are not trimmed: "VIEW, EDIT" yields "VIEW" and " EDIT". Duplicates collapse; trailing
    // empty parts are dropped, so "VIEW," gives {"VIEW"}.
    String[] splittedAction = getAction().split(ARRAY_SEPARATOR);
    Set<String> actions = new HashSet<>();
    for (String action : splittedAction) {
      actions.add(action);
    }
    return actions;
  }

  public boolean getHasPermission() {
    AuthorizationContext authorizationContext = AuthorizationContext
        .getCurrentInstance();
    Set<String> actions = getActions();
    Set<Long> targetResourceIds = getTargetResourceIds();
    return authorizationContext
        .hasPermissionForActionsAndTargets(actions, targetResourceIds);
  }

  private Object getResolver() {
    return getStateHelper().eval(PropertyKeys.resolver);
  }

  private Object getTarget() {
    // Returns null when neither a local value nor a binding exists.
    return getStateHelper().eval(PropertyKeys.target, null);
  }

  /**
   * Resolve resolver from actually set resolver.
   * 
   * @return The resolver to resolve the actually set target
   */
  private ResourceResolver getTargetResolver() {
    Object resolver = getResolver();
    // A resolver of any other type is logged and treated as absent.
    if (resolver == null) { // null resolver resolution
      return null;
    } else if (resolver instanceof ResourceResolver) { // ResouceResolver direct set
      return (ResourceResolver) resolver;
    } else {
      LOGGER.warning("not supported resolver [" + resolver + "] of type ["
          + resolver.getClass() + "]");
      return null;
    }
  }

  private Set<Long> getTargetResourceIds() {
    Object target = getTarget();
    // We don't know anything about the target set its resource ID to "invalid" to get permission
    // denied for all actions
    if (target == null) {
      LOGGER.warning("target cannot be null");
      return INVALID_SET;
    } else if (target instanceof Long) { // if already provide that just to get it
      Long targetLong = (Long) target;
      HashSet<Long> targetResourceIds = new HashSet<>();
      targetResourceIds.add(targetLong);
      return targetResourceIds;
    } else if (target instanceof Set) { // the set is used as is, its elements are not checked,
                                        // it is the programmer's responsibility
      return (Set<Long>) target;
    } else { // resolve target resource id
      // The resolver is consulted only for targets that are neither null, Long nor Set.
      ResourceResolver resourceResolver = getTargetResolver();
      if (resourceResolver == null) { // no resolver based on target type set to an "invalid"
                                      // one
        LOGGER.warning("target [" + target + "] of type [" + target.getClass()
            + "] not supported without resolver");
        return INVALID_SET;
      } else { // resolving resource IDs with complex resolver based on target type
        // The resolver's result is passed on unchanged.
        return resourceResolver.getResourceIds(target);
      }
    }
  }

  /**
   * Setter for actions as comma separated list (CSL) or one action ID to get permission for the
   * given target(s).
   * 
   * @param action
   *          Action or comma separated list of actions.
   */
  public void setAction(final String action) {
    getStateHelper().put(PropertyKeys.action, action);
  }

  /**
   * Setter for the Resource ID resolver {@link ResourceResolver} to get the target IDs. If not set
   * then only ID resolution works as a resolver (Long resolution).
   * 
   * @param resolver
   *          Resolver for the particularized target.
   */
  public void setResolver(final Object resolver) {
    getStateHelper().put(PropertyKeys.resolver, resolver);
  }

  /**
   * Setter for actual target(s).
   * 
   * @param target
   *          Object to which the permission should be checked.
   * @see ResourceResolver
   */
  public void setTarget(final Object target) {
    getStateHelper().put(PropertyKeys.target, target);
  }

}
