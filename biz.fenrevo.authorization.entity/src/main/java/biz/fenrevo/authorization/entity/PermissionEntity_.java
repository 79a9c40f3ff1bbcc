/*
 * Gives Criteria queries typed handles to PermissionEntity's id, authorized resource, action and
 * target resource. The JPA provider populates these fields at startup, and they stay null before
 * that.
 */
package biz.fenrevo.authorization.entity;

import biz.fenrevo.resource.entity.ResourceEntity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(PermissionEntity.class)
public class PermissionEntity_ {
  public static volatile SingularAttribute<PermissionEntity, Long> permissionId;
  public static volatile SingularAttribute<PermissionEntity, ResourceEntity> authorizedResource;
  public static volatile SingularAttribute<PermissionEntity, String> action;
  public static volatile SingularAttribute<PermissionEntity, ResourceEntity> targetResource;
}
