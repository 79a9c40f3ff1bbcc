/*
 * Stores demo entities that each own a resource record and a tag collection, and reads and
 * rewrites those tags by resource id through JPA criteria queries. createDemoTagging registers a
 * resource and persists a new entity, and findTaggedResourceIdByName maps a name back to that
 * resource id. findResourceTags and updateTags then use the resource id through a shared
 * fetch-join lookup. The EntityManager and both services arrive through setters and must be set
 * before the public methods run.
 */
package biz.fenrevo.demo.web.core;

import biz.fenrevo.demo.entity.DemoTaggingEntity;
import biz.fenrevo.demo.entity.DemoTaggingEntity_;
import biz.fenrevo.demo.web.api.DemoTagginghelper;
import biz.fenrevo.resource.core.api.ResourceCoreService;
import biz.fenrevo.resource.entity.ResourceEntity;
import biz.fenrevo.resource.entity.ResourceEntity_;
import biz.fenrevo.tagging.api.dto.SerializableTag;
import biz.fenrevo.tagging.core.TaggingUtil;
import biz.fenrevo.tagging.core.api.TaggingPersistenceService;
import biz.fenrevo.tagging.entity.TagEntity;
import biz.fenrevo.util.lang.validation.ValidationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class DemoTagginghelperImpl implements DemoTagginghelper {
  private EntityManager em;
  private ResourceCoreService resourceCoreService;
  private TaggingPersistenceService taggingPersistenceService;

  /**
   * updateTags loops over this copy while removing from the entity's own collection, so it never
   * modifies the collection it is iterating.
   */
  private List<TagEntity> cloneDemoEntityTags(final Collection<TagEntity> tagEntities) {
    List<TagEntity> cloneList = new ArrayList<TagEntity>();
    for (TagEntity tagEntity : tagEntities) {
      cloneList.add(tagEntity);
    }
    return cloneList;
  }

  @Override
  public void createDemoTagging(final String name) {
    ValidationUtil.isNotNull(name, "Name cannot be null");
    ResourceEntity resourceEntity = resourceCoreService
        .createResourceEntity(DemoTaggingEntity.class.getName());
    DemoTaggingEntity tagEntity = new DemoTaggingEntity(name, resourceEntity, null);
    // Flushing writes the insert now, so constraint failures surface inside this call rather than
    // at commit.
    em.persist(tagEntity);
    em.flush();
  }

  private DemoTaggingEntity findDemoTaggingEntityByResourceId(final Long taggedResourceId) {
    CriteriaBuilder cb = em.getCriteriaBuilder();
    CriteriaQuery<DemoTaggingEntity> cq = cb.createQuery(DemoTaggingEntity.class);
    Root<DemoTaggingEntity> tagRoot = cq.from(DemoTaggingEntity.class);
    // The fetch join loads the tags in the same query, so callers can read them after this
    // returns; it is a left join, so an entity without tags is found too.
    tagRoot.fetch(DemoTaggingEntity_.demoEntityTags, JoinType.LEFT);
    cq.where(findTagsPredicate(cb, tagRoot, taggedResourceId));
    cq.select(tagRoot);
    TypedQuery<DemoTaggingEntity> typedQuery = em.createQuery(cq);
    List<DemoTaggingEntity> demoTaggginglist = typedQuery.getResultList();
    // No entity for this resource id gives null rather than an exception.
    if ((demoTaggginglist == null) || demoTaggginglist.isEmpty()) {
      return null;
    }

    // The fetch join can return the same entity once per tag, so the first element is that entity.
    return demoTaggginglist.get(0);
  }

  @Override
  public List<SerializableTag> findResourceTags(final Long taggedResourceId) {
    ValidationUtil.isNotNull(taggedResourceId, "resourceId cannot be null");
    DemoTaggingEntity demoTaggingEntity =
        findDemoTaggingEntityByResourceId(taggedResourceId);
    if (demoTaggingEntity == null) {
      // Callers get null, not an empty list, when no demo entity owns the resource id.
      return null;
    }
    return TaggingUtil.transformTagEntityListToSerializableTagList(
        (List<TagEntity>) demoTaggingEntity
            .getDemoEntityTags());
  }

  @Override
  public Long findTaggedResourceIdByName(final String taggedName) {
    ValidationUtil.isNotNull(taggedName, "taggedName cannot be null");
    CriteriaBuilder cb = em.getCriteriaBuilder();
    CriteriaQuery<DemoTaggingEntity> cq = cb.createQuery(DemoTaggingEntity.class);
    Root<DemoTaggingEntity> tagRoot = cq
        .from(DemoTaggingEntity.class);
    // With DemoTaggingEntity as the result type, each row is built through a constructor taking
    // id, name and resource, so the tags are not loaded here.
    cq.multiselect(tagRoot.get(DemoTaggingEntity_.demoEntityId),
        tagRoot.get(DemoTaggingEntity_.demoEntityName),
        tagRoot.get(DemoTaggingEntity_.resource));

    // No wildcards are added, so this matches the exact name unless the caller passes % or _
    // itself.
    cq.where(cb.like(tagRoot.get(DemoTaggingEntity_.demoEntityName),
        taggedName));
    TypedQuery<DemoTaggingEntity> typedQuery = em.createQuery(cq);
    List<DemoTaggingEntity> demoTaggginglist = typedQuery.getResultList();
    if ((demoTaggginglist == null) || demoTaggginglist.isEmpty()) {
      return null;
    }
    // When several entities match, only the first row's resource id is returned.
    return demoTaggginglist.get(0).getResource().getResourceId();
  }

  private Predicate findTagsPredicate(final CriteriaBuilder cb,
      final Root<DemoTaggingEntity> tagRoot,
      final Long taggedResourceId) {
    // Navigating through resource to its resourceId matches an entity by the id of the resource it
    // owns.
    return cb.equal(tagRoot
        .get(DemoTaggingEntity_.resource).get(ResourceEntity_.resourceId), taggedResourceId);
  }

  public void setEm(final EntityManager em) {
    this.em = em;
  }

  public void setResourceCoreService(final ResourceCoreService resourceCoreService) {
    this.resourceCoreService = resourceCoreService;
  }

  public void setTaggingPersistenceService(
      final TaggingPersistenceService taggingPersistenceService) {
    this.taggingPersistenceService = taggingPersistenceService;
  }

  @Override
  public void updateTags(final Long taggedResourceId, final List<SerializableTag> tags) {
    ValidationUtil.isNotNull(taggedResourceId, "taggedResourceId cannot be null");
    DemoTaggingEntity demoTaggingEntity =
        findDemoTaggingEntityByResourceId(taggedResourceId);
    // An unknown resource id leaves everything unchanged and raises no error.
    if (demoTaggingEntity != null) {
      // The first pass drops persisted tags whose id is absent from tags. For example, stored ids
      // {1, 2} and a request of [id 2, new "x"] remove tag 1 and keep tag 2.
      List<TagEntity> tagEntities = cloneDemoEntityTags(demoTaggingEntity.getDemoEntityTags());
      for (TagEntity tagEntity : tagEntities) {
        boolean isTagDeleted = true;
        for (SerializableTag tag : tags) {
          // new tags have no id yet, so compare from the persisted side
          if (tagEntity.getTagId().equals(tag.getTagId())) {
            isTagDeleted = false;
          }
        }
        if (isTagDeleted) {
          demoTaggingEntity.getDemoEntityTags().remove(tagEntity);
        }
      }

      // The second pass adds what is missing, so in the same example tag 2 stays as it is and a
      // tag named "x" is created.
      for (SerializableTag tag : tags) {
        // A null id means the tag is not stored yet, so a new TagEntity is created from its name
        // alone.
        if (tag.getTagId() == null) {
          demoTaggingEntity.getDemoEntityTags()
              .add(taggingPersistenceService.createTagEntity(tag.getTagName()));
        } else {
          boolean isContains = false;
          for (TagEntity tagEntity : demoTaggingEntity.getDemoEntityTags()) {
            if (tagEntity.getTagId().equals(tag.getTagId())) {
              isContains = true;
            }
          }
          // A known id that the entity does not already hold is attached by loading the existing
          // tag, so the tag is shared rather than copied.
          if (!isContains) {
            demoTaggingEntity.getDemoEntityTags()
                .add(taggingPersistenceService.findTagEntityById(tag.getTagId()));
          }
        }
      }
      // Merge and flush write the changed tag collection within this call.
      em.merge(demoTaggingEntity);
      em.flush();
    }
  }
}
