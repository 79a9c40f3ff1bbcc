package biz.fenrevo.authorization.api.param;

import java.io.Serializable;
import java.util.Set;

/**
 * Filter of findPermissions; a null or empty set matches everything.
 */
public class FindPermissionsFilter implements Serializable {

  private static final long serialVersionUID = 1L;

  private final Set<Long> authorizedResourceIds;

  private final Set<String> actions;

  private final Set<Long> targetResourceIds;

  /**
   * Constructor.
   *
   * @param authorizedResourceIds
   *          the authorized resources.
   * @param actions
   *          the actions.
   * @param targetResourceIds
   *          the target resources.
   */
  public FindPermissionsFilter(final Set<Long> authorizedResourceIds, final Set<String> actions,
      final Set<Long> targetResourceIds) {
    this.authorizedResourceIds = authorizedResourceIds;
    this.actions = actions;
    this.targetResourceIds = targetResourceIds;
  }

  public Set<String> getActions() {
    return actions;
  }

  public Set<Long> getAuthorizedResourceIds() {
    return authorizedResourceIds;
  }

  public Set<Long> getTargetResourceIds() {
    return targetResourceIds;
  }
}
