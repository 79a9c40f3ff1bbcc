/*
 * Checks arguments for null and hands each call on to the injected TaggingPersistenceService,
 * which must be set through its setter first. Searches return a Page built from a count query. The
 * ranged fetch runs only when that count is not zero.
 */
package biz.fenrevo.tagging.core;

import biz.fenrevo.tagging.api.TaggingService;
import biz.fenrevo.tagging.api.TaggingServiceException;
import biz.fenrevo.tagging.api.dto.SerializableTag;
import biz.fenrevo.tagging.api.dto.Tag;
import biz.fenrevo.tagging.core.api.TaggingPersistenceService;
import biz.fenrevo.tagging.entity.TagEntity;
import biz.fenrevo.util.lang.paging.Page;
import biz.fenrevo.util.lang.paging.Range;
import biz.fenrevo.util.lang.validation.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tagging service default implementation.
 */
public class TaggingServiceImpl implements TaggingService {

  /**
   * Tagging persistence service.
   */
  private TaggingPersistenceService taggingPersistenceService;

  @Override
  public Tag createTag(final String tagName) throws TaggingServiceException {

    ValidationUtil.isNotNull(tagName, "tagName cannot be null");

    // The entity comes back with its resource already set, which the conversion needs in order to
    // read the resource ID.
    TagEntity tagEntity = taggingPersistenceService.createTagEntity(tagName);
    return TaggingUtil.transformTagEntityToTag(tagEntity);
  }

  @Override
  public void deleteTag(final Long tagId) throws TaggingServiceException {

    ValidationUtil.isNotNull(tagId, "tagId cannot be null");
    taggingPersistenceService.deleteTag(tagId);
  }

  @Override
  public Page<SerializableTag> findTags(final String tagName, final Range range) {

    ValidationUtil.isNotNull(tagName, "tagName cannot be null");
    ValidationUtil.isNotNull(range, "range cannot be null");

    Long tagsCount = taggingPersistenceService.countTags(tagName);
    List<SerializableTag> tags = new ArrayList<SerializableTag>();

    // The Long count is unboxed for this test. With zero matches the row query is skipped and the
    // page is built from an empty list, a total of 0 and the range's first result.
    if (tagsCount != 0) {
      tags = taggingPersistenceService.findTags(tagName, range);
    }

    return new Page<SerializableTag>(tags, tagsCount, range.getFirstResult());
  }

  public void setTaggingPersistenceService(
      final TaggingPersistenceService taggingPersistenceService) {
    this.taggingPersistenceService = taggingPersistenceService;
  }

  @Override
  public void updateTag(final Long tagId, final String newTagName) throws TaggingServiceException {

    ValidationUtil.isNotNull(tagId, "tagId cannot be null");
    ValidationUtil.isNotNull(newTagName, "newTagName cannot be null");

    taggingPersistenceService.updateTag(tagId, newTagName);
  }
}
