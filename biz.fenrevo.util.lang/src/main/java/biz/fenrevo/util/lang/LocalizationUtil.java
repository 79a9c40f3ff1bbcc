package biz.fenrevo.util.lang;

import java.util.Locale;

/**
 * Locale helpers.
 */
public final class LocalizationUtil {

  /**
   * Converts the {@link Locale#toString()} form back to a locale, e.g. "de_DE" to language de and
   * country DE.
   *
   * @param localeString
   *          language, country and variant joined by '_'.
   * @return the locale.
   */
  public static Locale convertStringToLocale(final String localeString) {
    String[] parts = localeString.split("_", 3);
    return new Locale(parts[0], (parts.length > 1) ? parts[1] : "",
        (parts.length > 2) ? parts[2] : "");
  }

  private LocalizationUtil() {
  }
}
