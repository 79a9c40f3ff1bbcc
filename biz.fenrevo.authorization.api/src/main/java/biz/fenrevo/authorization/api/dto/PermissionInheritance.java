package biz.fenrevo.authorization.api.dto;

import java.io.Serializable;

/**
 * The child resource inherits the permissions of the parent resource.
 */
public class PermissionInheritance implements Serializable {

  private static final long serialVersionUID = 1L;

  private final Long parentResourceId;

  private final Long childResourceId;

  /**
   * Constructor.
   *
   * @param parentResourceId
   *          the parent resource id.
   * @param childResourceId
   *          the child resource id.
   */
  public PermissionInheritance(final Long parentResourceId, final Long childResourceId) {
    this.parentResourceId = parentResourceId;
    this.childResourceId = childResourceId;
  }

  public Long getParentResourceId() {
    return parentResourceId;
  }

  public Long getChildResourceId() {
    return childResourceId;
  }
}
