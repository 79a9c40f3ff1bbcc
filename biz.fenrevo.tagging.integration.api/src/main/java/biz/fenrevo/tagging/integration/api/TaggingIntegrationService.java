package biz.fenrevo.tagging.integration.api;

import biz.fenrevo.tagging.api.TaggingServiceException;
import biz.fenrevo.tagging.api.dto.SerializableTag;

import java.util.List;

/**
 * Reads and changes the tags of one resource by its id; both calls may throw
 * TaggingServiceException, and updateTags takes attachments and detachments in one list.
 */
public interface TaggingIntegrationService {

  /**
   * Returns a list of tags that belong to the given Resource id.
   * 
   * @param resourceId
   *          An owner id.
   * @return List of tags.
   */
  List<SerializableTag> findResourceTags(Long resourceId) throws TaggingServiceException;

  /**
   * Attach or detach tags on an owner.
   * 
   * @param resourceId
   *          Id of the resource.
   * @param tags
   *          Which tags to create and which should be detached.
   */
  void updateTags(Long resourceId, List<SerializableTag> tags) throws TaggingServiceException;

}
