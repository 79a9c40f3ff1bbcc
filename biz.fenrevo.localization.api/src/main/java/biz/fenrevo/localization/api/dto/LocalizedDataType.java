package biz.fenrevo.localization.api.dto;

/**
 * The kind of a localized value.
 */
public enum LocalizedDataType {

  /**
   * A text.
   */
  STRING,

  /**
   * Binary data with a mime type.
   */
  BINARY
}
