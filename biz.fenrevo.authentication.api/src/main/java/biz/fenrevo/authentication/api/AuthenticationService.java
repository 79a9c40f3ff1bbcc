package biz.fenrevo.authentication.api;

import biz.fenrevo.authentication.api.dto.AuthenticatedResource;

import java.util.Date;
import java.util.Locale;

/**
 * Manages the resources that can log in.
 */
public interface AuthenticationService {

  /**
   * Binds a type to an authenticated resource.
   *
   * @param type
   *          the type.
   * @param authenticatedResourceId
   *          the id of the authenticated resource.
   */
  void createAuthcConfig(AuthenticatedResourceType type, Long authenticatedResourceId);

  /**
   * Creates an authenticated resource with a resource of its own.
   *
   * @param principal
   *          the principal.
   * @param credential
   *          the credential.
   * @param locale
   *          the locale, may be null.
   * @param active
   *          whether it may log in.
   * @return the created resource.
   */
  AuthenticatedResource createAuthcResourceWithResource(String principal, String credential,
      Locale locale, boolean active);

  /**
   * Creates a forgot-credential request; an earlier request of the same resource gives way.
   *
   * @param principal
   *          the principal.
   * @param expiration
   *          when the request expires, or null for a day from now.
   * @param notifier
   *          told of the request key.
   */
  void createForgotCredentialChangeRequest(String principal, Date expiration,
      ForgotCredentialNotifier notifier);

  /**
   * Returns an authenticated resource by principal.
   *
   * @param principal
   *          the principal.
   * @return the resource, or null.
   */
  AuthenticatedResource readAuthcResourceByPrincipal(String principal);

  /**
   * Returns the authenticated resource of a type.
   *
   * @param type
   *          the type.
   * @return the resource, or null.
   */
  AuthenticatedResource readAuthcResourceByType(AuthenticatedResourceType type);

  /**
   * Sets a new credential.
   *
   * @param principal
   *          the principal.
   * @param newCredential
   *          the new credential.
   */
  void updateAuthcResourceCredential(String principal, String newCredential);

  /**
   * Sets a new credential after checking the old one.
   *
   * @param principal
   *          the principal.
   * @param oldCredential
   *          the old credential.
   * @param newCredential
   *          the new credential.
   */
  void updateAuthcResourceCredentialWithCheck(String principal, String oldCredential,
      String newCredential);

  /**
   * Stores the locale of an authenticated resource.
   *
   * @param principal
   *          the principal.
   * @param locale
   *          the locale.
   */
  void updateAuthcResourceLocale(String principal, Locale locale);

  /**
   * Sets a new credential with the key of a forgot-credential request; the request is used up.
   *
   * @param requestKey
   *          the key.
   * @param newCredential
   *          the new credential.
   * @return the resource.
   */
  AuthenticatedResource updateForgotAuthcResourceCredential(String requestKey,
      String newCredential);
}
