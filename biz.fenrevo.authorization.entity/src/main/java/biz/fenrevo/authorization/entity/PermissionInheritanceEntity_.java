/*
 * Exposes PermissionInheritanceEntity's generated id and the parent and child resources of each
 * inheritance link to Criteria queries. The fields are null until the JPA provider initializes
 * them.
 */
package biz.fenrevo.authorization.entity;

import biz.fenrevo.resource.entity.ResourceEntity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(PermissionInheritanceEntity.class)
public class PermissionInheritanceEntity_ {
  public static volatile SingularAttribute<PermissionInheritanceEntity, Long> permissionInheritanceId;
  public static volatile SingularAttribute<PermissionInheritanceEntity, ResourceEntity> parentResource;
  public static volatile SingularAttribute<PermissionInheritanceEntity, ResourceEntity> childResource;
}
