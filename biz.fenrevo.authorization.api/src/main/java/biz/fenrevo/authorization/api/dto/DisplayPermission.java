package biz.fenrevo.authorization.api.dto;

import java.io.Serializable;

/**
 * A permission with the display names of its parts.
 */
public class DisplayPermission implements Serializable {

  private static final long serialVersionUID = 1L;

  private final Long authorizedResourceId;

  private final String authorizedResourceDisplayName;

  private final String action;

  private final String actionDisplayName;

  private final Long targetResourceId;

  /**
   * Constructor.
   *
   * @param authorizedResourceId
   *          the authorized resource id.
   * @param authorizedResourceDisplayName
   *          the authorized resource display name.
   * @param action
   *          the action.
   * @param actionDisplayName
   *          the action display name.
   * @param targetResourceId
   *          the target resource id.
   */
  public DisplayPermission(final Long authorizedResourceId, final String authorizedResourceDisplayName, final String action, final String actionDisplayName, final Long targetResourceId) {
    this.authorizedResourceId = authorizedResourceId;
    this.authorizedResourceDisplayName = authorizedResourceDisplayName;
    this.action = action;
    this.actionDisplayName = actionDisplayName;
    this.targetResourceId = targetResourceId;
  }

  public Long getAuthorizedResourceId() {
    return authorizedResourceId;
  }

  public String getAuthorizedResourceDisplayName() {
    return authorizedResourceDisplayName;
  }

  public String getAction() {
    return action;
  }

  public String getActionDisplayName() {
    return actionDisplayName;
  }

  public Long getTargetResourceId() {
    return targetResourceId;
  }
}
