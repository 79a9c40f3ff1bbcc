package biz.fenrevo.authentication.api;

/**
 * The special authenticated resources, each configured once.
 */
public enum AuthenticatedResourceType {

  /**
   * The system itself.
   */
  SYSTEM,

  /**
   * Everyone who is not logged in.
   */
  GUEST,

  /**
   * The resource that passes every permission check.
   */
  SUPER_USER
}
