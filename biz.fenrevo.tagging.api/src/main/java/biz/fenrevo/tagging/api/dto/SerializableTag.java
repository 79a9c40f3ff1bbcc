/*
 * Mutable, serializable holder of a tag's id and name and the id of the resource it is attached
 * to, used as the element type of the pages that TaggingService.findTags returns.
 */
package biz.fenrevo.tagging.api.dto;

import java.io.Serializable;

/**
 * This class is a tag Data Transfer Object that can be transferred serially.
 */
public class SerializableTag implements Serializable {

  private static final long serialVersionUID = 1L;

  private String tagName;

  private Long tagId;

  private Long resourceId;

  /**
   * Static, so it reads no instance state and returns only the class's fixed serial version.
   */
  public static long getSerialversionuid() {
    return serialVersionUID;
  }

  /**
   * Leaves tag id and resource id at 0L rather than null, and the name null.
   */
  public SerializableTag() {
    this(0L, null, 0L);
  }

  public SerializableTag(final Long tagId, final String tagName, final Long resourceId) {
    this.tagName = tagName;
    this.tagId = tagId;
    this.resourceId = resourceId;
  }

  public Long getResourceId() {
    return resourceId;
  }

  public Long getTagId() {
    return tagId;
  }

  public String getTagName() {
    return tagName;
  }

  public void setResourceId(final Long resourceId) {
    this.resourceId = resourceId;
  }

  public void setTagId(final Long tagId) {
    this.tagId = tagId;
  }

  public void setTagName(final String tagName) {
    this.tagName = tagName;
  }

}
