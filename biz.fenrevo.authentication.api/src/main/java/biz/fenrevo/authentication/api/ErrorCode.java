package biz.fenrevo.authentication.api;

/**
 * Error codes of the authentication service.
 */
public enum ErrorCode {

  /**
   * No authenticated resource with the principal.
   */
  AUTHENTICATED_RESOURCE_NOT_FOUND,

  /**
   * The old credential does not match.
   */
  WRONG_CREDENTIAL,

  /**
   * No forgot-credential request with the key.
   */
  REQUEST_KEY_NOT_FOUND,

  /**
   * The forgot-credential request has expired.
   */
  REQUEST_KEY_EXPIRED
}
