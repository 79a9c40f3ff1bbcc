/*
 * JPA entity that binds one AuthenticatedResourceType value to exactly one authenticated account.
 * The unique type column allows at most one config row per type. The type is fixed once the entity
 * is constructed, while the linked account can be swapped through its setter.
 */
package biz.fenrevo.authentication.entity;

import biz.fenrevo.authentication.api.AuthenticatedResourceType;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity(name = "AuthenticationConfig")
@Table(name = "AUTHC_AUTHENTICATION_CONFIG")
@Cacheable(true)
public class AuthenticationConfigEntity {

    @Id
    @Column(name = "AUTHENTICATION_CONFIG_ID")
    @GeneratedValue
    private Long authenticationConfigId;

    /**
     * Stored by enum constant name. Renaming a constant leaves existing rows unreadable, but
     * reordering constants is harmless. TYPE_ carries a trailing underscore in the column name.
     */
    @Column(name = "TYPE_", unique = true, nullable = false)
    @Enumerated(EnumType.STRING)
    private AuthenticatedResourceType type;

    /**
     * Non-null join, so every config must reference an existing authenticated resource when it is
     * flushed.
     */
    @OneToOne
    @JoinColumn(name = "AUTHENTICATED_RESOURCE_ID", nullable = false)
    private AuthenticatedResourceEntity authenticatedResourceEntity;

    /**
     * Protected no-argument constructor for the provider. The fields stay null until loaded.
     */
    protected AuthenticationConfigEntity() {
    }

    public AuthenticationConfigEntity(final AuthenticatedResourceType type,
            final AuthenticatedResourceEntity authenticatedResourceEntity) {
        this.type = type;
        this.authenticatedResourceEntity = authenticatedResourceEntity;
    }

    public AuthenticatedResourceEntity getAuthenticatedResourceEntity() {
        return authenticatedResourceEntity;
    }

    public Long getAuthenticationConfigId() {
        return authenticationConfigId;
    }

    public AuthenticatedResourceType getType() {
        return type;
    }

    public void setAuthenticatedResourceEntity(
            final AuthenticatedResourceEntity authenticatedResourceEntity) {
        this.authenticatedResourceEntity = authenticatedResourceEntity;
    }

}
