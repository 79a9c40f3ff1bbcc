/*
 * Resolves the authorized resource from the current authentication context and builds its
 * permission checker chain from service-located checkers. The chained base class calls both
 * methods on every authorization query, so a fresh chain is built each time.
 */
package biz.fenrevo.authorization.core.context;

import biz.fenrevo.authentication.api.context.AuthenticationContext;
import biz.fenrevo.authentication.api.dto.AuthenticatedResource;
import biz.fenrevo.authorization.api.PermissionChecker;
import biz.fenrevo.authorization.api.PermissionCheckerChain;
import biz.fenrevo.authorization.core.DefaultPermissionCheckerChainImpl;
import biz.fenrevo.util.lang.validation.ValidationUtil;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.Collection;
import java.util.List;

/**
 * Implementation of {@link biz.fenrevo.authorization.api.context.AuthorizationContext} that runs
 * behind Authentication module.
 */
public class AuthenticatedAuthorizationContext extends ChainedAuthorizationContext {

  protected static final String DEFAULT_PERMISSION_CHECKER_FILTER = "valami";

  /**
   * A default checker is chosen only when exactly one PermissionChecker service is found; none or
   * several leave it null. The chain is always created here, so this subclass never returns null.
   */
  @Override
  protected PermissionCheckerChain createPermissionCheckerChain(
      final Collection<PermissionChecker> availablePermissionCheckers) {
    List<PermissionChecker> defaultPermissionCheckers =
        ServiceLocatorUtil.getServices(PermissionChecker.class);
    PermissionChecker defaultPermissionChecker = null;

    if ((defaultPermissionCheckers != null) && (defaultPermissionCheckers.size() == 1)) {
      defaultPermissionChecker = defaultPermissionCheckers.get(0);
    }

    return new DefaultPermissionCheckerChainImpl(defaultPermissionChecker,
        availablePermissionCheckers);

  }

  /**
   * Reads the authenticated resource of the current request and checks it for null before taking
   * its id. The id itself may still be null, which callers treat as "not authorized".
   */
  @Override
  public Long getAuthorizedResourceId() {
    AuthenticationContext authenticationContext = AuthenticationContext.getCurrentInstance();
    AuthenticatedResource authenticatedResource = authenticationContext.getAuthenticatedResource();
    ValidationUtil.isNotNull(authenticatedResource,
        "authenticatedResource cannot be null");
    return authenticatedResource.getResourceId();
  }

}
