/*
 * Provides typed Criteria-query attributes for RoleEntity's id, unique role name and owning
 * resource. The JPA provider fills them in at startup.
 */
package biz.fenrevo.authorization.entity;

import biz.fenrevo.resource.entity.ResourceEntity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(RoleEntity.class)
public class RoleEntity_ {
  public static volatile SingularAttribute<RoleEntity, Long> roleId;
  public static volatile SingularAttribute<RoleEntity, String> roleName;
  public static volatile SingularAttribute<RoleEntity, ResourceEntity> resource;
}
