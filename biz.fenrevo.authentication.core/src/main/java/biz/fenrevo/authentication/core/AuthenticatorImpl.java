/*
 * Logs a principal in by checking the stored entity with the shared `findBy` query and then
 * writing the principal into the HTTP session under `SessionAuthenticationContext.PRINCIPAL`;
 * logout invalidates that session. Both methods reach the request through the thread's
 * `AuthenticationContext`, so they only work inside a request that `AuthenticationFilter` has
 * bound.
 */
package biz.fenrevo.authentication.core;

import biz.fenrevo.authentication.api.AuthenticationException;
import biz.fenrevo.authentication.api.Authenticator;
import biz.fenrevo.authentication.api.context.AuthenticationContext;
import biz.fenrevo.authentication.api.dto.AuthenticatedResource;
import biz.fenrevo.authentication.api.listener.AuthenticationEventListener;
import biz.fenrevo.authentication.core.context.SessionAuthenticationContext;
import biz.fenrevo.authentication.entity.AuthenticatedResourceEntity;
import biz.fenrevo.authentication.entity.AuthenticatedResourceEntity_;

import javax.persistence.EntityManager;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Keeps the login in the HTTP session of the request that the authentication filter bound.
 */
public class AuthenticatorImpl implements Authenticator {

  private EntityManager em;

  /**
   * The cast expects the bound context to be the `SessionAuthenticationContext` that
   * `AuthenticationFilter` creates.
   */
  private static HttpServletRequest getRequest() {
    return ((SessionAuthenticationContext) AuthenticationContext.getCurrentInstance())
        .getRequest();
  }

  @Override
  public void login(final String principal, final String credential,
      final Boolean keepCurrentSession, final AuthenticationEventListener listener)
      throws AuthenticationException {
    AuthenticatedResourceEntity entity = AuthenticationServiceImpl.findBy(em,
        AuthenticatedResourceEntity.class, AuthenticatedResourceEntity_.principal, principal);
    // An unknown principal, an inactive resource, a null credential and a mismatching credential
    // all raise the same exception and message, so the caller cannot tell which check failed.
    if ((entity == null) || !entity.isActive() || (credential == null)
        || !credential.equals(entity.getCredential())) {
      throw new AuthenticationException("Login failed for principal [" + principal + "]");
    }
    HttpServletRequest request = getRequest();
    HttpSession session = request.getSession(false);
    // Unless `keepCurrentSession` is exactly TRUE (null counts as false), an existing session is
    // invalidated. `getSession(true)` then starts a fresh one, so no earlier attribute carries
    // over into the login.
    if ((session != null) && !Boolean.TRUE.equals(keepCurrentSession)) {
      session.invalidate();
    }
    request.getSession(true).setAttribute(SessionAuthenticationContext.PRINCIPAL, principal);
    if (listener != null) {
      listener.loggedIn(AuthenticationServiceImpl.transform(entity));
    }
  }

  @Override
  public void logout(final AuthenticationEventListener listener) {
    // The resource is read before the session ends, because afterwards the context would answer
    // the GUEST resource. The listener therefore receives the user who was logged in.
    AuthenticatedResource authenticatedResource =
        AuthenticationContext.getCurrentInstance().getAuthenticatedResource();
    HttpSession session = getRequest().getSession(false);
    if (session != null) {
      session.invalidate();
    }
    if (listener != null) {
      listener.loggedOut(authenticatedResource);
    }
  }

  public void setEm(final EntityManager em) {
    this.em = em;
  }
}
