/*
 * JPA static metamodel for TagEntity. The persistence provider fills these fields so Criteria
 * queries can name tagId, tagName and resource with type checking.
 */
package biz.fenrevo.tagging.entity;

import biz.fenrevo.resource.entity.ResourceEntity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(TagEntity.class)
public class TagEntity_ {

  public static volatile SingularAttribute<TagEntity, Long> tagId;

  public static volatile SingularAttribute<TagEntity, String> tagName;

  public static volatile SingularAttribute<TagEntity, ResourceEntity> resource;

}
