/*
 * Provides typed Criteria-query attributes for SampleEntity's generated id, its resource and its
 * display name. The JPA provider sets them when the persistence unit initializes.
 */
package biz.fenrevo.authorization.entity;

import biz.fenrevo.resource.entity.ResourceEntity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SampleEntity.class)
public class SampleEntity_ {
  public static volatile SingularAttribute<SampleEntity, Long> sampleId;
  public static volatile SingularAttribute<SampleEntity, ResourceEntity> resource;
  public static volatile SingularAttribute<SampleEntity, String> displayName;
}
