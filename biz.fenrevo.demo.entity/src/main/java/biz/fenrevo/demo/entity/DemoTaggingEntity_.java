/*
 * Static JPA metamodel for DemoTaggingEntity; the provider fills these fields when it starts up,
 * so Criteria queries can name the attributes with checked types instead of strings.
 */
package biz.fenrevo.demo.entity;

import biz.fenrevo.resource.entity.ResourceEntity;
import biz.fenrevo.tagging.entity.TagEntity;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DemoTaggingEntity.class)
public class DemoTaggingEntity_ {

    public static volatile SingularAttribute<DemoTaggingEntity, Long> demoEntityId;

    public static volatile SingularAttribute<DemoTaggingEntity, String> demoEntityName;

    public static volatile SingularAttribute<DemoTaggingEntity, ResourceEntity> resource;

    /**
     * Typed as a collection attribute to match the Collection field it describes.
     */
    public static volatile CollectionAttribute<DemoTaggingEntity, TagEntity> demoEntityTags;

}
