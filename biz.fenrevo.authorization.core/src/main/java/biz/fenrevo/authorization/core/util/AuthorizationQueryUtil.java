package biz.fenrevo.authorization.core.util;

import biz.fenrevo.authorization.api.context.AuthorizationContext;
import biz.fenrevo.authorization.entity.PermissionEntity;
import biz.fenrevo.authorization.entity.PermissionEntity_;
import biz.fenrevo.resource.entity.ResourceEntity_;
import biz.fenrevo.util.lang.validation.ValidationUtil;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

/**
 * Util predicates used for permission filtering of entities.
 */
public final class AuthorizationQueryUtil {

  /**
   * Long constant, so greaterThan compares the Long count subquery with a Long value.
   */
  private static final Long ZERO = 0L;

  /**
   * Wraps one action in a set so the single-action overloads share the set-based query. A null
   * action is rejected here.
   */
  private static Set<String> createActions(final String action) {
    ValidationUtil.isNotNull(action, "action cannot be null");
    Set<String> actions = new HashSet<>();
    actions.add(action);
    return actions;
  }

  /**
   * Util predicate used for permission filtering of entities when resources with permissions on the
   * target resource can use the selected entities.
   *
   * @param cb
   *          the criteria builder
   * @param cq
   *          the criteria query
   * @param authorizationScope
   *          the authorization scope for the actual resource.
   * @param actions
   *          the actions that will be checked for the target entities.
   * @param targetResourceId
   *          the path for the targetResourceId field
   * @return the predicate
   */
  public static Predicate hasPermission(final CriteriaBuilder cb, final CriteriaQuery<?> cq,
      final Set<Long> authorizationScope, final Set<String> actions, final Path<Long> targetResourceId) {
    // Empty sets are rejected instead of building an IN with no values. The overloads without a
    // scope take it from the current context, which is empty for a caller without a resource id,
    // so those callers are rejected here.
    ValidationUtil.isNotEmpty(authorizationScope, "authorizationScope cannot be null or empty");
    ValidationUtil.isNotEmpty(actions, "actions cannot be null or empty");
    // Correlated subquery: targetResourceId is a path of the outer query, so permissions are
    // counted for each outer row.
    Subquery<Long> countOfPermission = cq.subquery(Long.class);
    Root<PermissionEntity> permission = countOfPermission.from(PermissionEntity.class);

    Predicate authorizedResourcePred = permission.get(PermissionEntity_.authorizedResource)
        .get(ResourceEntity_.resourceId).in(authorizationScope);
    Predicate actionPred = permission.get(PermissionEntity_.action).in(actions);
    // Example: with scope {5, 7} and actions {"read"}, a row whose target is 12 passes if a
    // permission exists from resource 7 for "read" on 12.
    Predicate targetResourcPred = cb.equal(
        permission.get(PermissionEntity_.targetResource).get(ResourceEntity_.resourceId),
        targetResourceId);
    countOfPermission
        .select(cb.count(permission.get(PermissionEntity_.permissionId)));
    // The three predicates are ANDed, so a permission counts only if resource, action and target
    // all match.
    countOfPermission
        .where(authorizedResourcePred, actionPred, targetResourcPred);
    // A count above zero means at least one matching permission, so duplicate permissions do not
    // change the result.
    return cb
        .greaterThan(countOfPermission, ZERO);
  }

  /**
   * Util predicate used for permission filtering of entities when resources with permissions on the
   * target resource can use the selected entities.
   *
   * @param cb
   *          the criteria builder
   * @param cq
   *          the criteria query
   * @param authorizationScope
   *          the authorization scope for the actual resource.
   * @param action
   *          the action that will be checked for the target entities.
   * @param targetResourceId
   *          the path for the targetResourceId field
   * @return the predicate
   */
  public static Predicate hasPermission(final CriteriaBuilder cb, final CriteriaQuery<?> cq,
      final Set<Long> authorizationScope, final String action, final Path<Long> targetResourceId) {
    Set<String> actions = createActions(action);
    return hasPermission(cb, cq, authorizationScope, actions, targetResourceId);
  }

  /**
   * Util predicate used for permission filtering of entities when resources with permissions on the
   * target resource can use the selected entities.
   *
   * @param cb
   *          the criteria builder
   * @param cq
   *          the criteria query
   * @param actions
   *          the actions that will be checked for the target entities.
   * @param targetResourceId
   *          the path for the targetResourceId field
   * @return the predicate
   */
  public static Predicate hasPermission(final CriteriaBuilder cb, final CriteriaQuery<?> cq,
      final Set<String> actions, final Path<Long> targetResourceId) {
    // For a superuser getAuthorizationScope throws, so these overloads cannot be used by a
    // superuser.
    Set<Long> authorizationScope = AuthorizationContext.getCurrentInstance().getAuthorizationScope();
    return hasPermission(cb, cq, authorizationScope, actions, targetResourceId);
  }

  /**
   * Util predicate used for permission filtering of entities when resources with permissions on the
   * target resource can use the selected entities.
   *
   * @param cb
   *          the criteria builder
   * @param cq
   *          the criteria query
   * @param action
   *          the action that will be checked for the target entities.
   * @param targetResourceId
   *          the path for the targetResourceId field
   * @return the predicate
   */
  public static Predicate hasPermission(final CriteriaBuilder cb, final CriteriaQuery<?> cq,
      final String action, final Path<Long> targetResourceId) {
    Set<String> actions = createActions(action);
    return hasPermission(cb, cq, actions, targetResourceId);
  }

  /**
   * Default constructor.
   */
  private AuthorizationQueryUtil() {
  }

}
