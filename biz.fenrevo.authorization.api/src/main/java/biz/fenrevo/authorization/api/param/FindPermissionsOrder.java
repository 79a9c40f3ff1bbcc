package biz.fenrevo.authorization.api.param;

/**
 * The fields that findPermissions can order by.
 */
public enum FindPermissionsOrder {

  /**
   * The authorized resource.
   */
  AUTHORIZED_RESOURCE,

  /**
   * The action.
   */
  ACTION,

  /**
   * The target resource.
   */
  TARGET_RESOURCE
}
