package biz.fenrevo.authorization.api.dto;

import java.io.Serializable;

/**
 * An action of an authorized resource type on a target resource type.
 */
public class ActionMapping implements Serializable {

  private static final long serialVersionUID = 1L;

  private final Long mappingId;

  private final String authorizedResourceTypeName;

  private final String action;

  private final String targetResourceTypeName;

  /**
   * Constructor.
   *
   * @param mappingId
   *          the mapping id.
   * @param authorizedResourceTypeName
   *          the authorized resource type name.
   * @param action
   *          the action.
   * @param targetResourceTypeName
   *          the target resource type name.
   */
  public ActionMapping(final Long mappingId, final String authorizedResourceTypeName, final String action, final String targetResourceTypeName) {
    this.mappingId = mappingId;
    this.authorizedResourceTypeName = authorizedResourceTypeName;
    this.action = action;
    this.targetResourceTypeName = targetResourceTypeName;
  }

  public Long getMappingId() {
    return mappingId;
  }

  public String getAuthorizedResourceTypeName() {
    return authorizedResourceTypeName;
  }

  public String getAction() {
    return action;
  }

  public String getTargetResourceTypeName() {
    return targetResourceTypeName;
  }
}
