package biz.fenrevo.tagging.api;

/**
 * Error codes of Tagging Service.
 */
public enum ErrorCode {

  /**
   * No tag found with given id.
   */
  TAG_NOT_FOUND_BY_ID
}
