package biz.fenrevo.localization.api;

import biz.fenrevo.localization.api.dto.LocalizedData;
import biz.fenrevo.localization.api.dto.SerializableLocalizedData;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Localized texts by key and locale.
 */
public interface LocalizationService {

  /**
   * Drops the cached texts and locales.
   */
  void clearCache();

  /**
   * Creates a binary value; not supported in this version.
   *
   * @param key
   *          the key.
   * @param locale
   *          the locale.
   * @param value
   *          the value.
   * @param mimeType
   *          the mime type of the value.
   * @param defaultLocale
   *          whether the value is the default of the key.
   * @return the created data.
   */
  LocalizedData createLocalizedBinaryData(String key, Locale locale, byte[] value,
      String mimeType, boolean defaultLocale);

  /**
   * Creates a text; the first text of a key becomes its default, and a new default demotes the
   * old one.
   *
   * @param key
   *          the key.
   * @param locale
   *          the locale.
   * @param value
   *          the text, at most 2000 characters.
   * @param defaultLocale
   *          whether the text is the default of the key.
   * @return the created data.
   */
  LocalizedData createLocalizedStringData(String key, Locale locale, String value,
      boolean defaultLocale);

  /**
   * Returns the locales that have texts.
   *
   * @return the locales.
   */
  List<Locale> getAvailableLocales();

  /**
   * Returns the text of a key for a locale, falling back to the locale without variant, to the
   * language alone and to the key's default.
   *
   * @param key
   *          the key.
   * @param locale
   *          the locale.
   * @return the data, or null for an unknown key.
   */
  LocalizedData getLocalizedDataByKey(String key, Locale locale);

  /**
   * Returns copies of the texts of a key by locale.
   *
   * @param key
   *          the key.
   * @return the copies.
   */
  Map<Locale, SerializableLocalizedData> getLocalizedDataMapClone(String key);

  /**
   * Returns the locales of the texts of a key.
   *
   * @param key
   *          the key.
   * @return the locales.
   */
  Collection<Locale> getSupportedLocalesByKey(String key);

  /**
   * Imports the properties as texts of a locale.
   *
   * @param properties
   *          the texts by key.
   * @param locale
   *          the locale.
   * @param defaultLocale
   *          whether the texts are the defaults of their keys.
   * @param keyPrefix
   *          the prefix put before each key, may be null.
   * @param forceUpdate
   *          whether an existing text of the locale is rewritten.
   */
  void importProperties(Properties properties, Locale locale, boolean defaultLocale,
      String keyPrefix, boolean forceUpdate);

  /**
   * Removes a text; the default text can be removed only as the last one.
   *
   * @param key
   *          the key.
   * @param locale
   *          the locale.
   * @param version
   *          the version.
   * @return the removed data, or null when there was none.
   */
  LocalizedData removeLocalizedData(String key, Locale locale, Long version);

  /**
   * Updates a binary value; not supported in this version.
   *
   * @param key
   *          the key.
   * @param locale
   *          the locale.
   * @param value
   *          the value.
   * @param mimeType
   *          the mime type.
   * @param defaultLocale
   *          whether the value is the default.
   * @param version
   *          the version.
   * @return the updated data.
   */
  LocalizedData updateLocalizedBinaryData(String key, Locale locale, byte[] value,
      String mimeType, boolean defaultLocale, Long version);

  /**
   * Updates a text of the given version.
   *
   * @param key
   *          the key.
   * @param locale
   *          the locale.
   * @param value
   *          the text, at most 2000 characters.
   * @param defaultLocale
   *          whether the text is the default.
   * @param version
   *          the version read before.
   * @return the updated data.
   */
  LocalizedData updateLocalizedStringData(String key, Locale locale, String value,
      boolean defaultLocale, Long version);

  /**
   * Updates several texts, the default first.
   *
   * @param localizedDataMap
   *          the texts.
   */
  void updateLocalizedStringDataMap(Map<String, SerializableLocalizedData> localizedDataMap);
}
