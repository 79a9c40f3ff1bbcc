/*
 * JPA entity for one login account tied to a resource. It holds a unique principal, an optional
 * credential and locale, and an active flag. The principal, credential, locale and flag can be
 * changed through setters. The linked resource and the generated id can only be set by the
 * constructor or by the persistence provider, since neither has a setter.
 */
package biz.fenrevo.authentication.entity;

import biz.fenrevo.resource.entity.ResourceEntity;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The entity name AuthenticatedResource, not the class name, is what JPQL queries must use. The
 * table is marked for the shared cache, which applies only if the persistence unit enables
 * selective caching.
 */
@Entity(name = "AuthenticatedResource")
@Table(name = "AUTHC_AUTHENTICATED_RESOURCE")
@Cacheable(true)
public class AuthenticatedResourceEntity {

    /**
     * The provider assigns this id on persist, so it stays null for a new instance until it is
     * flushed.
     */
    @Id
    @Column(name = "AUTHENTICATED_RESOURCE_ID")
    @GeneratedValue
    private Long authenticatedResourceId;

    /**
     * The unique constraint means persisting a second row with the same principal fails at the
     * database.
     */
    @Column(name = "PRINCIPAL", nullable = false, unique = true, length = 255)
    private String principal;

    /**
     * Nullable, so an account may exist without a stored credential.
     */
    @Column(name = "CREDENTIAL", nullable = true, length = 255)
    private String credential;

    @Column(name = "ACTIVE", nullable = false)
    private boolean active;

    @Column(name = "LOCALE", nullable = true, length = 255)
    private String locale;

    /**
     * Many accounts may point at the same resource. The join column allows null here.
     */
    @ManyToOne
    @JoinColumn(name = "RESOURCE_ID")
    private ResourceEntity resourceEntity;

    /**
     * No-argument constructor required by JPA. It delegates with nulls and false, so a bare
     * instance starts inactive.
     */
    protected AuthenticatedResourceEntity() {
        this(null, null, null, null, false);
    }

    /**
     * The resource passed here cannot be replaced later, because the class has no setter for it.
     */
    public AuthenticatedResourceEntity(final ResourceEntity resourceEntity, final String principal,
            final String credential, final String locale, final boolean active) {
        super();
        this.resourceEntity = resourceEntity;
        this.principal = principal;
        this.credential = credential;
        this.locale = locale;
        this.active = active;
    }

    public Long getAuthenticatedResourceId() {
        return authenticatedResourceId;
    }

    public String getCredential() {
        return credential;
    }

    public String getLocale() {
        return locale;
    }

    public String getPrincipal() {
        return principal;
    }

    public ResourceEntity getResourceEntity() {
        return resourceEntity;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public void setCredential(final String credential) {
        this.credential = credential;
    }

    public void setLocale(final String locale) {
        this.locale = locale;
    }

    public void setPrincipal(final String principal) {
        this.principal = principal;
    }

}
