package biz.fenrevo.resource.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel of {@link ResourceEntity}, filled by the JPA provider.
 */
@StaticMetamodel(ResourceEntity.class)
public class ResourceEntity_ {

  public static volatile SingularAttribute<ResourceEntity, Long> resourceId;

  public static volatile SingularAttribute<ResourceEntity, ResourceTypeEntity> resourceType;
}
