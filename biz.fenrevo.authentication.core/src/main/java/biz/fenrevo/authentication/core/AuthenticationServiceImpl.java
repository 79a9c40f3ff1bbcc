/*
 * Implements the authentication service over JPA using three kinds of rows: authenticated
 * resources looked up by principal, config rows that bind a special type to one resource, and
 * forgot-credential requests keyed by a random UUID string. Every attribute lookup goes through
 * `findBy`, and `transform` turns each entity into the DTO returned to callers. Each write is
 * flushed within the call, and `createAuthcConfig` also seeds `AuthenticatedResourceTypeCache`.
 * The `EntityManager` and `ResourceCoreService` must be set through the setters before any call,
 * because the methods use them without checks.
 */
package biz.fenrevo.authentication.core;

import biz.fenrevo.authentication.api.AuthenticatedResourceType;
import biz.fenrevo.authentication.api.AuthenticationService;
import biz.fenrevo.authentication.api.AuthenticationServiceException;
import biz.fenrevo.authentication.api.ErrorCode;
import biz.fenrevo.authentication.api.ForgotCredentialNotifier;
import biz.fenrevo.authentication.api.dto.AuthenticatedResource;
import biz.fenrevo.authentication.entity.AuthenticatedResourceEntity;
import biz.fenrevo.authentication.entity.AuthenticatedResourceEntity_;
import biz.fenrevo.authentication.entity.AuthenticationConfigEntity;
import biz.fenrevo.authentication.entity.AuthenticationConfigEntity_;
import biz.fenrevo.authentication.entity.ForgotCredentialChangeRequestEntity;
import biz.fenrevo.authentication.entity.ForgotCredentialChangeRequestEntity_;
import biz.fenrevo.resource.core.api.ResourceCoreService;
import biz.fenrevo.util.lang.ListUtil;
import biz.fenrevo.util.lang.LocalizationUtil;
import biz.fenrevo.util.lang.validation.ValidationUtil;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.SingularAttribute;

/**
 * JPA implementation of {@link AuthenticationService}.
 */
public class AuthenticationServiceImpl implements AuthenticationService {

  /**
   * One day in milliseconds (24 * 60 * 60 * 1000 = 86,400,000) is the default lifetime of a
   * forgot-credential request. The `24L` literal keeps the product in long arithmetic.
   */
  private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

  /**
   * Shared by every method here and also passed to the static `findBy`.
   */
  private EntityManager em;

  /**
   * Used only by `createAuthcResourceWithResource`, to create the backing resource entity.
   */
  private ResourceCoreService resourceCoreService;

  /**
   * Returns the single entity whose attribute has the value.
   */
  static <E, V> E findBy(final EntityManager em, final Class<E> entityClass,
      final SingularAttribute<E, V> attribute, final V value) {
    // The value is bound as a named parameter "value" typed by `attribute.getJavaType()`, so one
    // query shape serves any single attribute. `AuthenticatorImpl` reuses this for its principal
    // lookup, and the result list is reduced by `ListUtil.getSingleElement`.
    CriteriaBuilder cb = em.getCriteriaBuilder();
    CriteriaQuery<E> cq = cb.createQuery(entityClass);
    Root<E> root = cq.from(entityClass);
    cq.where(cb.equal(root.get(attribute), cb.parameter(attribute.getJavaType(), "value")));
    return ListUtil.getSingleElement(
        em.createQuery(cq).setParameter("value", value).getResultList());
  }

  /**
   * Null maps to null, so callers can pass a `findBy` result straight in.
   */
  static AuthenticatedResource transform(final AuthenticatedResourceEntity entity) {
    if (entity == null) {
      return null;
    }
    // The locale is stored as a string in the `Locale.toString` form written by the create and
    // update methods, and converted back here. A null string stays null, and the DTO then answers
    // the default locale.
    Locale locale = (entity.getLocale() == null) ? null
        : LocalizationUtil.convertStringToLocale(entity.getLocale());
    // The DTO carries both ids. The second one, the backing resource's id, is what the type cache
    // and `SessionAuthenticationContext` compare.
    return new AuthenticatedResource(entity.getAuthenticatedResourceId(),
        entity.getResourceEntity().getResourceId(), entity.getPrincipal(), locale);
  }

  @Override
  public void createAuthcConfig(final AuthenticatedResourceType type,
      final Long authenticatedResourceId) {
    // Both the type and the looked-up entity are checked with `ValidationUtil` before the config
    // row is persisted.
    ValidationUtil.isNotNull(type, "type cannot be null");
    AuthenticatedResourceEntity entity =
        em.find(AuthenticatedResourceEntity.class, authenticatedResourceId);
    ValidationUtil.isNotNull(entity, "authenticated resource not found");
    em.persist(new AuthenticationConfigEntity(type, entity));
    em.flush();
    // The cache stores the backing resource id, not the authenticated resource id, and it is
    // written only after the flush has sent the config row.
    AuthenticatedResourceTypeCache.put(type, entity.getResourceEntity().getResourceId());
  }

  @Override
  public AuthenticatedResource createAuthcResourceWithResource(final String principal,
      final String credential, final Locale locale, final boolean active) {
    ValidationUtil.isNotNull(principal, "principal cannot be null");
    // The backing resource is created first, named by this entity class. A null locale is stored
    // as null rather than as a string.
    AuthenticatedResourceEntity entity = new AuthenticatedResourceEntity(
        resourceCoreService.createResourceEntity(AuthenticatedResourceEntity.class.getName()),
        principal, credential, (locale == null) ? null : locale.toString(), active);
    em.persist(entity);
    em.flush();
    return transform(entity);
  }

  @Override
  public void createForgotCredentialChangeRequest(final String principal, final Date expiration,
      final ForgotCredentialNotifier notifier) {
    // An unknown principal throws `AUTHENTICATED_RESOURCE_NOT_FOUND` here, before anything is
    // written or the notifier is called.
    AuthenticatedResourceEntity entity = getByPrincipal(principal);
    ForgotCredentialChangeRequestEntity earlier = findBy(em,
        ForgotCredentialChangeRequestEntity.class,
        ForgotCredentialChangeRequestEntity_.authenticatedResourceEntity, entity);
    // Each resource keeps one request at most. The earlier row is removed and flushed before the
    // new one is persisted, so its key afterwards yields `REQUEST_KEY_NOT_FOUND`.
    if (earlier != null) {
      em.remove(earlier);
      em.flush();
    }
    // With a null expiration, a request made at time t expires at t + 86,400,000 ms.
    Date expirationDate =
        (expiration != null) ? expiration : new Date(System.currentTimeMillis() + DAY_MILLIS);
    // The key becomes the request's identifier; `updateForgotAuthcResourceCredential` finds the
    // request again with `em.find` by this key.
    String requestKey = UUID.randomUUID().toString();
    em.persist(new ForgotCredentialChangeRequestEntity(requestKey, expirationDate, entity));
    em.flush();
    // The notifier is called only after the flush, with exactly the key and date that were stored;
    // `postSubmit` is not called here.
    notifier.notifyAboutChangeRequest(principal, requestKey, expirationDate);
  }

  /**
   * Used by every update method. Unlike `readAuthcResourceByPrincipal`, which returns null, this
   * throws for an unknown principal.
   */
  private AuthenticatedResourceEntity getByPrincipal(final String principal) {
    AuthenticatedResourceEntity entity = findBy(em, AuthenticatedResourceEntity.class,
        AuthenticatedResourceEntity_.principal, principal);
    if (entity == null) {
      throw new AuthenticationServiceException(ErrorCode.AUTHENTICATED_RESOURCE_NOT_FOUND,
          new Object[] { principal });
    }
    return entity;
  }

  @Override
  public AuthenticatedResource readAuthcResourceByPrincipal(final String principal) {
    return transform(findBy(em, AuthenticatedResourceEntity.class,
        AuthenticatedResourceEntity_.principal, principal));
  }

  @Override
  public AuthenticatedResource readAuthcResourceByType(final AuthenticatedResourceType type) {
    // Returns null while no config row binds the type, which `AuthenticatedResourceTypeCache`
    // treats as "not configured".
    AuthenticationConfigEntity config =
        findBy(em, AuthenticationConfigEntity.class, AuthenticationConfigEntity_.type, type);
    return (config == null) ? null : transform(config.getAuthenticatedResourceEntity());
  }

  public void setEm(final EntityManager em) {
    this.em = em;
  }

  public void setResourceCoreService(final ResourceCoreService resourceCoreService) {
    this.resourceCoreService = resourceCoreService;
  }

  @Override
  public void updateAuthcResourceCredential(final String principal, final String newCredential) {
    // The entity is managed, so changing it and flushing is enough to store the change.
    getByPrincipal(principal).setCredential(newCredential);
    em.flush();
  }

  @Override
  public void updateAuthcResourceCredentialWithCheck(final String principal,
      final String oldCredential, final String newCredential) {
    AuthenticatedResourceEntity entity = getByPrincipal(principal);
    // A null old credential is refused like a wrong one, and the check runs before anything is
    // changed.
    if ((oldCredential == null) || !oldCredential.equals(entity.getCredential())) {
      throw new AuthenticationServiceException(ErrorCode.WRONG_CREDENTIAL,
          new Object[] { principal });
    }
    entity.setCredential(newCredential);
    em.flush();
  }

  @Override
  public void updateAuthcResourceLocale(final String principal, final Locale locale) {
    // Stored in the same `Locale.toString` form as at creation, for example `Locale.GERMANY`
    // becomes "de_DE".
    getByPrincipal(principal).setLocale(locale.toString());
    em.flush();
  }

  @Override
  public AuthenticatedResource updateForgotAuthcResourceCredential(final String requestKey,
      final String newCredential) {
    // A null key skips the lookup and goes straight to `REQUEST_KEY_NOT_FOUND`; otherwise the key
    // is looked up as the primary key.
    ForgotCredentialChangeRequestEntity request = (requestKey == null) ? null
        : em.find(ForgotCredentialChangeRequestEntity.class, requestKey);
    if (request == null) {
      throw new AuthenticationServiceException(ErrorCode.REQUEST_KEY_NOT_FOUND,
          new Object[] { requestKey });
    }
    // The check is strict: an expiration one second in the past is refused, while one equal to the
    // current time still passes.
    if (request.getExpiration().before(new Date())) {
      throw new AuthenticationServiceException(ErrorCode.REQUEST_KEY_EXPIRED,
          new Object[] { requestKey });
    }
    AuthenticatedResourceEntity entity = request.getAuthenticatedResourceEntity();
    entity.setCredential(newCredential);
    // The request is removed in the same flush as the credential change, so a key sets a
    // credential at most once. A second use gives `REQUEST_KEY_NOT_FOUND`.
    em.remove(request);
    em.flush();
    return transform(entity);
  }
}
