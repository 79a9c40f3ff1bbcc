package biz.fenrevo.tagging.core.api;

import biz.fenrevo.tagging.api.TaggingServiceException;
import biz.fenrevo.tagging.api.dto.SerializableTag;
import biz.fenrevo.tagging.entity.TagEntity;
import biz.fenrevo.util.lang.paging.Range;

import java.util.List;

/**
 * This service provides methods for entity management.
 *
 */
public interface TaggingPersistenceService {

  /**
   * Gets the total number of tags containing the specified querying text.
   *
   * @param tagName
   *          The querying text. If the provided tag name is an empty string, then the
   *          method will count all tags.
   * @return The total number of all tags. This is needed for pagination.
   */
  Long countTags(String tagName);

  /**
   * Creates a tag with the given name.
   *
   * @param tagName
   *          Name of the newly created tag.
   * @return A {@link TagEntity} instance containing the specified data.
   * @throws TaggingServiceException
   *           Exception related to tagging service errors.
   */
  TagEntity createTagEntity(String tagName) throws TaggingServiceException;

  /**
   * Deletes a tag by removing it from the datastore.
   *
   * @param tagId
   *          The ID of the tag which should be deleted.
   * @throws TaggingServiceException
   *           Exception related to tagging service errors.
   */
  void deleteTag(Long tagId) throws TaggingServiceException;

  /**
   * Returns a {@link TagEntity} instance by presenting tagId.
   *
   * @param tagId
   *          ID of the tag.
   * @return {@link TagEntity} instance.
   */
  TagEntity findTagEntityById(Long tagId);

  /**
   * Finds the tags matching the specified querying parameters.
   *
   * @param tagName
   *          The querying text. If the provided tag name is an empty string, then the
   *          method will return all tags.
   * @param range
   *          Shows what tags should be returned and what not.
   *
   * @return The tags matching the specified querying parameters.
   */
  List<SerializableTag> findTags(String tagName, Range range);

  /**
   * Do an update on the given tag.
   *
   * @param tagId
   *          The ID of the tag which should be updated.
   * @param newTagName
   *          The new name of the tag.
   * @throws TaggingServiceException
   *           Exception related to tagging service errors.
   */
  void updateTag(Long tagId, String newTagName) throws TaggingServiceException;
}
