/*
 * Starts the web demo inside the servlet container: it builds the persistence unit from an H2 URL,
 * starts an embedded OSGi framework in a temporary storage folder, and registers the services on
 * it wrapped by a TransactionalProxy that shares one EntityManager. Services are built in
 * dependency order and receive the registered proxies of the services they call, so calls between
 * them also pass the transactional wrapper. The localization tracker, the localization bundles and
 * the database seeding follow all services; contextDestroyed stops the tracker, the simpleweb
 * service and the framework before closing the factory.
 */
package biz.fenrevo.demo.start;

import biz.fenrevo.authentication.api.AuthenticationService;
import biz.fenrevo.authentication.api.Authenticator;
import biz.fenrevo.authentication.core.AuthenticationServiceImpl;
import biz.fenrevo.authentication.core.AuthenticatorImpl;
import biz.fenrevo.authorization.api.AuthorizationService;
import biz.fenrevo.authorization.api.PermissionChecker;
import biz.fenrevo.authorization.core.AuthorizationPersistenceServiceImpl;
import biz.fenrevo.authorization.core.AuthorizationServiceImpl;
import biz.fenrevo.authorization.core.DefaultPermissionCheckerImpl;
import biz.fenrevo.authorization.core.api.AuthorizationCacheManager;
import biz.fenrevo.authorization.core.api.AuthorizationPersistenceService;
import biz.fenrevo.authorization.core.cache.AuthorizationCacheManagerImpl;
import biz.fenrevo.demo.init.DatabaseInit;
import biz.fenrevo.demo.web.api.DemoTagginghelper;
import biz.fenrevo.demo.web.core.DemoTagginghelperImpl;
import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.localization.core.LocalizationBundleTrackerInitializerImpl;
import biz.fenrevo.localization.core.LocalizationPresistenceServiceImpl;
import biz.fenrevo.localization.core.LocalizationServiceImpl;
import biz.fenrevo.localization.core.LocalizedMessageServiceImpl;
import biz.fenrevo.localization.core.api.LocalizationPresistenceService;
import biz.fenrevo.localization.core.api.LocalizedMessageService;
import biz.fenrevo.mimestore.api.ImagestoreService;
import biz.fenrevo.mimestore.api.InMemoryMimestore;
import biz.fenrevo.mimestore.api.MimestoreService;
import biz.fenrevo.resource.api.ResourceService;
import biz.fenrevo.resource.core.ResourceCoreServiceImpl;
import biz.fenrevo.resource.core.ResourceServiceImpl;
import biz.fenrevo.resource.core.api.ResourceCoreService;
import biz.fenrevo.simpleweb.api.SimplewebService;
import biz.fenrevo.simpleweb.core.SimplewebPersistenceServiceImpl;
import biz.fenrevo.simpleweb.core.SimplewebServiceImpl;
import biz.fenrevo.simpleweb.core.api.SimplewebPersistenceService;
import biz.fenrevo.tagging.api.TaggingService;
import biz.fenrevo.tagging.core.TaggingPersistenceServiceImpl;
import biz.fenrevo.tagging.core.TaggingServiceImpl;
import biz.fenrevo.tagging.core.api.TaggingPersistenceService;
import biz.fenrevo.util.lang.jpa.TransactionalProxy;
import biz.fenrevo.util.service.core.osgi.SystemBundleFrameworkUtilHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Manifest;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * Starts the demo as the OSGi container and its wiring files did: the persistence unit, the
 * transactional services registered on an embedded framework, the localization bundles and the
 * seeded database.
 */
public class DemoStartListener implements ServletContextListener {

  /**
   * The setting (system property or context parameter) of the H2 database URL.
   */
  public static final String H2_URL = "biz.fenrevo.demo.h2.url";

  /**
   * Set in contextInitialized; the factory, tracker and simpleweb service are kept so
   * contextDestroyed can release them.
   */
  private EntityManagerFactory entityManagerFactory;

  private LocalizationBundleTrackerInitializerImpl bundleTracker;

  private SimplewebServiceImpl simplewebService;

  /**
   * Wraps every service passed to register and hands out the shared EntityManager, so it must
   * exist before the first register call.
   */
  private TransactionalProxy transactionalProxy;

  @Override
  public void contextDestroyed(final ServletContextEvent sce) {
    // The tracker and simpleweb service are shut down while the framework still runs; the factory
    // is closed last, after the framework holding the services has stopped.
    bundleTracker.destroy();
    simplewebService.destroy();
    try {
      SystemBundleFrameworkUtilHelper.stopFramework();
    } catch (Exception e) {
      // Stopping the framework may throw checked exceptions, which this listener method cannot
      // declare, so they are rethrown unchecked.
      throw new IllegalStateException(e);
    }
    entityManagerFactory.close();
  }

  @Override
  public void contextInitialized(final ServletContextEvent sce) {
    // The system property wins; the context parameter of the same name is only its default.
    String url = System.getProperty(H2_URL, sce.getServletContext().getInitParameter(H2_URL));
    // The web-demo persistence unit, with just the JDBC URL overridden.
    entityManagerFactory = Persistence.createEntityManagerFactory("web-demo",
        Collections.singletonMap("javax.persistence.jdbc.url", url));
    transactionalProxy = new TransactionalProxy(entityManagerFactory);
    // This one EntityManager is injected into every service below that takes one.
    EntityManager em = transactionalProxy.getEntityManager();
    try {
      Map<String, String> configuration = new HashMap<String, String>();
      // A new temporary folder on each start holds the framework storage, and onFirstInit clears
      // it when the framework first initializes.
      configuration.put(Constants.FRAMEWORK_STORAGE,
          Files.createTempDirectory("web-demo-osgi").toString());
      configuration.put(Constants.FRAMEWORK_STORAGE_CLEAN,
          Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
      BundleContext context =
          SystemBundleFrameworkUtilHelper.startFramework(configuration).getBundleContext();

      // Registered first, because the resource, simpleweb persistence, authentication, tagging
      // persistence and demo tagging services all receive its proxy.
      ResourceCoreServiceImpl resourceCore = new ResourceCoreServiceImpl();
      resourceCore.setEm(em);
      ResourceCoreService resourceCoreService =
          register(context, ResourceCoreService.class, resourceCore);
      ResourceServiceImpl resource = new ResourceServiceImpl();
      resource.setResourceCoreService(resourceCoreService);
      register(context, ResourceService.class, resource);

      SimplewebPersistenceServiceImpl simplewebPersistence = new SimplewebPersistenceServiceImpl();
      simplewebPersistence.setEm(em);
      simplewebPersistence.setResourceCoreService(resourceCoreService);
      simplewebService = new SimplewebServiceImpl();
      simplewebService.setSimplewebPersistenceService(
          register(context, SimplewebPersistenceService.class, simplewebPersistence));
      // init runs after its persistence proxy is set and before registration; the unwrapped
      // instance is kept for contextDestroyed.
      simplewebService.init();
      register(context, SimplewebService.class, simplewebService);

      LocalizationPresistenceServiceImpl localizationPersistence =
          new LocalizationPresistenceServiceImpl();
      localizationPersistence.setEm(em);
      LocalizationServiceImpl localization = new LocalizationServiceImpl();
      localization.setLocalizationPresistenceService(
          register(context, LocalizationPresistenceService.class, localizationPersistence));
      LocalizedMessageServiceImpl localizedMessage = new LocalizedMessageServiceImpl();
      localizedMessage.setLocalizationService(
          register(context, LocalizationService.class, localization));
      register(context, LocalizedMessageService.class, localizedMessage);

      AuthenticationServiceImpl authentication = new AuthenticationServiceImpl();
      authentication.setEm(em);
      authentication.setResourceCoreService(resourceCoreService);
      register(context, AuthenticationService.class, authentication);
      AuthenticatorImpl authenticator = new AuthenticatorImpl();
      authenticator.setEm(em);
      register(context, Authenticator.class, authenticator);

      // Registered without the transactional wrapper, and the same instance goes to the
      // authorization service and the permission checker, so both share one cache.
      AuthorizationCacheManager cacheManager = new AuthorizationCacheManagerImpl();
      context.registerService(AuthorizationCacheManager.class, cacheManager, null);
      AuthorizationPersistenceServiceImpl authorizationPersistence =
          new AuthorizationPersistenceServiceImpl();
      authorizationPersistence.setEm(em);
      AuthorizationPersistenceService authorizationPersistenceService =
          register(context, AuthorizationPersistenceService.class, authorizationPersistence);
      AuthorizationServiceImpl authorization = new AuthorizationServiceImpl();
      authorization.setEm(em);
      authorization.setAuthorizationCacheManager(cacheManager);
      authorization.setAuthorizationPersistenceService(authorizationPersistenceService);
      register(context, AuthorizationService.class, authorization);
      DefaultPermissionCheckerImpl permissionChecker = new DefaultPermissionCheckerImpl();
      permissionChecker.setAuthorizationCacheManager(cacheManager);
      permissionChecker.setAuthorizationPersistenceService(authorizationPersistenceService);
      register(context, PermissionChecker.class, permissionChecker);

      TaggingPersistenceServiceImpl taggingPersistence = new TaggingPersistenceServiceImpl();
      taggingPersistence.setEm(em);
      taggingPersistence.setResourceCoreService(resourceCoreService);
      TaggingPersistenceService taggingPersistenceService =
          register(context, TaggingPersistenceService.class, taggingPersistence);
      TaggingServiceImpl tagging = new TaggingServiceImpl();
      tagging.setTaggingPersistenceService(taggingPersistenceService);
      register(context, TaggingService.class, tagging);
      DemoTagginghelperImpl demoTagginghelper = new DemoTagginghelperImpl();
      demoTagginghelper.setEm(em);
      demoTagginghelper.setResourceCoreService(resourceCoreService);
      demoTagginghelper.setTaggingPersistenceService(taggingPersistenceService);
      register(context, DemoTagginghelper.class, demoTagginghelper);

      InMemoryMimestore mimestore = new InMemoryMimestore();
      // One in-memory store is registered unwrapped under both the image-store and mime-store
      // interfaces.
      context.registerService(ImagestoreService.class, mimestore, null);
      context.registerService(MimestoreService.class, mimestore, null);

      // The tracker gets the context and is initialized before the localization bundles are
      // installed and started.
      bundleTracker = new LocalizationBundleTrackerInitializerImpl();
      bundleTracker.setBundleContext(context);
      bundleTracker.init();
      installLocalizationBundles(context);

      // Seeding runs last, with the context on which every service is already registered.
      new DatabaseInit().start(context);
    } catch (Exception e) {
      // Any exception during startup ends it with one IllegalStateException carrying the cause.
      throw new IllegalStateException("The demo cannot start", e);
    }
  }

  /**
   * Installs and starts every jar, or classes folder, whose manifest carries Meta-Localization.
   */
  private void installLocalizationBundles(final BundleContext context) throws Exception {
    // Reads every META-INF/MANIFEST.MF the class loader can see and acts only on those whose main
    // attributes carry Meta-Localization; the bundle location is the manifest URL with
    // META-INF/MANIFEST.MF removed.
    for (URL url : Collections.list(
        getClass().getClassLoader().getResources("META-INF/MANIFEST.MF"))) {
      Manifest manifest;
      try (InputStream in = url.openStream()) {
        manifest = new Manifest(in);
      }
      if (manifest.getMainAttributes().getValue("Meta-Localization") != null) {
        String location = url.toString().replace("META-INF/MANIFEST.MF", "");
        // For a jar, jar:file:/lib/a.jar!/META-INF/MANIFEST.MF becomes jar:file:/lib/a.jar!/ and
        // then file:/lib/a.jar once the jar: prefix and the !/ suffix are cut; a classes folder
        // such as file:/app/classes/ gets the reference: prefix. Each installed bundle is started
        // at once.
        context.installBundle("jar".equals(url.getProtocol())
            ? location.substring("jar:".length(), location.length() - "!/".length())
            : "reference:" + location).start();
      }
    }
  }

  /**
   * Wraps service in the transactional proxy, casts it to the interface, registers the proxy with
   * no properties and returns it, so dependents are wired to the proxy and not the raw instance;
   * Class.cast throws ClassCastException if the wrapper does not implement serviceInterface.
   */
  private <T> T register(final BundleContext context, final Class<T> serviceInterface,
      final T service) {
    T proxy = serviceInterface.cast(transactionalProxy.wrap(service, serviceInterface));
    context.registerService(serviceInterface, proxy, null);
    return proxy;
  }
}
