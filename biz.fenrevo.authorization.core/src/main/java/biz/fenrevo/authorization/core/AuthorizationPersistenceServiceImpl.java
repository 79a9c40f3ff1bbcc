/*
 * Stores and queries authorization data through a JPA EntityManager: action mappings, permissions
 * linking an authorized resource to a target resource, parent/child permission inheritance links,
 * and named roles. The create methods check their arguments with ValidationUtil, persist a new
 * entity and, except for roles, flush at once so database errors are raised inside the call.
 * Lookups use the Criteria API with typed metamodel paths. findPermissions and hasPermission apply
 * the same three IN filters: the first groups matches into a target-to-actions map through
 * processResultList, the second only counts them. setEm must be called before any method that
 * touches the database.
 */
package biz.fenrevo.authorization.core;

import biz.fenrevo.authorization.api.AuthorizationServiceException;
import biz.fenrevo.authorization.core.api.AuthorizationPersistenceService;
import biz.fenrevo.authorization.entity.ActionMappingEntity;
import biz.fenrevo.authorization.entity.PermissionEntity;
import biz.fenrevo.authorization.entity.PermissionEntity_;
import biz.fenrevo.authorization.entity.PermissionInheritanceEntity;
import biz.fenrevo.authorization.entity.PermissionInheritanceEntity_;
import biz.fenrevo.authorization.entity.RoleEntity;
import biz.fenrevo.authorization.entity.RoleEntity_;
import biz.fenrevo.resource.entity.ResourceEntity;
import biz.fenrevo.resource.entity.ResourceEntity_;
import biz.fenrevo.resource.entity.ResourceTypeEntity;
import biz.fenrevo.util.lang.validation.ValidationUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;
import javax.persistence.Tuple;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.ParameterExpression;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * Service which provides database access for the authorization service.
 */
public class AuthorizationPersistenceServiceImpl implements AuthorizationPersistenceService {

    /**
     * Alias given to the action column in findPermissions; processResultList reads the tuple back
     * by this same name, so the two must stay equal.
     */
    private static final String ACTION = "ACTION";

    /**
     * Alias for the target resource id column, shared by findPermissions and processResultList in
     * the same way as ACTION.
     */
    private static final String TARGET_RESOURCE_ID = "TARGET_RESOURCE_ID";

    /**
     * Stays null until setEm is called, so any method that gets past its argument checks fails
     * before then.
     */
    private EntityManager em;

    @Override
    public ActionMappingEntity createActionMapping(final ResourceTypeEntity authorizedResourceTypeEntity,
            final String action, final ResourceTypeEntity targetResourceTypeEntity)
            throws AuthorizationServiceException {
        ValidationUtil.isNotNull(authorizedResourceTypeEntity,
                "authorizedResourceTypeEntity cannot be null");

        ValidationUtil.isNotNull(action, "action cannot be null");

        ValidationUtil.isNotNull(targetResourceTypeEntity,
                "targetResourceTypeEntity cannot be null");

        ActionMappingEntity actionMappingEntity = new ActionMappingEntity(
                authorizedResourceTypeEntity,
                action, targetResourceTypeEntity);
        // The flush is inside the try so that constraint violations raised while writing are also
        // wrapped in AuthorizationServiceException. Without it they could surface only at commit,
        // outside this catch.
        try {
            em.persist(actionMappingEntity);
            em.flush();
            return actionMappingEntity;
        } catch (PersistenceException e) {
            throw new AuthorizationServiceException(e);
        }

    }

    @Override
    public PermissionEntity createPermissionEntity(final ResourceEntity authorizedResourceEntity,
            final String actionId, final ResourceEntity targetResourceEntity) {

        ValidationUtil.isNotNull(actionId, "actionId cannot be null");

        ValidationUtil.isNotNull(authorizedResourceEntity,
                "authorizedResourceEntity cannot be null");

        ValidationUtil.isNotNull(targetResourceEntity, "targetResourceEntity cannot be null");

        PermissionEntity permissionEntity = new PermissionEntity(
                authorizedResourceEntity,
                actionId, targetResourceEntity);
        // Unlike createActionMapping, a PersistenceException from persist or flush propagates here
        // unwrapped.
        em.persist(permissionEntity);
        em.flush();
        return permissionEntity;
    }

    @Override
    public PermissionInheritanceEntity createPermissionInheritance(final ResourceEntity parentResourceEntity,
            final ResourceEntity childResourceEntity) {

        ValidationUtil.isNotNull(parentResourceEntity, "parentResourceEntity cannot be null");

        ValidationUtil.isNotNull(childResourceEntity, "childResourceEntity cannot be null");

        PermissionInheritanceEntity permissionInheritanceEntity = new PermissionInheritanceEntity(parentResourceEntity,
                childResourceEntity);
        em.persist(permissionInheritanceEntity);
        em.flush();
        return permissionInheritanceEntity;
    }

    @Override
    public RoleEntity createRoleEntity(final ResourceEntity resourceEntity, final String roleName) {

        ValidationUtil.isNotNull(resourceEntity, "resource cannot be null");

        ValidationUtil.isNotNull(roleName, "roleName cannot be null");

        RoleEntity roleEntity = new RoleEntity(resourceEntity, roleName);
        // No flush follows, so a constraint failure for this role may only appear at a later flush
        // or commit.
        em.persist(roleEntity);
        return roleEntity;
    }

    @Override
    public void deleteActionMapping(final Long mappingId) throws AuthorizationServiceException {

        ValidationUtil.isNotNull(mappingId, "mappingId cannot be null");

        // find returns null when no row has this id, which leads to the exception below instead of
        // a silent no-op.
        ActionMappingEntity actionMappingEntity = em.find(ActionMappingEntity.class, mappingId);
        if (actionMappingEntity != null) {
            // The removal is not flushed, so the row leaves the database at the next flush or
            // commit.
            em.remove(actionMappingEntity);
        } else {
            throw new AuthorizationServiceException("\u00e7annot find actionIdMapping with id ["
                    + mappingId + "]");
        }
    }

    @Override
    public Set<Long> findParentResourceIds(final Long childResourceId) {

        ValidationUtil.isNotNull(childResourceId, "childResourceId cannot be null");

        // Selects the parent ids of inheritance rows whose child is the given resource. Only
        // direct parents are returned, one level up with no recursion. The result is an empty set
        // when nothing matches.
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Long> criteriaQuery = cb.createQuery(Long.class);
        Root<PermissionInheritanceEntity> permissionInheritanceEntity = criteriaQuery
                .from(PermissionInheritanceEntity.class);
        Path<Long> parentResourceIdPath = permissionInheritanceEntity.get(
                PermissionInheritanceEntity_.parentResource).get(ResourceEntity_.resourceId);
        Path<Long> childResourceIdPath = permissionInheritanceEntity.get(
                PermissionInheritanceEntity_.childResource).get(ResourceEntity_.resourceId);

        criteriaQuery.select(parentResourceIdPath);

        criteriaQuery.where(cb.equal(childResourceIdPath, childResourceId));

        List<Long> resultList = em.createQuery(criteriaQuery).getResultList();
        // The HashSet collapses duplicates if several inheritance rows link the same child and
        // parent.
        return new HashSet<>(resultList);
    }

    @Override
    public Map<Long, Set<String>> findPermissions(final Set<Long> authorizationScope,
            final Set<String> actions,
            final Set<Long> targetResourceIds) {

        ValidationUtil.isNotEmpty(authorizationScope, "authorizationScope cannot be null or empty");

        ValidationUtil.isNotEmpty(actions, "actions cannot be null or empty");

        ValidationUtil.isNotEmpty(targetResourceIds, "targetResourceIds cannot be null or empty");

        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Tuple> cq = cb.createTupleQuery();
        Root<PermissionEntity> permissionEntity = cq.from(PermissionEntity.class);

        Path<Long> resourceIdPath = permissionEntity.get(PermissionEntity_.authorizedResource).
                get(ResourceEntity_.resourceId);
        Path<String> actionPath = permissionEntity.get(PermissionEntity_.action);
        Path<Long> targetResourceIdPath = permissionEntity.get(PermissionEntity_.targetResource).
                get(ResourceEntity_.resourceId);

        // distinct(true) removes repeated (target, action) pairs that arise when several resources
        // in the scope grant the same action. For example, with scope {1, 2}, actions {read} and
        // targets {10}, rows (1, read, 10) and (2, read, 10) yield a single tuple (10, read).
        cq.multiselect(targetResourceIdPath.alias(TARGET_RESOURCE_ID), actionPath.alias(ACTION))
                .distinct(true);

        // conjunction() is an always-true starting predicate, so each IN filter below can be
        // AND-ed onto it uniformly. Together the filters require all three conditions to match.
        Predicate predicate = cb.conjunction();

        predicate = cb.and(predicate, resourceIdPath.in(authorizationScope));
        predicate = cb.and(predicate, actionPath.in(actions));
        predicate = cb.and(predicate, targetResourceIdPath.in(targetResourceIds));

        cq.where(predicate);

        cq.orderBy(cb.asc(targetResourceIdPath), cb.asc(actionPath));

        List<Tuple> resultList = em.createQuery(cq).getResultList();

        // Targets with no permitted action get no key in the returned map, and no match at all
        // gives an empty map.
        return processResultList(resultList);
    }

    @Override
    public List<RoleEntity> findRolesByName(final String rolePrefix) {
        // rolePrefix is not checked for null; a null value fails at the replace calls below.
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<RoleEntity> cq = cb.createQuery(RoleEntity.class);
        Root<RoleEntity> root = cq.from(RoleEntity.class);

        Predicate predicate = cb.conjunction();
        // The prefix is bound as a parameter, not concatenated into the query text, and the
        // backslash passed to like is declared as the escape character.
        ParameterExpression<String> roleNameParameter = cb.parameter(String.class);
        predicate = cb.and(predicate, cb.like(root.get(RoleEntity_.roleName), roleNameParameter,
                '\\'));

        cq.where(predicate);

        // Backslashes are escaped first so that the backslashes added for "_" and "%" are not
        // doubled afterwards. For example, "a_b" becomes "a\_b%".
        TypedQuery<RoleEntity> typedQuery = em.createQuery(cq);
        // Prefix match: "%" is appended, so an empty prefix matches every role name. The prefix's
        // own "_" and "%" are escaped, so they match only themselves.
        typedQuery.setParameter(roleNameParameter, rolePrefix.replace("\\", "\\\\")
                .replace("_", "\\_").replace("%", "\\%") + "%");

        return typedQuery.getResultList();
    }

    @Override
    public RoleEntity getRoleByName(final String roleName) {
        ValidationUtil.isNotNull(roleName, "roleName cannot be null");

        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<RoleEntity> cq = cb.createQuery(RoleEntity.class);
        Root<RoleEntity> root = cq.from(RoleEntity.class);

        Predicate predicate = cb.conjunction();
        ParameterExpression<String> roleNameParameter = cb.parameter(String.class);
        // This is an exact equality match, unlike the LIKE prefix match in findRolesByName.
        predicate = cb.and(predicate, cb.equal(root.get(RoleEntity_.roleName), roleNameParameter));

        cq.where(predicate);

        TypedQuery<RoleEntity> typedQuery = em.createQuery(cq);

        typedQuery.setParameter(roleNameParameter, roleName);

        List<RoleEntity> list = typedQuery.getResultList();

        // Returns null when no role has this name. If several share it, the first is returned; the
        // query has no orderBy, so which one is first is up to the database.
        return (list == null || list.size() == 0) ? null : list.get(0);
    }

    @Override
    public boolean hasPermission(final Set<Long> authorizationScope,
            final Set<String> actions, final Set<Long> targetResourceIds) {

        ValidationUtil.isNotEmpty(authorizationScope, "authorizationScope cannot be null or empty");

        ValidationUtil.isNotEmpty(actions, "actions cannot be null or empty");

        ValidationUtil.isNotEmpty(targetResourceIds, "targetResourceIds cannot be null or empty");

        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Long> criteriaQuery = cb.createQuery(Long.class);
        Root<PermissionEntity> permissionEntity = criteriaQuery.from(PermissionEntity.class);

        Path<Long> authorizedResourceId = permissionEntity
                .get(PermissionEntity_.authorizedResource)
                .get(ResourceEntity_.resourceId);
        Path<String> action = permissionEntity.get(PermissionEntity_.action);
        Path<Long> targetResourceId = permissionEntity
                .get(PermissionEntity_.targetResource)
                .get(ResourceEntity_.resourceId);

        Predicate predicate = cb.conjunction();

        predicate = cb.and(predicate, authorizedResourceId.in(authorizationScope));
        predicate = cb.and(predicate, action.in(actions));
        predicate = cb.and(predicate, targetResourceId.in(targetResourceIds));

        // Counts permission rows matching all three filters, so the query yields a single row. For
        // example, one matching grant gives a count of 1, and the method returns true.
        criteriaQuery.select(cb.count(permissionEntity.get(PermissionEntity_.permissionId))).where(
                predicate);

        List<Long> resultList = em.createQuery(criteriaQuery).getResultList();

        // Guards against an empty or null result even though a count query normally returns
        // exactly one row.
        if ((resultList == null) || resultList.isEmpty()) {
            return false;
        }

        Long result = resultList.get(0);
        // Any count above zero means at least one authorized resource in the scope holds one of
        // the actions on one of the targets.
        return (result != null) && (result != 0);
    }

    /**
     * Converts the resultList to a Map where the key is the id of the target resource and the value
     * is a Set of the allowed actions.
     *
     * @param resultList
     *            The list of tuples. Every tuple contains the id of the target resource and one of
     *            the action related to that target resource.
     * @return The Map where the key is the id of the target resource and the value is a Set of the
     *         allowed actions.
     */
    private Map<Long, Set<String>> processResultList(final List<Tuple> resultList) {

        // Groups the flat (target, action) tuples by target id. For example, tuples (10, read),
        // (10, write) and (11, read) become {10: {read, write}, 11: {read}}.
        Map<Long, Set<String>> convertedResultList = new HashMap<Long, Set<String>>();

        for (Tuple tuple : resultList) {
            String actionId = tuple.get(ACTION, String.class);
            Long targetResourceId = tuple.get(TARGET_RESOURCE_ID, Long.class);

            Set<String> permittedActionIds = null;

            // The first tuple for a target creates its set and stores it in the map. Later tuples
            // for that target add to the same set instance.
            if (convertedResultList.containsKey(targetResourceId)) {
                permittedActionIds = convertedResultList.get(targetResourceId);
            } else {
                permittedActionIds = new HashSet<String>();
                convertedResultList.put(targetResourceId, permittedActionIds);
            }

            permittedActionIds.add(actionId);
        }

        return convertedResultList;

    }

    /** {@link EntityManager} setter method. */
    public void setEm(final EntityManager em) {
        // Must be called before any query or persist, since every database access goes through
        // this field.
        this.em = em;
    }

}
