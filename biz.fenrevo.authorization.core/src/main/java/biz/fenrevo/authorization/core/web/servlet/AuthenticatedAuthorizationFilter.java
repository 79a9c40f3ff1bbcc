package biz.fenrevo.authorization.core.web.servlet;

import biz.fenrevo.authorization.api.context.AuthorizationContext;
import biz.fenrevo.authorization.api.web.servlet.AbstractAuthorizationFilter;
import biz.fenrevo.authorization.core.context.AuthenticatedAuthorizationContext;

/**
 * Authorization filter implementation that runs behind Authentication module.
 */
public class AuthenticatedAuthorizationFilter extends AbstractAuthorizationFilter {

  /**
   * Creates an authorization context backed by the authenticated resource.
   */
  protected AuthorizationContext createAuthorizationContext() {
    // Creates a new context on each call, so no state is shared between the contexts it returns.
    return new AuthenticatedAuthorizationContext();
  }

}
