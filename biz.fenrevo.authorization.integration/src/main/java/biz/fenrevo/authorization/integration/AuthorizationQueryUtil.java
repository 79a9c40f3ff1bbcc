/*
 * Builds JPA Criteria predicates that are true for an outer query row when at least one
 * PermissionEntity links a resource in the authorization scope, one of the given actions and the
 * row's target resource. Every overload ends in the four-argument version taking a scope and an
 * action collection. Single-action overloads wrap the action in a one-element set first. Overloads
 * without a scope read it from the current AuthenticationContext, so they need an authenticated
 * resource on the current instance.
 */
package biz.fenrevo.authorization.integration;

import biz.fenrevo.authentication.api.context.AuthenticationContext;
import biz.fenrevo.authorization.core.api.AuthorizationCacheManager;
import biz.fenrevo.authorization.entity.PermissionEntity;
import biz.fenrevo.authorization.entity.PermissionEntity_;
import biz.fenrevo.resource.entity.ResourceEntity_;
import biz.fenrevo.util.lang.validation.ValidationUtil;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.Collection;
import java.util.HashSet;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

/**
 * A helper utility class, that makes querying the {@link PermissionEntity} easier.
 *
 */
public final class AuthorizationQueryUtil {

  /**
   * Long constant for comparing against the Long count expression the subquery selects.
   */
  private static final Long ZERO = Long.valueOf(0L);

  /**
   * Checks the action with ValidationUtil before wrapping it, so the null check happens before any
   * query is built.
   */
  private static Collection<String> createActions(final String action) {
    ValidationUtil.isNotNull(action, "action cannot be null");
    Collection<String> actions = new HashSet<String>();
    actions.add(action);
    return actions;
  }

  /**
   * Get the authorization scope of the current authenticated resource.
   *
   * @return The collection of the subject resource id, and the resource ids it is assigned to.
   */
  private static Collection<Long> getAuthorizationScope() {
    // The scope comes from the cache manager and is keyed by the authenticated resource id taken
    // below.
    AuthorizationCacheManager authorizationCacheManager =
        ServiceLocatorUtil.getService(AuthorizationCacheManager.class);

    AuthenticationContext authenticationContext = AuthenticationContext.getCurrentInstance();

    Long authorizedResourceId =
        authenticationContext.getAuthenticatedResource().getResourceId();

    return authorizationCacheManager.getAuthorizationScope(authorizedResourceId);
  }

  public static Predicate hasPermission(final CriteriaBuilder cb, final CriteriaQuery<?> criteriaQuery,
      final Collection<Long> authorizationScope, final Collection<String> actions,
      final Path<Long> targetResourceId) {

    ValidationUtil.isNotEmpty(authorizationScope, "authorizationScope cannot be null or empty");
    ValidationUtil.isNotEmpty(actions, "actions cannot be null or empty");

    // The subquery is correlated through the targetResourceId path of the outer query, so it is
    // evaluated for each outer row.
    Subquery<Long> countOfPermission = criteriaQuery.subquery(Long.class);
    Root<PermissionEntity> permission = countOfPermission.from(PermissionEntity.class);

    // Matching on the whole scope rather than one id lets permissions granted to resources the
    // subject is assigned to count as well.
    Predicate authorizedResourcePred =
        permission.get(PermissionEntity_.authorizedResource).get(ResourceEntity_.resourceId)
            .in(authorizationScope);
    Predicate actionPred = permission.get(PermissionEntity_.action).in(actions);
    Predicate targetResourcePred =
        cb.equal(permission.get(PermissionEntity_.targetResource).get(ResourceEntity_.resourceId),
            targetResourceId);

    // Counting rather than testing for a single row means several matching permissions, for
    // example one per action, still give a positive result.
    countOfPermission.select(cb.count(permission.get(PermissionEntity_.permissionId)));
    countOfPermission.where(new Predicate[] {authorizedResourcePred, actionPred,
        targetResourcePred });

    // A count of 0 yields false, so rows with no matching permission are filtered out when this
    // predicate is added to the where clause.
    return cb.greaterThan(countOfPermission, ZERO);
  }

  public static Predicate hasPermission(final CriteriaBuilder cb,
      final CriteriaQuery<?> criteriaQuery,
      final Collection<Long> authorizationScope, final String action,
      final Path<Long> targetResourceId) {
    Collection<String> actions = createActions(action);
    return hasPermission(cb, criteriaQuery, authorizationScope, actions, targetResourceId);
  }

  public static Predicate hasPermission(final CriteriaBuilder cb, final CriteriaQuery<?> criteriaQuery,
      final Collection<String> actions,
      final Path<Long> targetResourceId) {
    // Resolves the scope at predicate-building time, so the query reflects the user authenticated
    // when it is built.
    Collection<Long> authorizationScope = getAuthorizationScope();
    return hasPermission(cb, criteriaQuery, authorizationScope, actions, targetResourceId);
  }

  public static Predicate hasPermission(final CriteriaBuilder cb, final CriteriaQuery<?> criteriaQuery,
      final String action, final Path<Long> targetResourceId) {
    Collection<String> actions = createActions(action);
    return hasPermission(cb, criteriaQuery, actions, targetResourceId);
  }

  private AuthorizationQueryUtil() {

  }

}
