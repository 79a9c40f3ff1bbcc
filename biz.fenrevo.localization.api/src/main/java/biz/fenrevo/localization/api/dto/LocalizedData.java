package biz.fenrevo.localization.api.dto;

import java.util.Locale;

/**
 * A localized value of a key in a locale.
 */
public class LocalizedData {

  private final LocalizedDataType dataType;

  private final String key;

  private final Long version;

  private final Locale locale;

  private final boolean defaultLocale;

  private final String stringValue;

  /**
   * Constructor.
   *
   * @param dataType
   *          the kind of the value.
   * @param key
   *          the key.
   * @param version
   *          the version.
   * @param locale
   *          the locale.
   * @param defaultLocale
   *          whether this is the default value of the key.
   * @param stringValue
   *          the text.
   */
  public LocalizedData(final LocalizedDataType dataType, final String key, final Long version,
      final Locale locale, final boolean defaultLocale, final String stringValue) {
    this.dataType = dataType;
    this.key = key;
    this.version = version;
    this.locale = locale;
    this.defaultLocale = defaultLocale;
    this.stringValue = stringValue;
  }

  public LocalizedDataType getDataType() {
    return dataType;
  }

  public String getKey() {
    return key;
  }

  public Locale getLocale() {
    return locale;
  }

  public String getStringValue() {
    return stringValue;
  }

  public Long getVersion() {
    return version;
  }

  public boolean isDefaultLocale() {
    return defaultLocale;
  }
}
