package biz.fenrevo.localization.core;

import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.localization.api.dto.LocalizedData;
import biz.fenrevo.localization.core.api.LocalizedMessageService;
import biz.fenrevo.util.lang.faces.MessageUtil;
import biz.fenrevo.util.service.api.exception.AbstractServiceException;

import java.util.Locale;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

/**
 * Implementation of The {@link LocalizedMessageService} to handle the {@link LocalizedData} elements.
 */
public class LocalizedMessageServiceImpl implements LocalizedMessageService {

  /**
   * Localization service.
   */
  private LocalizationService localizationService;

  /**
   * Reading the current locale from the current {@link FacesContext}.
   *
   * @return Returns the locale of the current view root if there is any, otherwise falls back to
   *         {@link Locale#getDefault()}.
   */
  private Locale getLocale() {
    Locale locale = null;
    // FacesContext.getCurrentInstance() is null outside a JSF request thread, and the view root
    // may not exist yet, so both are checked before a locale is read.
    FacesContext facesContext = FacesContext.getCurrentInstance();
    if (facesContext != null) {
      UIViewRoot viewRoot = facesContext.getViewRoot();
      if (viewRoot != null) {
        locale = viewRoot.getLocale();
      }
    }
    // The JVM default locale keeps lookups working when no view locale is available.
    if (locale == null) {
      locale = Locale.getDefault();
    }
    return locale;
  }

  /*
   * (non-Javadoc)
   *
   * @see biz.fenrevo.localization.core.api.LocalizedMessageService#getLocalizedValue(java.lang.String)
   */
  @Override
  public String getLocalizedValue(final String key) {
    // A missing entry yields the key itself, so the page shows the raw key rather than failing.
    // The localization service must have been set before this is called.
    LocalizedData localizedData = localizationService.getLocalizedDataByKey(key, getLocale());
    if (localizedData == null) {
      return key;
    } else {
      return localizedData.getStringValue();
    }
  }

  /**
   * Direct setter for the {@link LocalizationService}.
   *
   * @param localizationService
   *          localization service
   */
  public void setLocalizationService(final LocalizationService localizationService) {
    this.localizationService = localizationService;
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * biz.fenrevo.localization.core.api.LocalizedMessageService#showErrorMessage(biz.fenrevo.util.service.api.exception.
   * AbstractServiceException)
   */
  @Override
  public void showErrorMessage(final AbstractServiceException e) {
    // The error code's string form is the message key, so a null error code throws
    // NullPointerException here.
    showErrorMessage(e.getErrorCode().toString(), e.getParameters());
  }

  /*
   * (non-Javadoc)
   *
   * @see biz.fenrevo.localization.core.api.LocalizedMessageService#showErrorMessage(java.lang.String)
   */
  @Override
  public void showErrorMessage(final String messageKey) {
    showErrorMessage(messageKey, null);
  }

  /*
   * (non-Javadoc)
   *
   * @see biz.fenrevo.localization.core.api.LocalizedMessageService#showErrorMessage(java.lang.String,
   * java.lang.Object[])
   */
  @Override
  public void showErrorMessage(final String messageKey, final Object[] parameters) {
    showMessage(FacesMessage.SEVERITY_ERROR, messageKey, parameters);
  }

  /*
   * (non-Javadoc)
   *
   * @see biz.fenrevo.localization.core.api.LocalizedMessageService#showInfoMessage(java.lang.String)
   */
  @Override
  public void showInfoMessage(final String messageKey) {
    showInfoMessage(messageKey, null);
  }

  /*
   * (non-Javadoc)
   *
   * @see biz.fenrevo.localization.core.api.LocalizedMessageService#showInfoMessage(java.lang.String,
   * java.lang.Object[])
   */
  @Override
  public void showInfoMessage(final String messageKey, final Object[] parameters) {
    showMessage(FacesMessage.SEVERITY_INFO, messageKey, parameters);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * biz.fenrevo.localization.core.api.LocalizedMessageService#showMessage(javax.faces.application.FacesMessage.Severity,
   * java.lang.String)
   */
  @Override
  public void showMessage(final FacesMessage.Severity severity, final String messageKey) {
    showMessage(severity, messageKey, null);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * biz.fenrevo.localization.core.api.LocalizedMessageService#showMessage(javax.faces.application.FacesMessage.Severity,
   * java.lang.String, java.lang.Object[])
   */
  @Override
  public void showMessage(final FacesMessage.Severity severity, final String messageKey, final Object[] parameters) {
    // Only the key is localized. The parameters go to MessageUtil with the translated text, so any
    // placeholders must be in the stored value, or in the key when no entry exists.
    String localizedMessage = getLocalizedValue(messageKey);
    MessageUtil.showMessage(severity, localizedMessage, parameters);
  }

}
