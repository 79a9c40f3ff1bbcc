/*
 * Serializable value object pairing a resource id with the name of its resource type. Both fields
 * are set once in the constructor.
 */
package biz.fenrevo.resource.api.dto;

import java.io.Serializable;

/**
 * A resource: an id and the name of its type.
 */
public class Resource implements Serializable {

  private static final long serialVersionUID = 1L;

  private final Long resourceId;

  private final String resourceTypeName;

  public Resource(final Long resourceId, final String resourceTypeName) {
    this.resourceId = resourceId;
    this.resourceTypeName = resourceTypeName;
  }

  public Long getResourceId() {
    return resourceId;
  }

  public String getResourceTypeName() {
    return resourceTypeName;
  }
}
