package biz.fenrevo.tagging.api;

import biz.fenrevo.tagging.api.dto.SerializableTag;
import biz.fenrevo.tagging.api.dto.Tag;
import biz.fenrevo.util.lang.paging.Page;
import biz.fenrevo.util.lang.paging.Range;

/**
 * Tag API.
 */
public interface TaggingService {

  /**
   * Creates a new tag.
   *
   * @param tagName
   *          the name of the tag
   * @return a new {@link Tag} instance with the id of the new tag
   * @throws TaggingServiceException
   *           if any error occurs
   */
  Tag createTag(String tagName)
      throws TaggingServiceException;

  /**
   * Deletes the tag and every connection of it with any entity.
   *
   * @param tagId
   *          the id of the tag
   * @throws TaggingServiceException
   *           if any error occurs
   */
  void deleteTag(Long tagId)
      throws TaggingServiceException;

  /**
   * Returns the tags that meet the criterias specified by the filter. The result is a paged result,
   * based on the <code>range</code>.
   *
   * @param filter
   *          the filter to specify what kind of tags will be selected.
   * @param range
   *          the range of the page
   * @return the paged result, the tags found based on the filter.
   */
  Page<SerializableTag> findTags(String filter, Range range);

  /**
   * Modify the tag by sending its id and the new name.
   *
   * @param tagId
   *          the id of the tag
   * @param tagName
   *          the new name of the tag
   * @throws TaggingServiceException
   *           if any error occurs
   */
  void updateTag(Long tagId, String tagName)
      throws TaggingServiceException;

}
