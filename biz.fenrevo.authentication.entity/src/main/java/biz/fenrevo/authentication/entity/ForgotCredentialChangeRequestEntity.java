/*
 * JPA entity recording a pending forgotten-credential change for one account. It is identified by
 * a caller-supplied request key and carries an expiration timestamp. All three fields are set only
 * by the constructor, since the class has no setters.
 */
package biz.fenrevo.authentication.entity;

import java.util.Date;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity(name = "ForgotCredentialChangeRequest")
@Table(name = "AUTHC_FORGOT_CREDENTIAL_CHANGE_REQUEST")
@Cacheable(true)
public class ForgotCredentialChangeRequestEntity {

    /**
     * No generated value, so the caller must supply a unique key before persisting, or the insert
     * fails.
     */
    @Id
    @Column(name = "REQUEST_KEY", length = 255)
    private String requestKey;

    /**
     * Stored with date and time precision. The column is non-null, so every request needs an
     * expiration.
     */
    @Column(name = "EXPIRATION", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date expiration;

    /**
     * The unique join column means an account can have at most one outstanding request row at a
     * time.
     */
    @OneToOne
    @JoinColumn(name = "AUTHENTICATED_RESOURCE_ID", nullable = false, unique = true)
    private AuthenticatedResourceEntity authenticatedResourceEntity;

    protected ForgotCredentialChangeRequestEntity() {
    }

    public ForgotCredentialChangeRequestEntity(final String requestKey, final Date expiration,
            final AuthenticatedResourceEntity authenticatedResourceEntity) {
        super();
        this.requestKey = requestKey;
        this.expiration = expiration;
        this.authenticatedResourceEntity = authenticatedResourceEntity;
    }

    public AuthenticatedResourceEntity getAuthenticatedResourceEntity() {
        return authenticatedResourceEntity;
    }

    public Date getExpiration() {
        return expiration;
    }

    public String getRequestKey() {
        return requestKey;
    }

}
