/*
 * Static metamodel of PageEntity whose attributes the JPA provider fills, for building
 * type-checked criteria queries on page id, name and resource.
 */
package biz.fenrevo.simpleweb.entity;

import biz.fenrevo.resource.entity.ResourceEntity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel of {@link PageEntity}, filled by the JPA provider.
 */
@StaticMetamodel(PageEntity.class)
public class PageEntity_ {

  public static volatile SingularAttribute<PageEntity, Long> pageId;

  public static volatile SingularAttribute<PageEntity, String> name;

  public static volatile SingularAttribute<PageEntity, ResourceEntity> resource;
}
