/*
 * Static metamodel for ForgotCredentialChangeRequestEntity. The provider fills these fields so
 * Criteria queries can look up requests by key, expiration or account.
 */
package biz.fenrevo.authentication.entity;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ForgotCredentialChangeRequestEntity.class)
public class ForgotCredentialChangeRequestEntity_ {
    public static volatile SingularAttribute<ForgotCredentialChangeRequestEntity, String> requestKey;

    public static volatile SingularAttribute<ForgotCredentialChangeRequestEntity, Date> expiration;

    public static volatile SingularAttribute<ForgotCredentialChangeRequestEntity, AuthenticatedResourceEntity> authenticatedResourceEntity;

}
