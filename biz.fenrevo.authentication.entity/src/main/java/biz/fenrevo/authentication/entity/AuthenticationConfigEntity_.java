/*
 * Static metamodel for AuthenticationConfigEntity. The provider populates these attributes for
 * Criteria queries that filter configs by type or by linked account.
 */
package biz.fenrevo.authentication.entity;

import biz.fenrevo.authentication.api.AuthenticatedResourceType;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AuthenticationConfigEntity.class)
public class AuthenticationConfigEntity_ {
    public static volatile SingularAttribute<AuthenticationConfigEntity, Long> authenticationConfigId;

    public static volatile SingularAttribute<AuthenticationConfigEntity, AuthenticatedResourceType> type;

    public static volatile SingularAttribute<AuthenticationConfigEntity, AuthenticatedResourceEntity> authenticatedResourceEntity;

}
