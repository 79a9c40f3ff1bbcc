/*
 * Runs the service and authenticator end to end against the "test" persistence unit, with the
 * implementations wrapped by `TransactionalProxy` and the service registered in a freshly started
 * OSGi framework for the context's lookups. The browser is faked with dynamic proxies over one map
 * that stands for the current session: a login may replace it and an invalidate clears it. Every
 * request passes through `AuthenticationFilter` via `inRequest`. Each test starts from four seeded
 * resources whose credential equals their principal.
 */
package biz.fenrevo.authentication.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import biz.fenrevo.authentication.api.AuthenticatedResourceType;
import biz.fenrevo.authentication.api.AuthenticationException;
import biz.fenrevo.authentication.api.AuthenticationService;
import biz.fenrevo.authentication.api.AuthenticationServiceException;
import biz.fenrevo.authentication.api.Authenticator;
import biz.fenrevo.authentication.api.ErrorCode;
import biz.fenrevo.authentication.api.context.AuthenticationContext;
import biz.fenrevo.authentication.api.dto.AuthenticatedResource;
import biz.fenrevo.authentication.api.listener.AuthenticationEventListener;
import biz.fenrevo.authentication.core.web.servlet.AuthenticationFilter;
import biz.fenrevo.resource.core.ResourceCoreServiceImpl;
import biz.fenrevo.resource.core.api.ResourceCoreService;
import biz.fenrevo.util.lang.jpa.TransactionalProxy;
import biz.fenrevo.util.service.core.osgi.SystemBundleFrameworkUtilHelper;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public class AuthenticationTest {

  /**
   * JUnit creates one instance per test method, so each test gets its own factory, which `stop`
   * closes.
   */
  private final EntityManagerFactory emf = Persistence.createEntityManagerFactory("test");

  private final AuthenticationService service;

  private final Authenticator authenticator;

  /**
   * The attributes of the current HTTP session of the browser, null without a session.
   */
  private Map<String, Object> session;

  /**
   * Holds "in x" and "out x" entries in the order the listener is called.
   */
  private final List<String> events = new ArrayList<String>();

  private final AuthenticationEventListener listener = new AuthenticationEventListener() {

    @Override
    public void loggedIn(final AuthenticatedResource authenticatedResource) {
      events.add("in " + authenticatedResource.getPrincipal());
    }

    @Override
    public void loggedOut(final AuthenticatedResource authenticatedResource) {
      events.add("out " + authenticatedResource.getPrincipal());
    }
  };

  public AuthenticationTest() throws Exception {
    // All three implementations share the proxy's `EntityManager`, and each is called only through
    // `tx.wrap`.
    TransactionalProxy tx = new TransactionalProxy(emf);
    ResourceCoreServiceImpl core = new ResourceCoreServiceImpl();
    core.setEm(tx.getEntityManager());
    AuthenticationServiceImpl serviceImpl = new AuthenticationServiceImpl();
    serviceImpl.setEm(tx.getEntityManager());
    // The core service is wrapped too, since `createAuthcResourceWithResource` calls it.
    serviceImpl.setResourceCoreService(
        (ResourceCoreService) tx.wrap(core, ResourceCoreService.class));
    service = (AuthenticationService) tx.wrap(serviceImpl, AuthenticationService.class);
    AuthenticatorImpl authenticatorImpl = new AuthenticatorImpl();
    authenticatorImpl.setEm(tx.getEntityManager());
    authenticator = (Authenticator) tx.wrap(authenticatorImpl, Authenticator.class);
    // A new temporary storage directory keeps each framework start apart.
    BundleContext context = SystemBundleFrameworkUtilHelper.startFramework(
        Collections.singletonMap(Constants.FRAMEWORK_STORAGE,
            Files.createTempDirectory("osgi").toString()))
        .getBundleContext();
    context.registerService(AuthenticationService.class, service, null);

    // SYSTEM and GUEST are inactive, so they can never log in; SUPER_USER and the untyped "user"
    // are active.
    seed(AuthenticatedResourceType.SYSTEM, "system", false);
    seed(AuthenticatedResourceType.GUEST, "guest", false);
    seed(AuthenticatedResourceType.SUPER_USER, "superuser", true);
    seed(null, "user", true);
  }

  private void seed(final AuthenticatedResourceType type, final String principal,
      final boolean active) {
    // Null locale at creation, so the DTO answers the default locale.
    AuthenticatedResource resource =
        service.createAuthcResourceWithResource(principal, principal, null, active);
    if (type != null) {
      service.createAuthcConfig(type, resource.getAuthenticatedResourceId());
    }
  }

  @After
  public void stop() throws Exception {
    SystemBundleFrameworkUtilHelper.stopFramework();
    emf.close();
  }

  private HttpServletRequest request() {
    return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
          // Every call is treated as `getSession(create)`. Asking with TRUE creates the map when
          // there is none, and asking with false returns null while there is no session.
          if (((session == null) && Boolean.TRUE.equals(args[0]))) {
            session = new HashMap<String, Object>();
          }
          // A new session proxy over the same map is returned each time, so attributes survive
          // from one request to the next while the map lives.
          return (session == null) ? null : session(session);
        });
  }

  private HttpSession session(final Map<String, Object> attributes) {
    return (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { HttpSession.class }, (proxy, method, args) -> {
          switch (method.getName()) {
            case "getAttribute":
              return attributes.get(args[0]);
            case "setAttribute":
              return attributes.put((String) args[0], args[1]);
            default:
              // Any other method, which in practice is invalidate, drops the map, so the next
              // `getSession(true)` starts with no attributes.
              session = null;
              return null;
          }
        });
  }

  /**
   * Runs the call in a request through the authentication filter.
   */
  private <T> T inRequest(final java.util.concurrent.Callable<T> call) throws Exception {
    // The chain lambda can neither assign a local nor throw a checked exception. The result is
    // therefore collected in a list, and failures are wrapped in `IllegalStateException` and
    // unwrapped below.
    List<T> result = new ArrayList<T>();
    FilterChain chain = (request, response) -> {
      try {
        result.add(call.call());
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    };
    try {
      new AuthenticationFilter().doFilter(request(), null, chain);
    } catch (IllegalStateException e) {
      throw (Exception) e.getCause();
    }
    // Verifies that the filter unbound the context once the chain returned.
    assertNull(AuthenticationContext.getCurrentInstance());
    return result.get(0);
  }

  private String who() throws Exception {
    return inRequest(() -> {
      AuthenticationContext context = AuthenticationContext.getCurrentInstance();
      // For example, a session logged in as "superuser" gives "superuser authenticated superuser",
      // and no session gives "guest guest" because GUEST is not authenticated.
      return context.getAuthenticatedResource().getPrincipal()
          + (context.isAuthenticated() ? " authenticated" : "")
          + (context.isGuest() ? " guest" : "") + (context.isSuperuser() ? " superuser" : "")
          + (context.isSystem() ? " system" : "");
    });
  }

  private boolean login(final String principal, final String credential) throws Exception {
    return inRequest(() -> {
      try {
        // With `keepCurrentSession` null, each login replaces the session.
        authenticator.login(principal, credential, null, listener);
        return true;
      } catch (AuthenticationException e) {
        return false;
      }
    });
  }

  /**
   * Fails if no exception is thrown; exceptions of other types propagate out of the test.
   */
  private static void assertRefused(final ErrorCode errorCode, final Runnable call) {
    try {
      call.run();
      fail();
    } catch (AuthenticationServiceException e) {
      assertEquals(errorCode, e.getErrorCode());
    }
  }

  @Test
  public void loginAndLogoutChangeWhoTheContextTells() throws Exception {
    assertEquals("guest guest", who());
    assertFalse(login("user", "wrong"));
    assertFalse(login("nobody", "user"));
    // The guest is refused because it is inactive, even with its own matching credential.
    assertFalse(login("guest", "guest"));
    assertEquals("guest guest", who());
    assertTrue(login("user", "user"));
    assertEquals("user authenticated", who());
    inRequest(() -> {
      authenticator.logout(listener);
      return null;
    });
    assertEquals("guest guest", who());
    // Only the one successful login and the logout are recorded; refused logins produce no events.
    assertEquals("[in user, out user]", events.toString());
    assertTrue(login("superuser", "superuser"));
    assertEquals("superuser authenticated superuser", who());
    // Writing the attribute directly is enough for the context to resolve the inactive "system"
    // resource, since activity is checked only at login.
    session.put(biz.fenrevo.authentication.core.context.SessionAuthenticationContext.PRINCIPAL,
        "system");
    assertEquals("system authenticated system", who());
  }

  @Test
  public void passwordIsChangedWithOrWithoutTheOldOne() throws Exception {
    assertRefused(ErrorCode.WRONG_CREDENTIAL,
        () -> service.updateAuthcResourceCredentialWithCheck("user", "wrong", "new"));
    // After the checked change, the old credential no longer logs in.
    service.updateAuthcResourceCredentialWithCheck("user", "user", "new");
    assertFalse(login("user", "user"));
    assertTrue(login("user", "new"));
    service.updateAuthcResourceCredential("user", "other");
    assertTrue(login("user", "other"));
    // An unknown principal is refused by `getByPrincipal` before anything changes.
    assertRefused(ErrorCode.AUTHENTICATED_RESOURCE_NOT_FOUND,
        () -> service.updateAuthcResourceCredential("nobody", "x"));
  }

  private String requestKey(final String principal, final Date expiration) {
    List<String> keys = new ArrayList<String>();
    // The notifier records "principal key", so the key is the text after the prefix; for "user"
    // that is `substring(5)`.
    service.createForgotCredentialChangeRequest(principal, expiration,
        (notified, key, expirationDate) -> keys.add(notified + " " + key));
    assertTrue(keys.get(0).startsWith(principal + " "));
    return keys.get(0).substring(principal.length() + 1);
  }

  @Test
  public void forgottenPasswordIsSetOnceWithAKeyThatHasNotExpired() throws Exception {
    String replaced = requestKey("user", null);
    // This second request replaces the first one, whose key is then unknown.
    String key = requestKey("user", null);
    assertRefused(ErrorCode.REQUEST_KEY_NOT_FOUND,
        () -> service.updateForgotAuthcResourceCredential(replaced, "x"));
    assertEquals("user", service.updateForgotAuthcResourceCredential(key, "new").getPrincipal());
    assertTrue(login("user", "new"));
    assertRefused(ErrorCode.REQUEST_KEY_NOT_FOUND,
        () -> service.updateForgotAuthcResourceCredential(key, "again"));
    // An expiration one second in the past is refused as expired, while the key still exists.
    String expired = requestKey("user", new Date(System.currentTimeMillis() - 1000));
    assertRefused(ErrorCode.REQUEST_KEY_EXPIRED,
        () -> service.updateForgotAuthcResourceCredential(expired, "x"));
    // An unknown principal throws before the notifier runs, so `keys.get(0)` is never reached.
    assertRefused(ErrorCode.AUTHENTICATED_RESOURCE_NOT_FOUND,
        () -> requestKey("nobody", null));
  }

  @Test
  public void storedLocaleIsWhatTheContextAnswers() throws Exception {
    // No locale was stored, so the default locale is answered.
    assertEquals(Locale.getDefault(), service.readAuthcResourceByPrincipal("user").getLocale());
    service.updateAuthcResourceLocale("user", Locale.GERMANY);
    assertTrue(login("user", "user"));
    // The context resolves the logged-in user, whose stored "de_DE" is converted back to
    // `Locale.GERMANY`.
    assertEquals(Locale.GERMANY, inRequest(
        () -> AuthenticationContext.getCurrentInstance().getAuthenticatedResource().getLocale()));
    assertNull(service.readAuthcResourceByPrincipal("nobody"));
  }
}
