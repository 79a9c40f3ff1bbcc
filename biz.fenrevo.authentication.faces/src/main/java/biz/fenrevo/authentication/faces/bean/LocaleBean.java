/*
 * Backs a language selector. It keeps the chosen locale code as a string and builds the select
 * items from the locales that the localization service offers. On a change it applies the locale
 * to the current JSF view and stores it for the signed-in user. The constructor takes the starting
 * selection from the authenticated resource and falls back to the view root. Every change goes
 * through changeLocale, which rebuilds the list so that the marked entry follows the new choice.
 */
package biz.fenrevo.authentication.faces.bean;

import biz.fenrevo.authentication.api.AuthenticationService;
import biz.fenrevo.authentication.api.context.AuthenticationContext;
import biz.fenrevo.authentication.api.dto.AuthenticatedResource;
import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.util.lang.LocalizationUtil;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

/**
 * Backing bean for using in locale selector dropdowns.
 */
public class LocaleBean {

  /**
   * Replaced as a whole, not edited in place, by initAvailableLanguages at construction and on
   * each change.
   */
  private List<SelectItem> availableLanguages = null;

  /**
   * Locale code in Locale.toString form, e.g. "de_DE"; compared against each available locale's
   * toString to mark the selected item.
   */
  private String selectedLanguage = null;

  /**
   * Constructor.
   */
  public LocaleBean() {
    AuthenticationContext authenticationContext = AuthenticationContext.getCurrentInstance();
    if (authenticationContext != null) {
      AuthenticatedResource authenticatedResource = authenticationContext.getAuthenticatedResource();
      if (authenticatedResource != null) {
        selectedLanguage = authenticatedResource.getLocale().toString();
      }
    }
    // Reached when there is no authentication context or no authenticated resource, so the view
    // root's locale is used instead.
    if (selectedLanguage == null) {
      selectedLanguage = FacesContext.getCurrentInstance().getViewRoot().getLocale().toString();
    }
    initAvailableLanguages();
  }

  /**
   * Order matters: the list is rebuilt from the already updated selectedLanguage, then the view
   * root gets the converted locale, then the locale is persisted for non-guest users.
   */
  private void changeLocale() {
    initAvailableLanguages();
    Locale locale = LocalizationUtil.convertStringToLocale(selectedLanguage);
    FacesContext.getCurrentInstance().getViewRoot().setLocale(locale);
    updateDefaultLocaleOfAuthenticatedResource(locale);
  }

  /**
   * Returns the available languages.
   *
   * @return the available languages.
   */
  public List<SelectItem> getAvailableLanguages() {
    return availableLanguages;
  }

  /**
   * Returns an {@link Locale} instance based on the selected language.
   *
   * @return an {@link Locale} instance based on the selected language.
   */
  public Locale getLocale() {
    return LocalizationUtil.convertStringToLocale(selectedLanguage);
  }

  private LocalizationService getLocalizationService() {
    return ServiceLocatorUtil.getService(LocalizationService.class);
  }

  /**
   * Returns the selected language code (ie.: <code>de_DE</code>, <code>en_EN</code> etc.)
   *
   * @return the selected language code (ie.: <code>de_DE</code>, <code>en_EN</code> etc.)
   */
  public String getSelectedLanguage() {
    return selectedLanguage;
  }

  /**
   * For a de_DE locale the item value is "de_DE", the label names the language in itself plus the
   * country, "Deutsch(DE)", and the description is "de" when it is the selection or "de_bw"
   * otherwise.
   */
  private void initAvailableLanguages() {
    availableLanguages = new ArrayList<SelectItem>();
    List<Locale> availableLocales = getLocalizationService().getAvailableLocales();
    for (Locale locale : availableLocales) {
      if (locale.toString().equals(selectedLanguage)) {
        availableLanguages.add(new SelectItem(locale.toString(),
            locale.getDisplayLanguage(locale) + "(" + locale.getCountry() + ")",
            locale.getCountry().toLowerCase()));
      } else {
        availableLanguages.add(new SelectItem(locale.toString(),
            locale.getDisplayLanguage(locale) + "(" + locale.getCountry() + ")",
            locale.getCountry().toLowerCase() + "_bw"));
      }
    }
  }

  /**
   * Uses whatever selectedLanguage holds at this point, set earlier through setSelectedLanguage;
   * the event itself is not read.
   */
  public void languageChangedByDropdown(AjaxBehaviorEvent event) {
    changeLocale();
  }

  /**
   * Stores the code from the firing component's "selectedLanguage" attribute before applying it,
   * so changeLocale sees the new value.
   */
  public void languageChangedByLink(AjaxBehaviorEvent event) {
    String paramValue =
        (String) event.getComponent().getAttributes().get("selectedLanguage");
    setSelectedLanguage(paramValue);
    changeLocale();
  }

  /**
   * Stores the selected locale.
   *
   * @param selectedLanguage
   *          the country and locale code (ie.: <code>de_DE</code>, <code>en_EN</code> etc.).
   */
  public void setSelectedLanguage(String selectedLanguage) {
    this.selectedLanguage = selectedLanguage;
  }

  /**
   * Does nothing without a context, for guests, or without an authenticated resource; otherwise
   * the locale is saved through the authentication service under the resource's principal.
   */
  private void updateDefaultLocaleOfAuthenticatedResource(Locale locale) {
    AuthenticationContext authenticationContext = AuthenticationContext.getCurrentInstance();
    if ((authenticationContext == null) || authenticationContext.isGuest()) {
      return;
    }
    AuthenticatedResource authenticatedResource = authenticationContext.getAuthenticatedResource();
    if (authenticatedResource == null) {
      return;
    }

    AuthenticationService authcService = ServiceLocatorUtil.getService(AuthenticationService.class);
    authcService.updateAuthcResourceLocale(authenticatedResource.getPrincipal(), locale);
  }
}
