/*
 * Static metamodel of ResourceTypeEntity whose attributes the JPA provider fills.
 * ResourceCoreServiceImpl uses name to build its type-checked criteria query by type name.
 */
package biz.fenrevo.resource.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel of {@link ResourceTypeEntity}, filled by the JPA provider.
 */
@StaticMetamodel(ResourceTypeEntity.class)
public class ResourceTypeEntity_ {

  public static volatile SingularAttribute<ResourceTypeEntity, Long> resourceTypeId;

  public static volatile SingularAttribute<ResourceTypeEntity, String> name;

  public static volatile SingularAttribute<ResourceTypeEntity, ResourceEntity> resource;
}
