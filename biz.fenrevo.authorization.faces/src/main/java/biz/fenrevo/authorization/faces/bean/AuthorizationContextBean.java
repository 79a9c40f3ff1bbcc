/*
 * Answers permission checks by forwarding each query to the current authorization context, which
 * is looked up again on every call.
 */
package biz.fenrevo.authorization.faces.bean;

import biz.fenrevo.authorization.api.context.AuthorizationContext;

public class AuthorizationContextBean {

  public boolean hasPermission(final long targetResourceId, final String actionId) {
    // The context expects the action id first and the resource id second, the reverse of this
    // method's parameters.
    return AuthorizationContext.getCurrentInstance().hasPermission(actionId, targetResourceId);
  }

  public boolean hasPermissionForType(final String targetResourceType, final String actionId) {
    return AuthorizationContext.getCurrentInstance().hasPermissionForType(targetResourceType,
        actionId);
  }

}
