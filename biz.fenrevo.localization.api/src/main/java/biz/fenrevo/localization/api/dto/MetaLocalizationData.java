package biz.fenrevo.localization.api.dto;

/**
 * One element of a bundle's Meta-Localization header: a properties file and how to import it.
 */
public class MetaLocalizationData {

  private final String propertiesLocation;

  private final java.util.Locale locale;

  private final boolean defaultLocale;

  private final boolean forceUpdate;

  private final String keyPrefix;

  /**
   * Constructor.
   *
   * @param propertiesLocation
   *          the path of the properties in the bundle.
   * @param locale
   *          the locale of the texts.
   * @param defaultLocale
   *          whether the texts are the defaults of their keys.
   * @param forceUpdate
   *          whether existing texts are rewritten.
   * @param keyPrefix
   *          the prefix of the keys, may be null.
   */
  public MetaLocalizationData(final String propertiesLocation, final java.util.Locale locale,
      final boolean defaultLocale, final boolean forceUpdate, final String keyPrefix) {
    this.propertiesLocation = propertiesLocation;
    this.locale = locale;
    this.defaultLocale = defaultLocale;
    this.forceUpdate = forceUpdate;
    this.keyPrefix = keyPrefix;
  }

  public String getKeyPrefix() {
    return keyPrefix;
  }

  public java.util.Locale getLocale() {
    return locale;
  }

  public String getPropertiesLocation() {
    return propertiesLocation;
  }

  public boolean isDefaultLocale() {
    return defaultLocale;
  }

  public boolean isForceUpdate() {
    return forceUpdate;
  }
}
