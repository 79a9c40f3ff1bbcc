package biz.fenrevo.demo.bean;

import biz.fenrevo.demo.web.api.DemoTagginghelper;
import biz.fenrevo.tagging.api.dto.SerializableTag;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.List;

/**
 *
 * Class for demonstrating the tags of an "Object".
 *
 */
public class TaggingDemoBean {

  private static final String DEMO_ENTITY_NAME = "fruits";

  private Long taggedResourceId;

  public TaggingDemoBean() {
    // Looks up the tagged resource that stores the tags of the "fruits" demo entity.
    taggedResourceId = getDemoTaggingHelper().findTaggedResourceIdByName(DEMO_ENTITY_NAME);

    // Creation of "fruits", in case it does not exist.
    if (taggedResourceId == null) {
      getDemoTaggingHelper().createDemoTagging(DEMO_ENTITY_NAME);
      taggedResourceId = getDemoTaggingHelper().findTaggedResourceIdByName(DEMO_ENTITY_NAME);
    }
  }

  public List<SerializableTag> findResourceTags(final Long taggedResourceId) {
    return getDemoTaggingHelper().findResourceTags(taggedResourceId);
  }

  private DemoTagginghelper getDemoTaggingHelper() {
    return ServiceLocatorUtil.getService(DemoTagginghelper.class);
  }

  public Long getTaggedResourceId() {
    return taggedResourceId;
  }

  public void updateTags(final Long taggedResourceId, final List<SerializableTag> tags) {
    getDemoTaggingHelper().updateTags(taggedResourceId, tags);
  }

}
