/*
 * Static conversions between TagEntity, Tag and SerializableTag, each copying the tag ID, name and
 * resource ID. The list methods build a new ArrayList and convert element by element through the
 * single-item methods, keeping the input order; a null list throws in the for-each loop.
 */
package biz.fenrevo.tagging.core;

import biz.fenrevo.tagging.api.dto.SerializableTag;
import biz.fenrevo.tagging.api.dto.Tag;
import biz.fenrevo.tagging.entity.TagEntity;

import java.util.ArrayList;
import java.util.List;

public final class TaggingUtil {

  public static List<SerializableTag> transformTagEntityListToSerializableTagList(
      final List<TagEntity> tagEntitys) {

    List<SerializableTag> tags = new ArrayList<SerializableTag>();

    for (TagEntity entity : tagEntitys) {
      tags.add(transformTagEntityToSerializableTag(entity));
    }
    return tags;
  }

  public static List<Tag> transformTagEntityListToTagList(
      final List<TagEntity> tagEntitys) {

    List<Tag> tags = new ArrayList<Tag>();
    for (TagEntity entity : tagEntitys) {
      tags.add(transformTagEntityToTag(entity));
    }
    return tags;
  }

  public static SerializableTag transformTagEntityToSerializableTag(final TagEntity tagEntity) {
    // The entity must have a resource, since the resource ID is read from it; a null resource
    // throws NullPointerException.
    return new SerializableTag(tagEntity.getTagId(), tagEntity.getTagName(),
        tagEntity.getResource().getResourceId());
  }

  public static Tag transformTagEntityToTag(final TagEntity tagEntity) {
    return new Tag(tagEntity.getTagId(), tagEntity.getTagName(),
        tagEntity.getResource().getResourceId());
  }

  public static List<SerializableTag> transformTagListToSerializableTagList(final List<Tag> tagsList) {

    List<SerializableTag> tags = new ArrayList<SerializableTag>();

    for (Tag tag : tagsList) {
      tags.add(transformTagToSerializableTag(tag));
    }
    return tags;
  }

  public static SerializableTag transformTagToSerializableTag(final Tag tag) {
    return new SerializableTag(tag.getTagId(), tag.getTagName(),
        tag.getResourceId());
  }

  /**
   * The private constructor keeps the class from being instantiated elsewhere, so its methods are
   * called statically.
   */
  private TaggingUtil() {
  }
}
