package biz.fenrevo.authorization.api.dto;

import java.io.Serializable;

/**
 * A sample resource of the authorization demo.
 */
public class Sample implements Serializable {

  private static final long serialVersionUID = 1L;

  private final Long sampleId;

  private final Long resourceId;

  private final String resourceTypeName;

  private final String displayName;

  /**
   * Constructor.
   *
   * @param sampleId
   *          the sample id.
   * @param resourceId
   *          the resource id.
   * @param resourceTypeName
   *          the resource type name.
   * @param displayName
   *          the display name.
   */
  public Sample(final Long sampleId, final Long resourceId, final String resourceTypeName, final String displayName) {
    this.sampleId = sampleId;
    this.resourceId = resourceId;
    this.resourceTypeName = resourceTypeName;
    this.displayName = displayName;
  }

  public Long getSampleId() {
    return sampleId;
  }

  public Long getResourceId() {
    return resourceId;
  }

  public String getResourceTypeName() {
    return resourceTypeName;
  }

  public String getDisplayName() {
    return displayName;
  }
}
