/*
 * Bean for a translation demo. The page sets a key and a locale string, translate looks the key up
 * through the localization service and stores the result in text, and clearCache asks the service
 * to drop its cache.
 */
package biz.fenrevo.demo.bean;

import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.localization.api.dto.LocalizedData;
import biz.fenrevo.util.lang.LocalizationUtil;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.io.Serializable;
import java.util.Locale;

import javax.faces.event.ActionEvent;

public class Localization implements Serializable {

  private static final long serialVersionUID = 1L;

  private String keyString;
  private String localeString;
  private String text;

  public void clearCache(final ActionEvent actionEvent) {
    LocalizationService localizationService =
        ServiceLocatorUtil.getService(LocalizationService.class);
    localizationService.clearCache();

  }

  public String getKeyString() {
    return keyString;
  }

  public String getLocaleString() {
    return localeString;
  }

  public String getText() {
    return text;
  }

  public void setKeyString(final String keyString) {
    this.keyString = keyString;
  }

  public void setLocaleString(final String localeString) {
    this.localeString = localeString;
  }

  public void translate(final ActionEvent actionEvent) {
    // The locale is parsed by LocalizationUtil from the raw string the user entered.
    Locale locale = LocalizationUtil.convertStringToLocale(localeString);

    LocalizationService localizationService =
        ServiceLocatorUtil.getService(LocalizationService.class);

    LocalizedData localizedData =
        localizationService.getLocalizedDataByKey(keyString, locale);

    // When there is no entry for this key and locale, the key itself is shown; text is overwritten
    // in both branches, so a result from an earlier lookup is never left in place.
    if (localizedData == null) {
      text = keyString;
    } else {
      text = localizedData.getStringValue();
    }
  }
}
