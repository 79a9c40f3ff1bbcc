/*
 * Tests LocalizationServiceImpl over the JPA persistence unit named test, with both the service
 * and its persistence layer wrapped in one TransactionalProxy. The tests cover locale fallback on
 * lookup, the rule that the first text of a key becomes its default, changes that are refused with
 * their error codes, caching, and the criteria helper LocalizationQueryUtil.getLocalizedValue.
 * Each test instance builds its own factory, and close shuts it after the test.
 */
package biz.fenrevo.localization.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import biz.fenrevo.localization.api.ErrorCode;
import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.localization.api.LocalizationServiceException;
import biz.fenrevo.localization.api.dto.LocalizedData;
import biz.fenrevo.localization.api.dto.LocalizedDataType;
import biz.fenrevo.localization.core.api.LocalizationPresistenceService;
import biz.fenrevo.localization.core.util.LocalizationQueryUtil;
import biz.fenrevo.localization.entity.LocalizedDataEntity;
import biz.fenrevo.localization.entity.LocalizedDataEntity_;
import biz.fenrevo.util.lang.jpa.TransactionalProxy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Root;

import org.junit.After;
import org.junit.Test;

public class LocalizationServiceTest {

  private static final Locale DE_DE = new Locale("de", "DE");

  private final EntityManagerFactory emf = Persistence.createEntityManagerFactory("test");

  private final LocalizationPresistenceService persistence;

  private final LocalizationService service;

  public LocalizationServiceTest() {
    TransactionalProxy tx = new TransactionalProxy(emf);
    LocalizationPresistenceServiceImpl persistenceImpl = new LocalizationPresistenceServiceImpl();
    persistenceImpl.setEm(tx.getEntityManager());
    // The wrapped persistence service is kept in a field so a test can change rows without going
    // through the service and its cache.
    persistence = (LocalizationPresistenceService) tx.wrap(persistenceImpl,
        LocalizationPresistenceService.class);
    LocalizationServiceImpl serviceImpl = new LocalizationServiceImpl();
    serviceImpl.setLocalizationPresistenceService(persistence);
    service = (LocalizationService) tx.wrap(serviceImpl, LocalizationService.class);
  }

  @After
  public void close() {
    emf.close();
  }

  /**
   * Passes only when call throws LocalizationServiceException with the given code. A normal return
   * reaches fail(), whose AssertionError is not caught here, and any other exception propagates to
   * the test.
   */
  private static void assertRefused(final ErrorCode errorCode, final Runnable call) {
    try {
      call.run();
      fail();
    } catch (LocalizationServiceException e) {
      assertEquals(errorCode, e.getErrorCode());
    }
  }

  /**
   * Meant for known keys only: for an unknown key getLocalizedDataByKey returns null and this
   * helper throws NullPointerException.
   */
  private String text(final String key, final Locale locale) {
    return service.getLocalizedDataByKey(key, locale).getStringValue();
  }

  @Test
  public void lookupFallsBackToTheLocaleWithoutVariantTheLanguageAndTheDefault() {
    service.createLocalizedStringData("k", Locale.ENGLISH, "english", true);
    service.createLocalizedStringData("k", DE_DE, "germany", false);
    service.createLocalizedStringData("k", Locale.GERMAN, "german", false);
    // Trace: de_DE_bavarian has no text, so the variant is dropped and de_DE gives germany. de_AT
    // has no text, so the lookup falls to the language de and gives german. fr matches nothing, so
    // it falls to the default, english.
    assertEquals("germany", text("k", DE_DE));
    assertEquals("germany", text("k", new Locale("de", "DE", "bavarian")));
    assertEquals("german", text("k", new Locale("de", "AT")));
    assertEquals("english", text("k", Locale.FRENCH));
    // An unknown key yields null or empty results rather than an exception, even for a removal
    // with an arbitrary version.
    assertNull(service.getLocalizedDataByKey("unknown", Locale.ENGLISH));
    assertNull(service.removeLocalizedData("unknown", Locale.ENGLISH, 0L));
    assertTrue(service.getLocalizedDataMapClone("unknown").isEmpty());
    assertTrue(service.getSupportedLocalesByKey("unknown").isEmpty());
  }

  @Test
  public void firstValueIsTheDefaultAndANewDefaultDemotesTheOldOne() {
    // Although defaultLocale is false, the first text of a key is made the default anyway.
    assertTrue(service.createLocalizedStringData("k", Locale.FRENCH, "fr", false)
        .isDefaultLocale());
    // The new German default demotes French, so Italian, which has no text, now falls back to de.
    service.createLocalizedStringData("k", Locale.GERMAN, "de", true);
    assertFalse(service.getLocalizedDataByKey("k", Locale.FRENCH).isDefaultLocale());
    assertEquals("de", text("k", Locale.ITALIAN));
  }

  @Test
  public void refusedChanges() {
    LocalizedData data = service.createLocalizedStringData("k", Locale.ENGLISH, "en", true);
    service.createLocalizedStringData("k", Locale.GERMAN, "de", false);
    // Refused in order: a duplicate key and locale; a version one too high; clearing the default
    // flag on the default text; removing the default while the German text still exists; and
    // updating an unknown key.
    assertRefused(ErrorCode.EXISTING_RECORD,
        () -> service.createLocalizedStringData("k", Locale.ENGLISH, "again", false));
    assertRefused(ErrorCode.OPTIMISTIC_LOCKING_ERROR, () -> service.updateLocalizedStringData(
        "k", Locale.ENGLISH, "new", true, data.getVersion() + 1));
    assertRefused(ErrorCode.DEFAULT_LOCALE_CANNOT_BE_REMOVED, () -> service
        .updateLocalizedStringData("k", Locale.ENGLISH, "new", false, data.getVersion()));
    assertRefused(ErrorCode.DEFAULT_VALUE,
        () -> service.removeLocalizedData("k", Locale.ENGLISH, data.getVersion()));
    assertRefused(ErrorCode.LOCALIZED_DATA_NOT_FOUND, () -> service
        .updateLocalizedStringData("unknown", Locale.ENGLISH, "new", true, 0L));
    // 2001 characters is one past the 2000-character limit. This check fails with
    // IllegalArgumentException, not with a LocalizationServiceException carrying an ErrorCode.
    char[] tooLong = new char[2001];
    Arrays.fill(tooLong, 'x');
    try {
      service.createLocalizedStringData("long", Locale.ENGLISH, new String(tooLong), true);
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("Too long data.", e.getMessage());
    }
    // The refused calls left the row unchanged, so the version read at creation still matches and
    // this update succeeds.
    service.updateLocalizedStringData("k", Locale.ENGLISH, "new", true, data.getVersion());
    assertEquals("new", text("k", Locale.ENGLISH));
  }

  @Test
  public void availableLocalesAndClearingTheCache() {
    service.createLocalizedStringData("k", Locale.ENGLISH, "en", true);
    service.createLocalizedStringData("k", DE_DE, "de", false);
    assertEquals(new HashSet<Locale>(Arrays.asList(Locale.ENGLISH, DE_DE)),
        new HashSet<Locale>(service.getAvailableLocales()));
    assertEquals("en", text("k", Locale.ENGLISH));
    // This writes through the persistence layer directly, so the service keeps returning its
    // cached en until clearCache drops the cache.
    persistence.updateLocalizedStringData("k", Locale.ENGLISH, true, "changed");
    assertEquals("en", text("k", Locale.ENGLISH));
    service.clearCache();
    assertEquals("changed", text("k", Locale.ENGLISH));
  }

  /**
   * Builds a criteria query that selects the localized value of keyPath for the locale, read from
   * the key's default row only. keyPathIsTheValue switches the path from the row's key to its
   * text. The distinct select plus the default-row filter must leave exactly one result, which is
   * asserted before it is returned.
   */
  private String localizedValue(final String key, final boolean keyPathIsTheValue,
      final Locale locale) {
    EntityManager em = emf.createEntityManager();
    try {
      CriteriaBuilder cb = em.getCriteriaBuilder();
      CriteriaQuery<String> cq = cb.createQuery(String.class);
      Root<LocalizedDataEntity> root = cq.from(LocalizedDataEntity.class);
      Path<String> keyPath = root.get(keyPathIsTheValue ? LocalizedDataEntity_.stringValue
          : LocalizedDataEntity_.key);
      cq.select(LocalizationQueryUtil.getLocalizedValue(cb, cq, keyPath, locale)).distinct(true)
          .where(cb.equal(root.get(LocalizedDataEntity_.key), key),
              cb.equal(root.get(LocalizedDataEntity_.defaultLocale), true));
      List<String> values = em.createQuery(cq).getResultList();
      assertEquals(1, values.size());
      return values.get(0);
    } finally {
      em.close();
    }
  }

  @Test
  public void localizedValueInAQueryFallsBackToTheDefaultAndTheKey() {
    service.createLocalizedStringData("greeting", Locale.ENGLISH, "Hello", true);
    service.createLocalizedStringData("greeting", Locale.GERMAN, "Hallo", false);
    // German has its own text, Hallo, and French has none, so the query falls back to the default,
    // Hello.
    assertEquals("Hallo", localizedValue("greeting", false, Locale.GERMAN));
    assertEquals("Hello", localizedValue("greeting", false, Locale.FRENCH));
    // Here the path holds the text Hello, which has no texts of its own as a key, so the query
    // falls back to the path value itself, even for German.
    assertEquals("Hello", localizedValue("greeting", true, Locale.GERMAN));
    assertEquals(LocalizedDataType.STRING,
        service.getLocalizedDataByKey("greeting", Locale.GERMAN).getDataType());
  }
}
