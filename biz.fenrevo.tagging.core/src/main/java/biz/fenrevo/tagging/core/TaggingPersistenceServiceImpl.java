/*
 * Stores, looks up, renames and deletes tag entities through a JPA EntityManager, and runs
 * case-insensitive name searches over them. countTags and findTags build their criteria queries
 * from the same findTagsPredicate, so the total used for paging and the page of rows apply the
 * same filter. Each write flushes at once, so database errors surface inside the call rather than
 * at commit. Both setters must be called before use, since every method needs em and
 * createTagEntity also needs resourceCoreService.
 */
package biz.fenrevo.tagging.core;

import biz.fenrevo.resource.core.api.ResourceCoreService;
import biz.fenrevo.resource.entity.ResourceEntity;
import biz.fenrevo.resource.entity.ResourceEntity_;
import biz.fenrevo.tagging.api.ErrorCode;
import biz.fenrevo.tagging.api.TaggingServiceException;
import biz.fenrevo.tagging.api.dto.SerializableTag;
import biz.fenrevo.tagging.core.api.TaggingPersistenceService;
import biz.fenrevo.tagging.entity.TagEntity;
import biz.fenrevo.tagging.entity.TagEntity_;
import biz.fenrevo.util.lang.jpa.JpaUtil;
import biz.fenrevo.util.lang.paging.Range;
import biz.fenrevo.util.lang.validation.ValidationUtil;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;

public class TaggingPersistenceServiceImpl implements TaggingPersistenceService {

  /**
   * Entity manager.
   */
  private EntityManager em;

  /**
   * Resource core service.
   */
  private ResourceCoreService resourceCoreService;

  @Override
  public Long countTags(final String tagName) {

    CriteriaBuilder cb = em.getCriteriaBuilder();

    CriteriaQuery<Long> cq = cb.createQuery(Long.class);

    Root<TagEntity> tagRoot = cq.from(TagEntity.class);

    cq.where(findTagsPredicate(cb, tagRoot, tagName));
    // Counting the root yields a single Long, so getSingleResult below returns the number of tags
    // whose name matches.
    cq.select(cb.count(tagRoot));

    TypedQuery<Long> countTypedQuery = em.createQuery(cq);

    return countTypedQuery.getSingleResult();
  }

  @Override
  public TagEntity createTagEntity(final String tagName)
      throws TaggingServiceException {

    // A new resource entity is created first, with the tag class name, so the tag can be built
    // referencing it; the tag's resource ID comes from this entity.
    ResourceEntity resourceEntity = resourceCoreService.createResourceEntity(
        TagEntity.class.getName());

    TagEntity tagEntity = new TagEntity(tagName, resourceEntity);

    em.persist(tagEntity);
    // Flushing writes the insert within this call, so a failing insert throws here instead of at
    // commit.
    em.flush();

    return tagEntity;
  }

  /**
   * {@inheritDoc} The following validations take effect:
   * <ul>
   * <li>tagId: the tag having the specified ID cannot be found</li>
   * </ul>
   */
  @Override
  public void deleteTag(final Long tagId) throws TaggingServiceException {
    // When no tag has this ID, find returns null, which is turned into TAG_NOT_FOUND_BY_ID
    // carrying the requested ID.
    TagEntity tagEntity = em.find(TagEntity.class, tagId);
    if (tagEntity != null) {
      em.remove(tagEntity);
      em.flush();
    } else {
      throw new TaggingServiceException(ErrorCode.TAG_NOT_FOUND_BY_ID, new Object[] { tagId });
    }
  }

  @Override
  public TagEntity findTagEntityById(final Long tagId) {
    ValidationUtil.isNotNull(tagId, "tagId cannot be null");
    // Returns null when no tag has this ID; a missing tag raises no exception here.
    return em.find(TagEntity.class, tagId);
  }

  @Override
  public List<SerializableTag> findTags(final String tagName, final Range range) {

    CriteriaBuilder cb = em.getCriteriaBuilder();

    CriteriaQuery<SerializableTag> cq = cb.createQuery(SerializableTag.class);

    Root<TagEntity> tagRoot = cq.from(TagEntity.class);

    // The three selections go, in this order, to a SerializableTag constructor taking ID, name and
    // resource ID, so reordering them breaks that match; the resource ID is read through the tag's
    // resource association.
    cq.multiselect(new Selection[] { tagRoot.get(TagEntity_.tagId), tagRoot.get(TagEntity_.tagName),
        tagRoot.get(TagEntity_.resource).get(ResourceEntity_.resourceId) });

    cq.where(findTagsPredicate(cb, tagRoot, tagName));

    TypedQuery<SerializableTag> typedQuery = em.createQuery(cq);
    // The query returned by addRange is the one executed, so the range limits which of the
    // matching rows come back.
    typedQuery = JpaUtil.addRange(typedQuery, range);

    return typedQuery.getResultList();

  }

  /**
   * Method to provide find tag by name predicate.
   *
   * @param cb
   *          {@link CriteriaBuilder}, cannot be null.
   * @param tagRoot
   *          {@link TagEntity}, cannot be null.
   * @param tagName
   *          The name of the tag.
   * @return A {@link Predicate}
   */
  private Predicate findTagsPredicate(final CriteriaBuilder cb, final Root<TagEntity> tagRoot,
      final String tagName) {
    // Both the column and the search text are upper-cased and the text is wrapped in percent
    // signs, so "ab" becomes "%AB%" and matches names such as "Tab" or "abc"; tagName must not be
    // null, since toUpperCase would throw.
    return cb.like(cb.upper(tagRoot.get(TagEntity_.tagName)), '%'
        + tagName.toUpperCase() + '%');
  }

  public void setEm(final EntityManager em) {
    this.em = em;
  }

  public void setResourceCoreService(final ResourceCoreService resourceCoreService) {
    this.resourceCoreService = resourceCoreService;
  }

  /**
   * {@inheritDoc} The following validations take effect:
   * <ul>
   * <li>tagId: The tag having the specified ID cannot be found</li>
   * </ul>
   */
  @Override
  public void updateTag(final Long tagId, final String newTagName) throws TaggingServiceException {

    // TODO validate newTagName !!!
    TagEntity tagEntity = em.find(TagEntity.class, tagId);
    if (tagEntity != null) {
      // The entity returned by find is managed, so the new name is tracked from here on, and the
      // flush below writes the update within this call.
      tagEntity.setTagName(newTagName);

      em.merge(tagEntity);
      em.flush();
    } else {
      throw new TaggingServiceException(ErrorCode.TAG_NOT_FOUND_BY_ID, new Object[] { tagId });
    }
  }
}
