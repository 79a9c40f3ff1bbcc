package biz.fenrevo.resource.api.dto;

import java.io.Serializable;

/**
 * A named resource type with the id of its own resource.
 */
public class ResourceType implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String name;

  private final Long resourceId;

  public ResourceType(final String name, final Long resourceId) {
    this.name = name;
    this.resourceId = resourceId;
  }

  public String getName() {
    return name;
  }

  public Long getResourceId() {
    return resourceId;
  }
}
