/*
 * Gives Criteria queries type-checked handles to ActionMappingEntity's four attributes. The JPA
 * provider fills these fields when the persistence unit starts, so they are null before that, and
 * each name must match an entity field.
 */
package biz.fenrevo.authorization.entity;

import biz.fenrevo.resource.entity.ResourceTypeEntity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ActionMappingEntity.class)
public class ActionMappingEntity_ {
  public static volatile SingularAttribute<ActionMappingEntity, Long> mappingId;
  public static volatile SingularAttribute<ActionMappingEntity, ResourceTypeEntity> authorizedResourceType;
  public static volatile SingularAttribute<ActionMappingEntity, String> action;
  public static volatile SingularAttribute<ActionMappingEntity, ResourceTypeEntity> targetResourceType;
}
