/*
 * Checks that LocalizedMessageUtil, which looks up its service through ServiceLocatorUtil, turns
 * message keys into texts of the view's locale. The constructor builds a chain of persistence,
 * localization and message services over one persistence unit, with each service passed on as a
 * TransactionalProxy wrapper. It then starts an OSGi framework and registers the message service
 * in that framework's bundle context, the only place the test makes it available. Last, it stores
 * the texts the test reads. TestFacesContext, set to German, collects the messages, and stop tears
 * down the context, the framework and the factory.
 */
package biz.fenrevo.localization.integration;

import static org.junit.Assert.assertEquals;

import biz.fenrevo.localization.api.ErrorCode;
import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.localization.api.LocalizationServiceException;
import biz.fenrevo.localization.core.LocalizationPresistenceServiceImpl;
import biz.fenrevo.localization.core.LocalizationServiceImpl;
import biz.fenrevo.localization.core.LocalizedMessageServiceImpl;
import biz.fenrevo.localization.core.api.LocalizationPresistenceService;
import biz.fenrevo.localization.core.api.LocalizedMessageService;
import biz.fenrevo.util.lang.jpa.TransactionalProxy;
import biz.fenrevo.util.service.core.osgi.SystemBundleFrameworkUtilHelper;

import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;

import javax.faces.application.FacesMessage;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public class LocalizedMessageUtilTest {

  /**
   * JUnit 4 makes a new instance for each test method, so each test gets its own factory, which
   * stop closes.
   */
  private final EntityManagerFactory emf = Persistence.createEntityManagerFactory("test");

  /**
   * Building the context makes it the current FacesContext before any test runs. German makes
   * "hello" resolve to its German text.
   */
  private final TestFacesContext facesContext = new TestFacesContext(Locale.GERMAN);

  public LocalizedMessageUtilTest() throws Exception {
    TransactionalProxy tx = new TransactionalProxy(emf);
    LocalizationPresistenceServiceImpl persistence = new LocalizationPresistenceServiceImpl();
    persistence.setEm(tx.getEntityManager());
    LocalizationServiceImpl localization = new LocalizationServiceImpl();
    // Services reach each other only through tx.wrap proxies, cast to the interface they were
    // wrapped for.
    localization.setLocalizationPresistenceService((LocalizationPresistenceService) tx.wrap(
        persistence, LocalizationPresistenceService.class));
    LocalizationService localizationService =
        (LocalizationService) tx.wrap(localization, LocalizationService.class);
    LocalizedMessageServiceImpl messages = new LocalizedMessageServiceImpl();
    messages.setLocalizationService(localizationService);
    // A fresh temporary storage directory gives each started framework empty storage.
    BundleContext context = SystemBundleFrameworkUtilHelper.startFramework(
        Collections.singletonMap(Constants.FRAMEWORK_STORAGE,
            Files.createTempDirectory("osgi").toString()))
        .getBundleContext();
    context.registerService(LocalizedMessageService.class, messages, null);

    // "hello" has an English and a German text. The test expects the German one because the view
    // locale is German.
    localizationService.createLocalizedStringData("hello", Locale.ENGLISH, "Hello $1", true);
    localizationService.createLocalizedStringData("hello", Locale.GERMAN, "Hallo $1", false);
    // The text is stored under the error code's name, and the exception-based call at the end of
    // the test resolves to it.
    localizationService.createLocalizedStringData(ErrorCode.EXISTING_RECORD.name(),
        Locale.GERMAN, "Gibt es schon", true);
  }

  @After
  public void stop() throws Exception {
    // The current instance is cleared first, then the framework is stopped, then the factory is
    // closed.
    facesContext.release();
    SystemBundleFrameworkUtilHelper.stopFramework();
    emf.close();
  }

  private FacesMessage lastMessage() {
    // Throws when no message has been added yet.
    return facesContext.messages.get(facesContext.messages.size() - 1);
  }

  @Test
  public void messageIsTheTextOfTheViewsLocaleOrTheKey() {
    // "Welt" replaces $1 in "Hallo $1", which gives "Hallo Welt".
    LocalizedMessageUtil.showInfoMessage("hello", new Object[] { "Welt" });
    assertEquals("Hallo Welt", lastMessage().getSummary());
    assertEquals(FacesMessage.SEVERITY_INFO, lastMessage().getSeverity());
    // For a key with no stored text, the expected summary is the key itself.
    LocalizedMessageUtil.showErrorMessage("no.such.key");
    assertEquals("no.such.key", lastMessage().getSummary());
    assertEquals(FacesMessage.SEVERITY_ERROR, lastMessage().getSeverity());
    LocalizedMessageUtil.showErrorMessage(
        new LocalizationServiceException(ErrorCode.EXISTING_RECORD));
    assertEquals("Gibt es schon", lastMessage().getSummary());
  }
}
