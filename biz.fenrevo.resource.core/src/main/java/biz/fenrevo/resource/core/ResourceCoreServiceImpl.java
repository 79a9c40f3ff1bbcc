/*
 * Creates and looks up resource and resource type rows through one EntityManager, which setEm must
 * supply before any call. createResourceEntity first gets or creates the type, then persists a
 * resource pointing to it. getOrCreateResourceTypeEntity queries by exact name through the static
 * metamodel. When no type is found, it persists a type-less resource for the type and then the
 * type linked to it. No transaction is begun here; the tests wrap the object in a
 * TransactionalProxy.
 */
package biz.fenrevo.resource.core;

import biz.fenrevo.resource.core.api.ResourceCoreService;
import biz.fenrevo.resource.entity.ResourceEntity;
import biz.fenrevo.resource.entity.ResourceTypeEntity;
import biz.fenrevo.resource.entity.ResourceTypeEntity_;
import biz.fenrevo.util.lang.ListUtil;
import biz.fenrevo.util.lang.validation.ValidationUtil;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

/**
 * JPA implementation of {@link ResourceCoreService}.
 */
public class ResourceCoreServiceImpl implements ResourceCoreService {

  private EntityManager em;

  @Override
  public ResourceEntity createResourceEntity(final String resourceTypeName) {
    ResourceEntity resourceEntity =
        new ResourceEntity(getOrCreateResourceTypeEntity(resourceTypeName));
    em.persist(resourceEntity);
    // Flushing makes the provider assign the generated id before the entity is returned.
    em.flush();
    return resourceEntity;
  }

  @Override
  public ResourceTypeEntity getOrCreateResourceTypeEntity(final String name) {
    // A null name is rejected before any query runs.
    ValidationUtil.isNotNull(name, "name cannot be null");
    CriteriaBuilder cb = em.getCriteriaBuilder();
    CriteriaQuery<ResourceTypeEntity> cq = cb.createQuery(ResourceTypeEntity.class);
    Root<ResourceTypeEntity> root = cq.from(ResourceTypeEntity.class);
    cq.where(cb.equal(root.get(ResourceTypeEntity_.name), cb.parameter(String.class, "name")));
    // The unique NAME column allows at most one match; an empty result gives null.
    ResourceTypeEntity resourceTypeEntity = ListUtil.getSingleElement(
        em.createQuery(cq).setParameter("name", name).getResultList());
    if (resourceTypeEntity == null) {
      // A type's own resource has no type. It is persisted first because the type's RESOURCE_ID
      // column is non-null.
      ResourceEntity typeResource = new ResourceEntity(null);
      em.persist(typeResource);
      resourceTypeEntity = new ResourceTypeEntity(name, typeResource);
      em.persist(resourceTypeEntity);
      em.flush();
    }
    return resourceTypeEntity;
  }

  @Override
  public ResourceEntity getResourceEntityById(final Long resourceId) {
    ValidationUtil.isNotNull(resourceId, "resourceId cannot be null");
    // Returns null for an unknown id.
    return em.find(ResourceEntity.class, resourceId);
  }

  public void setEm(final EntityManager em) {
    this.em = em;
  }
}
