package biz.fenrevo.tagging.api.dto;

/**
 * Tag info class with(tagId, tagName, resourceId) attributes.
 */
public class Tag {

  /**
   * The fields are final and have no setters, so a Tag never changes after construction, unlike
   * SerializableTag.
   */
  private final String tagName;

  private final Long tagId;

  private final Long resourceId;

  public Tag() {
    // The ids default to 0 rather than null, while the name stays null.
    this(0L, null, 0L);
  }

  /**
   * The constructor of the class with(tagId, tagName, resourceId) attributes.
   *
   * @param tagId
   *          Constructor argument.
   * @param tagName
   *          Constructor argument.
   * @param resourceId
   *          Constructor argument.
   */
  public Tag(final Long tagId, final String tagName, final Long resourceId) {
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

}
