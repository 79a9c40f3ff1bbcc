/*
 * Builds the service stack the integration tests run on. It starts an OSGi framework with a fresh
 * temporary storage directory, creates each service implementation by hand, gives every
 * persistence-backed one the same EntityManager from the TransactionalProxy, wraps each in that
 * proxy and registers the wrapped instance in the framework. Services are built in dependency
 * order, each receiving the proxies registered before it; the guest and superuser authenticated
 * resources are then seeded with their config. as runs a call the way a request would, and close
 * tears everything down and must be called after each use.
 */
package biz.fenrevo.authorization.integration;

import biz.fenrevo.authentication.api.AuthenticatedResourceType;
import biz.fenrevo.authentication.api.AuthenticationService;
import biz.fenrevo.authentication.api.context.AuthenticationContext;
import biz.fenrevo.authentication.api.dto.AuthenticatedResource;
import biz.fenrevo.authentication.core.AuthenticationServiceImpl;
import biz.fenrevo.authorization.api.AuthorizationService;
import biz.fenrevo.authorization.api.PermissionChecker;
import biz.fenrevo.authorization.api.context.AuthorizationContext;
import biz.fenrevo.authorization.core.AuthorizationPersistenceServiceImpl;
import biz.fenrevo.authorization.core.AuthorizationServiceImpl;
import biz.fenrevo.authorization.core.DefaultPermissionCheckerImpl;
import biz.fenrevo.authorization.core.api.AuthorizationCacheManager;
import biz.fenrevo.authorization.core.api.AuthorizationPersistenceService;
import biz.fenrevo.authorization.core.cache.AuthorizationCacheManagerImpl;
import biz.fenrevo.authorization.core.web.servlet.AuthenticatedAuthorizationFilter;
import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.localization.core.LocalizationPresistenceServiceImpl;
import biz.fenrevo.localization.core.LocalizationServiceImpl;
import biz.fenrevo.localization.core.api.LocalizationPresistenceService;
import biz.fenrevo.resource.api.ResourceService;
import biz.fenrevo.resource.core.ResourceCoreServiceImpl;
import biz.fenrevo.resource.core.ResourceServiceImpl;
import biz.fenrevo.resource.core.api.ResourceCoreService;
import biz.fenrevo.simpleweb.api.SimplewebService;
import biz.fenrevo.simpleweb.core.SimplewebPersistenceServiceImpl;
import biz.fenrevo.simpleweb.core.SimplewebServiceImpl;
import biz.fenrevo.simpleweb.core.api.SimplewebPersistenceService;
import biz.fenrevo.util.lang.jpa.TransactionalProxy;
import biz.fenrevo.util.service.core.osgi.SystemBundleFrameworkUtilHelper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.FilterChain;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * The authorization services on H2, wired and registered as the demo's start does it, with the
 * seeded special resources.
 */
public class AuthorizationWiring {

  /**
   * Uses the persistence unit "test"; close releases it.
   */
  final EntityManagerFactory emf = Persistence.createEntityManagerFactory("test");

  /**
   * The one proxy factory: it supplies the shared EntityManager and wraps every service registered
   * through register.
   */
  final TransactionalProxy tx = new TransactionalProxy(emf);

  final BundleContext context;

  final ResourceCoreService resourceCore;

  final ResourceService resources;

  final SimplewebService pages;

  final LocalizationService localization;

  final AuthenticationService authentication;

  /**
   * One instance is handed to both the authorization service and the permission checker, so both
   * work on the same cache.
   */
  final AuthorizationCacheManager cache = new AuthorizationCacheManagerImpl();

  final AuthorizationPersistenceService persistence;

  final AuthorizationService authorization;

  final PermissionChecker checker;

  final AuthenticatedResource guest;

  final AuthenticatedResource superuser;

  AuthorizationWiring() throws Exception {
    // A new temporary directory per wiring keeps framework storage from carrying over between
    // tests.
    context = SystemBundleFrameworkUtilHelper.startFramework(
        Collections.singletonMap(Constants.FRAMEWORK_STORAGE,
            Files.createTempDirectory("osgi").toString()))
        .getBundleContext();
    EntityManager em = tx.getEntityManager();
    ResourceCoreServiceImpl resourceCoreImpl = new ResourceCoreServiceImpl();
    resourceCoreImpl.setEm(em);
    // Dependents get this proxy, not the plain implementation, so their calls go through the
    // transactional wrapper too.
    ResourceCoreService resourceCoreService = register(ResourceCoreService.class, resourceCoreImpl);
    this.resourceCore = resourceCoreService;
    ResourceServiceImpl resource = new ResourceServiceImpl();
    resource.setResourceCoreService(resourceCoreService);
    resources = register(ResourceService.class, resource);
    SimplewebPersistenceServiceImpl pagePersistence = new SimplewebPersistenceServiceImpl();
    pagePersistence.setEm(em);
    pagePersistence.setResourceCoreService(resourceCoreService);
    SimplewebServiceImpl page = new SimplewebServiceImpl();
    page.setSimplewebPersistenceService(
        register(SimplewebPersistenceService.class, pagePersistence));
    pages = register(SimplewebService.class, page);
    LocalizationPresistenceServiceImpl localizationPersistence =
        new LocalizationPresistenceServiceImpl();
    localizationPersistence.setEm(em);
    LocalizationServiceImpl localizationImpl = new LocalizationServiceImpl();
    localizationImpl.setLocalizationPresistenceService(
        register(LocalizationPresistenceService.class, localizationPersistence));
    localization = register(LocalizationService.class, localizationImpl);
    AuthenticationServiceImpl authenticationImpl = new AuthenticationServiceImpl();
    authenticationImpl.setEm(em);
    authenticationImpl.setResourceCoreService(resourceCoreService);
    authentication = register(AuthenticationService.class, authenticationImpl);
    // Registered directly rather than through register, so the cache is not wrapped in a
    // transactional proxy.
    context.registerService(AuthorizationCacheManager.class, cache, null);
    AuthorizationPersistenceServiceImpl persistenceImpl = new AuthorizationPersistenceServiceImpl();
    persistenceImpl.setEm(em);
    persistence = register(AuthorizationPersistenceService.class, persistenceImpl);
    AuthorizationServiceImpl authorizationImpl = new AuthorizationServiceImpl();
    authorizationImpl.setEm(em);
    authorizationImpl.setAuthorizationCacheManager(cache);
    authorizationImpl.setAuthorizationPersistenceService(persistence);
    authorization = register(AuthorizationService.class, authorizationImpl);
    DefaultPermissionCheckerImpl checkerImpl = new DefaultPermissionCheckerImpl();
    checkerImpl.setAuthorizationCacheManager(cache);
    checkerImpl.setAuthorizationPersistenceService(persistence);
    checker = register(PermissionChecker.class, checkerImpl);

    // The two seeded resources differ in their final argument, false for the guest and true for
    // the superuser; createAuthcConfig then records each under its GUEST or SUPER_USER type.
    guest = authentication.createAuthcResourceWithResource("guest", "guest", null, false);
    authentication.createAuthcConfig(AuthenticatedResourceType.GUEST,
        guest.getAuthenticatedResourceId());
    superuser = authentication.createAuthcResourceWithResource("superuser", "s", null, true);
    authentication.createAuthcConfig(AuthenticatedResourceType.SUPER_USER,
        superuser.getAuthenticatedResourceId());
  }

  /**
   * Creates a resource of type "Thing" for tests that need arbitrary resource ids.
   */
  Long resource() {
    return resources.createResource("Thing").getResourceId();
  }

  <T> T register(final Class<T> type, final T service) {
    // wrap returns a proxy implementing the given interface; the cast restores the type, and that
    // proxy is both registered and returned.
    T proxy = type.cast(tx.wrap(service, type));
    context.registerService(type, proxy, null);
    return proxy;
  }

  /**
   * Stops the framework before closing the factory the registered services use.
   */
  void close() throws Exception {
    SystemBundleFrameworkUtilHelper.stopFramework();
    emf.close();
  }

  /**
   * Runs the call as the resource would in a request: the authentication context tells the
   * resource, and the authorization filter binds the authorization context.
   */
  <T> T as(final AuthenticatedResource resource, final Callable<T> call) throws Exception {
    // The guest and superuser are told apart by reference: only the exact objects seeded above
    // count, so an equal copy would be treated as an authenticated, non-super user.
    AuthenticationContext.setCurrentInstance(new AuthenticationContext() {

      @Override
      public AuthenticatedResource getAuthenticatedResource() {
        return resource;
      }

      @Override
      public boolean isAuthenticated() {
        return resource != guest;
      }

      @Override
      public boolean isGuest() {
        return resource == guest;
      }

      @Override
      public boolean isSuperuser() {
        return resource == superuser;
      }

      @Override
      public boolean isSystem() {
        return false;
      }
    });
    // The chain lambda cannot assign a local, so the call's value is passed out through this list.
    List<T> result = new ArrayList<T>();
    // FilterChain allows only IOException and ServletException, so checked exceptions from the
    // call are wrapped; a failed assertion is an Error and passes through uncaught.
    FilterChain chain = (request, response) -> {
      try {
        result.add(call.call());
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    };
    try {
      // The filter gets null request and response; the calls made here rely on it not reading
      // them.
      new AuthenticatedAuthorizationFilter().doFilter(null, null, chain);
    } finally {
      // Cleared even when the call throws, so the next as starts without this resource.
      AuthenticationContext.setCurrentInstance(null);
    }
    // Catches a filter that leaves the authorization context bound, which would leak into later
    // calls on this thread.
    if (AuthorizationContext.getCurrentInstance() != null) {
      throw new AssertionError("the filter left the context bound");
    }
    // The chain added exactly one value; if the call threw, the exception has already left before
    // this line.
    return result.get(0);
  }
}
