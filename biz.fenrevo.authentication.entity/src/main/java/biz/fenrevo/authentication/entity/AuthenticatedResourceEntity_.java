/*
 * JPA static metamodel for AuthenticatedResourceEntity. The persistence provider fills these
 * static fields at startup, and Criteria queries use them to name attributes in a type-safe way.
 * They are null before the provider initializes.
 */
package biz.fenrevo.authentication.entity;

import biz.fenrevo.resource.entity.ResourceEntity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AuthenticatedResourceEntity.class)
public class AuthenticatedResourceEntity_ {
    public static volatile SingularAttribute<AuthenticatedResourceEntity, Long> authenticatedResourceId;

    public static volatile SingularAttribute<AuthenticatedResourceEntity, String> principal;

    public static volatile SingularAttribute<AuthenticatedResourceEntity, String> credential;

    /**
     * Boolean is the wrapper type for the primitive active field, as the metamodel generics
     * require.
     */
    public static volatile SingularAttribute<AuthenticatedResourceEntity, Boolean> active;

    public static volatile SingularAttribute<AuthenticatedResourceEntity, String> locale;

    public static volatile SingularAttribute<AuthenticatedResourceEntity, ResourceEntity> resourceEntity;

}
