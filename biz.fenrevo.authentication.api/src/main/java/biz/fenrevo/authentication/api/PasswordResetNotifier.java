package biz.fenrevo.authentication.api;

/**
 * Told when a forgotten password was reset.
 */
public interface PasswordResetNotifier {

  /**
   * Called after the new password was set.
   *
   * @param principal
   *          the principal.
   */
  void passwordChangeSuccessful(String principal);
}
