package biz.fenrevo.authentication.api;

import java.util.Date;

/**
 * Tells the user how to set a new credential after a forgot-credential request.
 */
public interface ForgotCredentialNotifier {

  /**
   * Called with the created request.
   *
   * @param principal
   *          the principal.
   * @param requestKey
   *          the key that sets the new credential.
   * @param expirationDate
   *          when the key expires.
   */
  void notifyAboutChangeRequest(String principal, String requestKey, Date expirationDate);

  /**
   * Called after the request was attempted.
   *
   * @param principal
   *          the principal.
   */
  default void postSubmit(final String principal) {
  }
}
