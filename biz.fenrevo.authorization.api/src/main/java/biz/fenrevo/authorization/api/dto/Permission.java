package biz.fenrevo.authorization.api.dto;

import java.io.Serializable;

/**
 * An action that an authorized resource may do on a target resource.
 */
public class Permission implements Serializable {

  private static final long serialVersionUID = 1L;

  private final Long permissionId;

  private final Long authorizedResourceId;

  private final String action;

  private final Long targetResourceId;

  /**
   * Constructor.
   *
   * @param permissionId
   *          the permission id.
   * @param authorizedResourceId
   *          the authorized resource id.
   * @param action
   *          the action.
   * @param targetResourceId
   *          the target resource id.
   */
  public Permission(final Long permissionId, final Long authorizedResourceId, final String action, final Long targetResourceId) {
    this.permissionId = permissionId;
    this.authorizedResourceId = authorizedResourceId;
    this.action = action;
    this.targetResourceId = targetResourceId;
  }

  public Long getPermissionId() {
    return permissionId;
  }

  public Long getAuthorizedResourceId() {
    return authorizedResourceId;
  }

  public String getAction() {
    return action;
  }

  public Long getTargetResourceId() {
    return targetResourceId;
  }
}
