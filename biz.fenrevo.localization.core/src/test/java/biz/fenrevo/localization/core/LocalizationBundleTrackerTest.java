/*
 * Runs the localization bundle tracker inside an OSGi framework obtained through ServiceLoader,
 * with a LocalizationService built on the JPA persistence unit named test and wrapped in a
 * TransactionalProxy. Each test writes a jar whose manifest carries an optional Meta-Localization
 * header and one texts.properties entry, installs and starts it, and then reads the imported texts
 * back through the service. The constructor registers the service before it hands the context to
 * the tracker and calls init. stop tears down the tracker, then the framework, then the entity
 * manager factory.
 */
package biz.fenrevo.localization.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.localization.core.api.LocalizationPresistenceService;
import biz.fenrevo.util.lang.jpa.TransactionalProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class LocalizationBundleTrackerTest {

  private final EntityManagerFactory emf = Persistence.createEntityManagerFactory("test");

  private final LocalizationService service;

  private final Framework framework;

  private final BundleContext context;

  private final LocalizationBundleTrackerInitializerImpl tracker =
      new LocalizationBundleTrackerInitializerImpl();

  /**
   * The persistence and localization services are wrapped by the same TransactionalProxy, and the
   * persistence implementation gets that proxy's entity manager, so both layers work on one
   * manager.
   */
  public LocalizationBundleTrackerTest() throws Exception {
    TransactionalProxy tx = new TransactionalProxy(emf);
    LocalizationPresistenceServiceImpl persistence = new LocalizationPresistenceServiceImpl();
    persistence.setEm(tx.getEntityManager());
    LocalizationServiceImpl serviceImpl = new LocalizationServiceImpl();
    serviceImpl.setLocalizationPresistenceService((LocalizationPresistenceService) tx.wrap(
        persistence, LocalizationPresistenceService.class));
    service = (LocalizationService) tx.wrap(serviceImpl, LocalizationService.class);

    Map<String, String> configuration = new HashMap<String, String>();
    // A new temporary storage directory for each test instance keeps bundles installed by one test
    // out of the next.
    configuration.put(Constants.FRAMEWORK_STORAGE,
        Files.createTempDirectory("osgi").toString());
    framework = ServiceLoader.load(FrameworkFactory.class).iterator().next()
        .newFramework(configuration);
    framework.start();
    context = framework.getBundleContext();
    context.registerService(LocalizationService.class, service, null);
    tracker.setBundleContext(context);
    tracker.init();
  }

  @After
  public void stop() throws Exception {
    tracker.destroy();
    framework.stop();
    // A timeout of 0 waits without limit until the framework has fully stopped, so the entity
    // manager factory is closed only afterwards.
    framework.waitForStop(0);
    emf.close();
  }

  private void startBundle(final String name, final String metaLocalization,
      final String properties) throws Exception {
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
    manifest.getMainAttributes().putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
    manifest.getMainAttributes().putValue(Constants.BUNDLE_SYMBOLICNAME, name);
    if (metaLocalization != null) {
      manifest.getMainAttributes().putValue("Meta-Localization", metaLocalization);
    }
    File jar = File.createTempFile(name, ".jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
      out.putNextEntry(new JarEntry("texts.properties"));
      // The text is written as ISO-8859-1, the encoding that java.util.Properties uses when it
      // loads from a byte stream.
      out.write(properties.getBytes(StandardCharsets.ISO_8859_1));
    }
    // Starting the installed bundle is the event the tracker reacts to; the assertions after each
    // startBundle call read what it imported.
    context.installBundle(jar.toURI().toString()).start();
  }

  @Test
  public void activeBundleHasItsPropertiesImportedAsItsHeaderSays() throws Exception {
    // The header gives the properties path first, then the locale, defaultLocale and keyPrefix
    // attributes, so the key title is stored as app.title.
    startBundle("first", "texts.properties;locale=de_DE;defaultLocale=true;keyPrefix=app.",
        "title=Titel\n");
    // English has no text for this key, so the lookup falls back to the key's default, which is
    // the de_DE text; that is why the returned locale is de_DE.
    assertEquals("Titel", service.getLocalizedDataByKey("app.title", Locale.ENGLISH)
        .getStringValue());
    assertTrue(service.getLocalizedDataByKey("app.title", Locale.ENGLISH).isDefaultLocale());
    assertEquals(new Locale("de", "DE"),
        service.getLocalizedDataByKey("app.title", Locale.ENGLISH).getLocale());

    // Without forceUpdate, a second bundle with the same key and locale leaves Titel in place; the
    // third bundle sets forceUpdate=true and rewrites the text to Forced.
    startBundle("kept", "texts.properties;locale=de_DE;defaultLocale=true;keyPrefix=app.",
        "title=Kept\n");
    assertEquals("Titel", service.getLocalizedDataByKey("app.title", Locale.GERMANY)
        .getStringValue());
    startBundle("forced",
        "texts.properties;locale=de_DE;defaultLocale=true;forceUpdate=true;keyPrefix=app.",
        "title=Forced\n");
    assertEquals("Forced", service.getLocalizedDataByKey("app.title", Locale.GERMANY)
        .getStringValue());
  }

  @Test
  public void bundleWithoutTheHeaderIsSkipped() throws Exception {
    // Without the header nothing is imported, so neither the key nor the English locale appears.
    startBundle("plain", null, "title=Plain\n");
    assertNull(service.getLocalizedDataByKey("title", Locale.ENGLISH));
    assertFalse(service.getAvailableLocales().contains(Locale.ENGLISH));
  }
}
