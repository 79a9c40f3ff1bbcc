package biz.fenrevo.localization.core.api;

/**
 * Localization service initializer.
 */
public interface LocalizationBundleTrackerInitializer {

  /**
   * Call method on activate event.
   */
  void init();

  /**
   * Call method on deactivate event.
   */
  void destroy();
}
