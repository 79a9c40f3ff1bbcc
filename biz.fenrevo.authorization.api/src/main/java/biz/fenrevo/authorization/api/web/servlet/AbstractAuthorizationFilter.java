package biz.fenrevo.authorization.api.web.servlet;

import biz.fenrevo.authorization.api.context.AuthorizationContext;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Binds the {@link AuthorizationContext} that {@link #createAuthorizationContext()} creates for
 * each request and unbinds it after.
 */
public abstract class AbstractAuthorizationFilter implements Filter {

  /**
   * Creates the context of a request.
   *
   * @return the context.
   */
  protected abstract AuthorizationContext createAuthorizationContext();

  @Override
  public void destroy() {
  }

  @Override
  public void doFilter(final ServletRequest request, final ServletResponse response,
      final FilterChain chain) throws IOException, ServletException {
    AuthorizationContext.setCurrentInstance(createAuthorizationContext());
    try {
      chain.doFilter(request, response);
    } finally {
      AuthorizationContext.setCurrentInstance(null);
    }
  }

  @Override
  public void init(final FilterConfig filterConfig) {
  }
}
