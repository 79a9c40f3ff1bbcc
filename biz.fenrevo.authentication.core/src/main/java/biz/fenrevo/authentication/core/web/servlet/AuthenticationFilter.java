/*
 * Servlet filter that binds a new `SessionAuthenticationContext` for each request to the current
 * thread for the rest of the chain, then unbinds it.
 */
package biz.fenrevo.authentication.core.web.servlet;

import biz.fenrevo.authentication.api.context.AuthenticationContext;
import biz.fenrevo.authentication.core.context.SessionAuthenticationContext;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Binds the {@link AuthenticationContext} of the HTTP session for each request.
 */
public class AuthenticationFilter implements Filter {

  @Override
  public void destroy() {
  }

  @Override
  public void doFilter(final ServletRequest request, final ServletResponse response,
      final FilterChain chain) throws IOException, ServletException {
    // Bound before the chain runs, so `AuthenticatorImpl`, `AuthenticationQueryUtil` and other
    // callers inside the request find it.
    AuthenticationContext.setCurrentInstance(
        new SessionAuthenticationContext((HttpServletRequest) request));
    try {
      chain.doFilter(request, response);
    } finally {
      // Unbinding in finally clears the thread-local even when the chain throws; otherwise a
      // thread serving a later request would still see this request's context.
      AuthenticationContext.setCurrentInstance(null);
    }
  }

  @Override
  public void init(final FilterConfig filterConfig) {
  }
}
