/*
 * Answers who is using one request by reading the principal attribute from its HTTP session and
 * resolving it through the `AuthenticationService` obtained from `ServiceLocatorUtil`, falling
 * back to the GUEST resource. Nothing is kept between calls, so each question repeats the lookups.
 * The type checks compare the resolved backing resource id with the id that
 * `AuthenticatedResourceTypeCache` holds for the type.
 */
package biz.fenrevo.authentication.core.context;

import biz.fenrevo.authentication.api.AuthenticatedResourceType;
import biz.fenrevo.authentication.api.AuthenticationService;
import biz.fenrevo.authentication.api.context.AuthenticationContext;
import biz.fenrevo.authentication.api.dto.AuthenticatedResource;
import biz.fenrevo.authentication.core.AuthenticatedResourceTypeCache;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The authentication context of one request: the principal logged in to its HTTP session, or the
 * GUEST resource.
 */
public class SessionAuthenticationContext extends AuthenticationContext {

  /**
   * The session attribute that holds the principal logged in.
   */
  public static final String PRINCIPAL = SessionAuthenticationContext.class.getName()
      + ".PRINCIPAL";

  /**
   * Also handed out through `getRequest` so that `AuthenticatorImpl` can reach the session.
   */
  private final HttpServletRequest request;

  public SessionAuthenticationContext(final HttpServletRequest request) {
    this.request = request;
  }

  @Override
  public AuthenticatedResource getAuthenticatedResource() {
    AuthenticationService authenticationService =
        ServiceLocatorUtil.getService(AuthenticationService.class);
    String principal = getPrincipal();
    // A principal that no longer resolves also falls back to GUEST. The result is null only if
    // GUEST is not configured either.
    AuthenticatedResource authenticatedResource = (principal == null) ? null
        : authenticationService.readAuthcResourceByPrincipal(principal);
    if (authenticatedResource == null) {
      authenticatedResource =
          authenticationService.readAuthcResourceByType(AuthenticatedResourceType.GUEST);
    }
    return authenticatedResource;
  }

  private String getPrincipal() {
    // `getSession(false)` means that asking never creates a session.
    HttpSession session = request.getSession(false);
    return (session == null) ? null : (String) session.getAttribute(PRINCIPAL);
  }

  public HttpServletRequest getRequest() {
    return request;
  }

  @Override
  public boolean isAuthenticated() {
    // True whenever the attribute is set; the principal is not resolved for this check.
    return getPrincipal() != null;
  }

  @Override
  public boolean isGuest() {
    return isType(AuthenticatedResourceType.GUEST);
  }

  @Override
  public boolean isSuperuser() {
    return isType(AuthenticatedResourceType.SUPER_USER);
  }

  @Override
  public boolean isSystem() {
    return isType(AuthenticatedResourceType.SYSTEM);
  }

  private boolean isType(final AuthenticatedResourceType type) {
    AuthenticatedResource authenticatedResource = getAuthenticatedResource();
    // The backing resource id is compared. If the type is unconfigured the cache returns null, and
    // `equals(null)` is false.
    return (authenticatedResource != null) && authenticatedResource.getResourceId()
        .equals(AuthenticatedResourceTypeCache.getResourceId(type));
  }
}
