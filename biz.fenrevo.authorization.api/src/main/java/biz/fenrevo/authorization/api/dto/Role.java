package biz.fenrevo.authorization.api.dto;

import java.io.Serializable;

/**
 * A named role with a resource of its own.
 */
public class Role implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String roleName;

  private final Long resourceId;

  /**
   * Constructor.
   *
   * @param roleName
   *          the role name.
   * @param resourceId
   *          the resource id.
   */
  public Role(final String roleName, final Long resourceId) {
    this.roleName = roleName;
    this.resourceId = resourceId;
  }

  public String getRoleName() {
    return roleName;
  }

  public Long getResourceId() {
    return resourceId;
  }
}
