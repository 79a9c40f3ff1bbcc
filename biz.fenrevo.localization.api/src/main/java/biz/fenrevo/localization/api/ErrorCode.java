package biz.fenrevo.localization.api;

/**
 * Error codes of the localization service.
 */
public enum ErrorCode {

  /**
   * A text of the key and locale exists already.
   */
  EXISTING_RECORD,

  /**
   * The default text can be removed only as the last text of its key.
   */
  DEFAULT_VALUE,

  /**
   * No text of the key and locale.
   */
  LOCALIZED_DATA_NOT_FOUND,

  /**
   * The text was changed since it was read.
   */
  OPTIMISTIC_LOCKING_ERROR,

  /**
   * The default flag of the default text cannot be cleared.
   */
  DEFAULT_LOCALE_CANNOT_BE_REMOVED
}
