/*
 * Implements the authorization service on JPA, covering direct permissions, resource-to-resource
 * permission inheritance, roles, action mappings and sample names. Write methods resolve resources
 * through a ResourceCoreService looked up on each call and create rows through the
 * AuthorizationPersistenceService. Every method that grants or inherits permissions clears the
 * AuthorizationCacheManager afterwards, and the two remove methods clear it before they do
 * anything else. The find methods build Criteria queries in which each optional argument adds one
 * AND-ed condition, apply an optional Range, and wrap the result in a Page together with a total
 * count. Private transform overloads turn entities into API DTOs that carry resource ids rather
 * than entities.
 */
package biz.fenrevo.authorization.core;

import biz.fenrevo.authentication.core.util.AuthenticationQueryUtil;
import biz.fenrevo.authorization.api.AuthorizationService;
import biz.fenrevo.authorization.api.AuthorizationServiceException;
import biz.fenrevo.authorization.api.dto.ActionMapping;
import biz.fenrevo.authorization.api.dto.DisplayPermission;
import biz.fenrevo.authorization.api.dto.Permission;
import biz.fenrevo.authorization.api.dto.PermissionInheritance;
import biz.fenrevo.authorization.api.dto.Role;
import biz.fenrevo.authorization.api.dto.Sample;
import biz.fenrevo.authorization.api.param.FindPermissionsFilter;
import biz.fenrevo.authorization.api.param.FindPermissionsOrder;
import biz.fenrevo.authorization.core.api.AuthorizationCacheManager;
import biz.fenrevo.authorization.core.api.AuthorizationPersistenceService;
import biz.fenrevo.authorization.entity.ActionMappingEntity;
import biz.fenrevo.authorization.entity.ActionMappingEntity_;
import biz.fenrevo.authorization.entity.PermissionEntity;
import biz.fenrevo.authorization.entity.PermissionEntity_;
import biz.fenrevo.authorization.entity.PermissionInheritanceEntity;
import biz.fenrevo.authorization.entity.PermissionInheritanceEntity_;
import biz.fenrevo.authorization.entity.RoleEntity;
import biz.fenrevo.authorization.entity.RoleEntity_;
import biz.fenrevo.authorization.entity.SampleEntity;
import biz.fenrevo.resource.core.api.ResourceCoreService;
import biz.fenrevo.resource.entity.ResourceEntity;
import biz.fenrevo.resource.entity.ResourceEntity_;
import biz.fenrevo.resource.entity.ResourceTypeEntity;
import biz.fenrevo.resource.entity.ResourceTypeEntity_;
import biz.fenrevo.util.lang.ListUtil;
import biz.fenrevo.util.lang.jpa.JpaUtil;
import biz.fenrevo.util.lang.order.ListOrderBy;
import biz.fenrevo.util.lang.paging.Page;
import biz.fenrevo.util.lang.paging.Range;
import biz.fenrevo.util.lang.validation.ValidationUtil;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;
import javax.persistence.criteria.Subquery;

/**
 * Core implementation of the authorization service: manages permissions, permission inheritances
 * and roles.
 */
public class AuthorizationServiceImpl implements AuthorizationService {

  /**
   * Used for every Criteria query, for persisting samples and for deleting permissions and
   * inheritances; it must be set through setEm before any of those methods run.
   */
  private EntityManager em;

  /**
   * Creates permission, inheritance, role and action-mapping rows, looks up roles by name and
   * answers parent-id lookups; it must be injected before use.
   */
  private AuthorizationPersistenceService authorizationPersistenceService;

  /**
   * Cleared after each grant or inheritance change so that reads going through the cache manager
   * do not return results from before the change.
   */
  private AuthorizationCacheManager authorizationCacheManager;

  /**
   * Looks up both resources by id, stores a permission meaning "authorized resource may perform
   * action on target resource", clears the cache and returns the stored row as a DTO.
   */
  public Permission addPermission(final Long authorizedResourceId, final String action,
      final Long targetResourceId) {

    ResourceCoreService resourceCoreService = getResourceCoreService();
    ResourceEntity authorizedResourceEntity =
        resourceCoreService.getResourceEntityById(authorizedResourceId);

    ResourceEntity targetResourceEntity =
        resourceCoreService.getResourceEntityById(targetResourceId);

    PermissionEntity permissionEntity = authorizationPersistenceService.createPermissionEntity(
        authorizedResourceEntity, action, targetResourceEntity);

    // Clearing comes after the row is created, so a failed creation leaves the cache as it was.
    clearAllCache();

    return transform(permissionEntity);
  }

  public PermissionInheritance addPermissionInheritance(final Long parentResourceId,
      final Long childResourceId)
      throws AuthorizationServiceException {

    ResourceCoreService resourceCoreService = getResourceCoreService();

    ResourceEntity parentResourceEntity =
        resourceCoreService.getResourceEntityById(parentResourceId);

    ResourceEntity childResourceEntity =
        resourceCoreService.getResourceEntityById(childResourceId);

    PermissionInheritanceEntity permissionInheritanceEntity =
        authorizationPersistenceService.createPermissionInheritance(parentResourceEntity,
            childResourceEntity);

    clearAllCache();
    return transform(permissionInheritanceEntity);
  }

  /**
   * The role's own resource becomes the authorized side, so the grant belongs to the role rather
   * than to any single member.
   */
  public Permission addPermissionToRole(final String roleName, final String action,
      final Long targetResourceId) {

    RoleEntity roleEntity = authorizationPersistenceService.getRoleByName(roleName);

    // Checked before roleEntity.getResource() is called, so an unknown role name is reported by
    // name instead of failing with a NullPointerException.
    ValidationUtil.isNotNull(roleEntity, "roleEntity not found by name [" + roleName + "]");

    ResourceCoreService resourceCoreService = getResourceCoreService();

    ResourceEntity authorizedResourceEntity = roleEntity.getResource();

    ResourceEntity targetResourceEntity =
        resourceCoreService.getResourceEntityById(targetResourceId);

    PermissionEntity permissionEntity = authorizationPersistenceService.createPermissionEntity(
        authorizedResourceEntity, action, targetResourceEntity);

    clearAllCache();
    return transform(permissionEntity);
  }

  /**
   * Makes the role's resource the parent and the given resource the child of an inheritance row;
   * findRoles later finds this role again by searching on the child id.
   */
  public PermissionInheritance addResourceToRole(final String roleName, final Long resourceId)
      throws AuthorizationServiceException {
    ResourceCoreService resourceCoreService = getResourceCoreService();

    RoleEntity roleEntity = authorizationPersistenceService.getRoleByName(roleName);

    ValidationUtil.isNotNull(roleEntity, "roleEntity not found by name [" + roleName + "]");

    ResourceEntity parentResourceEntity = roleEntity.getResource();

    ResourceEntity childResourceEntity =
        resourceCoreService.getResourceEntityById(resourceId);

    PermissionInheritanceEntity permissionInheritance =
        authorizationPersistenceService.createPermissionInheritance(parentResourceEntity,
            childResourceEntity);

    clearAllCache();
    return transform(permissionInheritance);
  }

  /**
   * Links two roles by making the parent role's resource the parent of the child role's resource
   * in the same inheritance table used for resources.
   */
  public PermissionInheritance addRoleInheritance(final String parentRoleName,
      final String childRoleName) throws AuthorizationServiceException {

    RoleEntity parentRoleEntity = authorizationPersistenceService.getRoleByName(parentRoleName);

    ValidationUtil.isNotNull(parentRoleEntity, "parentRoleEntity not found by name ["
        + parentRoleName + "]");

    RoleEntity childRoleEntity = authorizationPersistenceService.getRoleByName(childRoleName);

    ValidationUtil.isNotNull(childRoleEntity, "childRoleEntity not found by name ["
        + childRoleName + "]");

    ResourceEntity parentResourceEntity = parentRoleEntity.getResource();

    ResourceEntity childResourceEntity = childRoleEntity.getResource();

    PermissionInheritanceEntity permissionInheritanceEntity =
        authorizationPersistenceService.createPermissionInheritance(parentResourceEntity,
            childResourceEntity);

    clearAllCache();
    return transform(permissionInheritanceEntity);
  }

  /**
   * Persists directly through the EntityManager instead of the persistence service and does not
   * clear the cache.
   */
  @Override
  public void addSampleName(final Long resourceId, final String displayName) {
    ResourceEntity resource = getResourceCoreService().getResourceEntityById(resourceId);
    SampleEntity sampleEntity = new SampleEntity(resource, displayName);
    em.persist(sampleEntity);
  }

  private void clearAllCache() {
    authorizationCacheManager.clearAllCache();
  }

  /**
   * The number of all elements a page is cut from. Without a range the page is the whole result;
   * with one, the query runs again without it.
   */
  private static Long countAllElements(final TypedQuery<?> typedQuery, final List<?> page,
      final Range range) {
    // Without a range the query already returned every row, so the page size is the total.
    if (range == null) {
      return (long) page.size();
    }
    // Resets the range on the same query object and runs it again; for example, a range starting
    // at 20 with 10 rows over 35 matches gives a page of 10 and a total of 35. Because the query
    // is changed in place, this has to be called after the page has been read.
    return (long) typedQuery.setFirstResult(0).setMaxResults(Integer.MAX_VALUE).getResultList()
        .size();
  }

  /**
   * Resource types are fetched or created by name, so an unknown type name produces a new type
   * instead of an error; the cache is not cleared here.
   */
  public ActionMapping createActionMapping(final String authorizedResourceTypeName,
      final String action, final String targetResourceTypeName)
      throws AuthorizationServiceException {

    ResourceCoreService resourceCoreService = getResourceCoreService();

    ResourceTypeEntity authorizedResourceTypeEntity =
        resourceCoreService.getOrCreateResourceTypeEntity(authorizedResourceTypeName);

    ResourceTypeEntity targetResourceTypeEntity =
        resourceCoreService.getOrCreateResourceTypeEntity(targetResourceTypeName);

    ActionMappingEntity actionMapping =
        authorizationPersistenceService.createActionMapping(authorizedResourceTypeEntity, action,
            targetResourceTypeEntity);

    return transform(actionMapping);
  }

  public Role createRole(final String roleName) {
    // Role names act as unique keys, so a duplicate name is rejected before any resource is
    // created.
    if (authorizationPersistenceService.getRoleByName(roleName) != null) {
      throw new IllegalArgumentException("Role already exists: " + roleName);
    }
    ResourceCoreService resourceCoreService = getResourceCoreService();
    // Each role is backed by its own resource, with RoleEntity's class name as the type name;
    // grants and inheritances then address the role through that resource's id.
    ResourceEntity roleResourceEntity = resourceCoreService.createResourceEntity(
        RoleEntity.class.getName());
    RoleEntity roleEntity =
        authorizationPersistenceService.createRoleEntity(roleResourceEntity, roleName);
    return transform(roleEntity);
  }

  /**
   * Each null argument leaves its column unfiltered, so calling it with all three names null
   * returns every mapping, paged by range.
   */
  public Page<ActionMapping> findActionIdMappings(final String authorizedResourceTypeName,
      final String action, final String targetResourceTypeName, final Range range) {
    CriteriaBuilder cb = em.getCriteriaBuilder();
    CriteriaQuery<ActionMappingEntity> criteriaQuery = cb.createQuery(ActionMappingEntity.class);
    Root<ActionMappingEntity> root = criteriaQuery.from(ActionMappingEntity.class);
    // Starts from an always-true predicate so that any combination of optional conditions can be
    // AND-ed on, including none at all.
    Predicate predicate = cb.conjunction();
    if (authorizedResourceTypeName != null) {
      predicate = cb.and(predicate, cb.equal(root.get(ActionMappingEntity_.authorizedResourceType)
          .get(ResourceTypeEntity_.name), cb.parameter(String.class, "authorizedType")));
    }
    if (action != null) {
      predicate = cb.and(predicate, cb.equal(root.get(ActionMappingEntity_.action),
          cb.parameter(String.class, "action")));
    }
    if (targetResourceTypeName != null) {
      predicate = cb.and(predicate, cb.equal(root.get(ActionMappingEntity_.targetResourceType)
          .get(ResourceTypeEntity_.name), cb.parameter(String.class, "targetType")));
    }
    criteriaQuery.where(predicate);

    TypedQuery<ActionMappingEntity> typedQuery = em.createQuery(criteriaQuery);
    // Parameters are bound under the same null checks that added them to the predicate. Binding a
    // name that is not in the query makes JPA throw IllegalArgumentException, and leaving an added
    // one unbound fails when the query runs, so the two blocks must stay in step.
    if (authorizedResourceTypeName != null) {
      typedQuery.setParameter("authorizedType", authorizedResourceTypeName);
    }
    if (action != null) {
      typedQuery.setParameter("action", action);
    }
    if (targetResourceTypeName != null) {
      typedQuery.setParameter("targetType", targetResourceTypeName);
    }
    typedQuery = JpaUtil.addRange(typedQuery, range);

    List<ActionMapping> list = new ArrayList<ActionMapping>();
    for (ActionMappingEntity actionMappingEntity : typedQuery.getResultList()) {
      list.add(transform(actionMappingEntity));
    }

    // A Page always records its starting offset, which is 0 when no range was given.
    int firstResult = 0;
    if (range != null) {
      firstResult = range.getFirstResult();
    }
    return new Page<ActionMapping>(list, countAllElements(typedQuery, list, range), firstResult);
  }

  @Override
  public Set<Long> findParentResourceIds(final Long resourceId) {
    return authorizationPersistenceService.findParentResourceIds(resourceId);
  }

  /**
   * Null and empty id sets are treated alike and apply no filter, so two empty sets return every
   * inheritance row.
   */
  public Page<PermissionInheritance> findPermissionInheritances(final Set<Long> parentResourceIds,
      final Set<Long> childResourceIds, final Range range) {
    CriteriaBuilder cb = em.getCriteriaBuilder();
    CriteriaQuery<PermissionInheritanceEntity> criteriaQuery = cb
        .createQuery(PermissionInheritanceEntity.class);
    Root<PermissionInheritanceEntity> root = criteriaQuery.from(PermissionInheritanceEntity.class);
    // Both sides are inner joins, so rows are matched only through their parent and child
    // resources; the id paths are used for the IN filters.
    Path<Long> childResourceId = root.join(PermissionInheritanceEntity_.childResource).get(
        ResourceEntity_.resourceId);
    Path<Long> parentResourceId = root.join(PermissionInheritanceEntity_.parentResource).get(
        ResourceEntity_.resourceId);
    Predicate predicate = cb.conjunction();
    if (parentResourceIds != null && !parentResourceIds.isEmpty()) {
      predicate = cb.and(predicate, parentResourceId.in(parentResourceIds));
    }
    if (childResourceIds != null && !childResourceIds.isEmpty()) {
      predicate = cb.and(predicate, childResourceId.in(childResourceIds));
    }
    criteriaQuery.where(predicate);

    TypedQuery<PermissionInheritanceEntity> typedQuery = em.createQuery(criteriaQuery);
    typedQuery = JpaUtil.addRange(typedQuery, range);

    final List<PermissionInheritanceEntity> aeList = typedQuery.getResultList();

    List<PermissionInheritance> list = new ArrayList<PermissionInheritance>();

    for (PermissionInheritanceEntity permissionInheritanceEntity : aeList) {
      list.add(transform(permissionInheritanceEntity));
    }

    // The entity list has the same size as the DTO list, so either one gives the same count when
    // there is no range.
    Long numberOfAllElements = countAllElements(typedQuery, aeList, range);

    int firstResult = 0;
    if (range != null) {
      firstResult = range.getFirstResult();
    }

    return new Page<PermissionInheritance>(list,
            numberOfAllElements, firstResult);
  }

  /**
   * Return with all permission matching the parameters. If parameters are null, ignore filter by
   * that parameter.
   *
   * @param filter
   *          Filter the result by different values.
   * @param listOrderBy
   *          Currently not used.
   * @param range
   *          Return only a part of the result. If null, return all.
   */
  @Override
  public Page<DisplayPermission> findPermissions(final FindPermissionsFilter filter,
      final ListOrderBy<FindPermissionsOrder> listOrderBy,
      final Range range) {

    // Projects straight into DisplayPermission instead of loading PermissionEntity, so the action
    // display name comes from the localized expression built by AuthenticationQueryUtil.
    CriteriaBuilder cb = em.getCriteriaBuilder();
    CriteriaQuery<DisplayPermission> criteriaQuery = cb.createQuery(DisplayPermission.class);

    Root<PermissionEntity> permission = criteriaQuery.from(PermissionEntity.class);
    Path<ResourceEntity> authorizedResource = permission.get(PermissionEntity_.authorizedResource);
    Path<Long> authorizedResourceId = authorizedResource.get(ResourceEntity_.resourceId);
    Path<String> action = permission.get(PermissionEntity_.action);
    Path<ResourceEntity> targetResource = permission.get(PermissionEntity_.targetResource);
    Path<Long> targetResourceId = targetResource.get(ResourceEntity_.resourceId);

    Expression<String> actionDisplayName =
            AuthenticationQueryUtil.getLocalizedDisplayName(cb, criteriaQuery, action);

    // The order of these selections has to match the parameter order of a five-argument
    // DisplayPermission constructor, because multiselect on a query typed as DisplayPermission
    // builds each result by calling that constructor.
    List<Selection<?>> selectionList = new ArrayList<>();

    selectionList.add(authorizedResourceId);
    selectionList.add(cb.literal("TODO"));
    selectionList.add(action);
    selectionList.add(actionDisplayName);
    selectionList.add(targetResourceId);

    criteriaQuery.multiselect(selectionList);

    // A null filter adds no WHERE clause, and an empty set inside a filter is skipped, so neither
    // ever narrows the result to nothing.
    if (filter != null) {
      Predicate predicate = cb.conjunction();

      Set<Long> authorizedResourceIds = filter.getAuthorizedResourceIds();
      if (authorizedResourceIds != null && !authorizedResourceIds.isEmpty()) {
        predicate = cb.and(predicate, authorizedResourceId.in(authorizedResourceIds));
      }
      Set<String> actions = filter.getActions();
      if (actions != null && !actions.isEmpty()) {
        predicate = cb.and(predicate, action.in(actions));
      }
      Set<Long> targetResourceIds = filter.getTargetResourceIds();
      if (targetResourceIds != null && !targetResourceIds.isEmpty()) {
        predicate = cb.and(predicate, targetResourceId.in(targetResourceIds));
      }
      criteriaQuery.where(predicate);
    }

    TypedQuery<DisplayPermission> typedQuery = em.createQuery(criteriaQuery);
    typedQuery = JpaUtil.addRange(typedQuery, range);

    List<DisplayPermission> resultList = typedQuery.getResultList();

    // The count comes from running the same projection again without its range.
    return new Page<DisplayPermission>(resultList,
        countAllElements(typedQuery, resultList, range),
        (range == null) ? 0 : range.getFirstResult());
  }

  @Override
  public Page<Role> findRoles(final Long resourceId, final Range range) {

    // Returns roles whose resource is a direct parent of resourceId in the inheritance table,
    // meaning the roles the resource was added to, or the parent roles of a role's resource. Only
    // one level is followed.
    CriteriaBuilder cb = em.getCriteriaBuilder();
    CriteriaQuery<RoleEntity> criteriaQuery = cb.createQuery(RoleEntity.class);
    Root<RoleEntity> root = criteriaQuery.from(RoleEntity.class);
    Join<RoleEntity, ResourceEntity> roleRes = root.join(RoleEntity_.resource);

    Predicate subPredicate = cb.conjunction();
    Predicate predicate = cb.conjunction();

    // The subquery selects the parent resource ids of the inheritance rows whose child is
    // resourceId.
    Subquery<Long> subqueryResourceId = criteriaQuery.subquery(Long.class);
    Root<PermissionInheritanceEntity> pieRoot =
            subqueryResourceId.from(PermissionInheritanceEntity.class);
    Join<PermissionInheritanceEntity, ResourceEntity> parentResources = pieRoot
            .join(PermissionInheritanceEntity_.parentResource);
    Join<PermissionInheritanceEntity, ResourceEntity> childResources = pieRoot
            .join(PermissionInheritanceEntity_.childResource);
    subqueryResourceId.select(parentResources.get(ResourceEntity_.resourceId));

    // Filtering the parent resources
    subPredicate = cb.and(subPredicate, cb.equal(childResources
            .get(ResourceEntity_.resourceId), resourceId));
    subqueryResourceId.where(subPredicate);
    // A role matches when its resource id is one of those parent ids.
    predicate = cb.and(predicate, roleRes.get(ResourceEntity_.resourceId)
            .in(subqueryResourceId));
    criteriaQuery.where(predicate);

    TypedQuery<RoleEntity> typedQuery = em.createQuery(criteriaQuery);
    typedQuery = JpaUtil.addRange(typedQuery, range);

    final List<RoleEntity> aeList = typedQuery.getResultList();

    List<Role> list = new ArrayList<Role>();

    for (RoleEntity permissionInheritanceEntity : aeList) {
      list.add(transform(permissionInheritanceEntity));
    }

    Long numberOfAllElements = countAllElements(typedQuery, aeList, range);

    int firstResult = 0;
    if (range != null) {
      firstResult = range.getFirstResult();
    }

    return new Page<Role>(list,
            numberOfAllElements, firstResult);
  }

  @Override
  public List<Role> findRolesByName(final String rolePrefix) {
    List<RoleEntity> roleEntities =
            authorizationPersistenceService.findRolesByName(rolePrefix);
    if (roleEntities == null) {
      return null;
    }

    List<Role> roleList = new ArrayList<Role>();
    for (RoleEntity roleEntity : roleEntities) {
      roleList.add(transform(roleEntity));
    }

    return roleList;
  }

  @Override
  public List<Sample> findSamples() {
    CriteriaBuilder cb = em.getCriteriaBuilder();
    CriteriaQuery<SampleEntity> sampleEntity = cb.createQuery(SampleEntity.class);
    sampleEntity.from(SampleEntity.class);
    List<SampleEntity> resultList = em.createQuery(sampleEntity).getResultList();
    List<Sample> samples = new ArrayList<>();
    if (resultList != null) {
      for (SampleEntity se : resultList) {
        samples.add(new Sample(se.getSampleId(), se.getResource().getResourceId(), SampleEntity.class
            .getName(), se.getDisplayName()));
      }
    }
    return samples;
  }

  /**
   * Looked up again on each call instead of being injected like the other collaborators.
   */
  private ResourceCoreService getResourceCoreService() {
    return ServiceLocatorUtil.getService(ResourceCoreService.class);
  }

  /**
   * Returns null for an unknown name, because transform(RoleEntity) maps null to null.
   */
  public Role getRoleByName(final String roleName) {
    RoleEntity roleEntity = authorizationPersistenceService.getRoleByName(roleName);
    return transform(roleEntity);
  }

  public void removePermission(final Long authorizedResourceId, final String action,
      final Long targetResourceId) {

    // The cache is cleared before the arguments are validated and the row is looked up, so a call
    // that then fails still empties it.
    clearAllCache();

    ValidationUtil.isNotNull(authorizedResourceId, "authorizedResourceId cannot be null");
    ValidationUtil.isNotNull(action, "action cannot be null");
    ValidationUtil.isNotNull(targetResourceId, "targetResourceId cannot be null");

    CriteriaBuilder cb = em.getCriteriaBuilder();

    CriteriaQuery<PermissionEntity> criteriaQuery =
        cb.createQuery(PermissionEntity.class);

    Root<PermissionEntity> root = criteriaQuery.from(PermissionEntity.class);

    Path<String> actionPath = root.get(PermissionEntity_.action);
    Path<Long> authorizedResourceIdPath = root.get(PermissionEntity_.authorizedResource).get(
        ResourceEntity_.resourceId);
    Path<Long> targetResourceIdPath = root.get(PermissionEntity_.targetResource).get(
        ResourceEntity_.resourceId);

    // All three values are required and compared for equality, so the query targets exactly one
    // grant.
    Predicate predicate = cb.conjunction();
    predicate = cb.and(predicate, cb.equal(authorizedResourceIdPath, authorizedResourceId));
    predicate = cb.and(predicate, cb.equal(targetResourceIdPath, targetResourceId));
    predicate = cb.and(predicate, cb.equal(actionPath, action));

    criteriaQuery.where(predicate);

    List<PermissionEntity> resultList =
        em.createQuery(criteriaQuery).getResultList();

    // A permission that is not found comes back as null and is reported by the check below, with
    // all three key values in the message.
    PermissionEntity permissionEntity = ListUtil.getSingleElement(resultList);

    ValidationUtil.isNotNull(permissionEntity, "permission not foun with authorizedResourceId ["
        + authorizedResourceId + "] action [" + action + "] targetResourceID ["
        + targetResourceId + "]");

    // Deletes through the EntityManager; when the row actually goes depends on the surrounding
    // transaction.
    em.remove(permissionEntity);
  }

  public void removePermissionInheritance(final Long parentResourceId, final Long childResourceId) {

    // As in removePermission, clearing happens first, so even a failed removal empties the cache.
    clearAllCache();

    ValidationUtil.isNotNull(parentResourceId, "parentResourceId cannot be null");
    ValidationUtil.isNotNull(childResourceId, "childResourceId cannot be null");

    CriteriaBuilder cb = em.getCriteriaBuilder();

    CriteriaQuery<PermissionInheritanceEntity> criteriaQuery =
        cb.createQuery(PermissionInheritanceEntity.class);

    Root<PermissionInheritanceEntity> root = criteriaQuery
        .from(PermissionInheritanceEntity.class);

    Path<Long> parentResourceIdPath = root.get(PermissionInheritanceEntity_.parentResource).get(
        ResourceEntity_.resourceId);
    Path<Long> childResourceIdPath = root.get(PermissionInheritanceEntity_.childResource).get(
        ResourceEntity_.resourceId);

    // Both the parent id and the child id must match.
    Predicate predicate = cb.conjunction();
    predicate = cb.and(predicate, cb.equal(parentResourceIdPath, parentResourceId));
    predicate = cb.and(predicate, cb.equal(childResourceIdPath, childResourceId));

    criteriaQuery.where(predicate);

    List<PermissionInheritanceEntity> resultList =
        em.createQuery(criteriaQuery).getResultList();

    PermissionInheritanceEntity permissionInheritanceEntity =
        ListUtil.getSingleElement(resultList);

    ValidationUtil.isNotNull(permissionInheritanceEntity,
        "permission inheritance not foun with parentResourceId [" + parentResourceId
            + "] childResourceID [" + childResourceId + "]");

    em.remove(permissionInheritanceEntity);
  }

  /**
   * Setter injection: this setter and the two below must be called before the service is used,
   * because the fields start out null.
   */
  public void setAuthorizationCacheManager(final AuthorizationCacheManager authorizationCacheManager) {
    this.authorizationCacheManager = authorizationCacheManager;
  }

  public void setAuthorizationPersistenceService(
      final AuthorizationPersistenceService authorizationPersistenceService) {
    this.authorizationPersistenceService = authorizationPersistenceService;
  }

  public void setEm(final EntityManager em) {
    this.em = em;
  }

  /**
   * Exposes the type names instead of the type entities, so callers can pass them straight back
   * into findActionIdMappings.
   */
  private ActionMapping transform(final ActionMappingEntity actionMapping) {
    return new ActionMapping(actionMapping.getMappingId(),
        actionMapping.getAuthorizedResourceType().getName(), actionMapping.getAction(),
        actionMapping.getTargetResourceType().getName());
  }

  /**
   * Reduces both resources to their ids; a null resource on the entity would throw a
   * NullPointerException here.
   */
  private Permission transform(final PermissionEntity permissionEntity) {
    return new Permission(permissionEntity.getPermissionId(),
        permissionEntity.getAuthorizedResource().getResourceId(), permissionEntity.getAction(),
        permissionEntity.getTargetResource().getResourceId());
  }

  private PermissionInheritance transform(
      final PermissionInheritanceEntity permissionInheritanceEntity) {
    Long parentResourceId =
        permissionInheritanceEntity.getParentResource().getResourceId();

    Long childResourceId =
        permissionInheritanceEntity.getChildResource().getResourceId();

    // The DTO carries only the two resource ids, with no identifier for the row itself.
    return new PermissionInheritance(parentResourceId, childResourceId);
  }

  private Role transform(final RoleEntity entity) {
    // Null maps to null, so getRoleByName can return null for an unknown name without a separate
    // check.
    if (entity == null) {
      return null;
    }
    return new Role(entity.getRoleName(), entity.getResource().getResourceId());
  }

}
