/*
 * Maps a page row with a generated id, a required name and a one-to-one link to a resource of its
 * own. The name has no unique constraint, unlike a type name. The resource link is unique and
 * non-null, so the resource must be persisted before the page.
 */
package biz.fenrevo.simpleweb.entity;

import biz.fenrevo.resource.entity.ResourceEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * A page of a web application with a resource of its own.
 */
@Entity(name = "Page")
@Table(name = "SW_PAGE")
public class PageEntity {

  @Id
  @Column(name = "PAGE_ID")
  @GeneratedValue
  private Long pageId;

  /**
   * Not unique at the column level, so the schema does not stop two pages from sharing a name.
   */
  @Column(name = "NAME", nullable = false, length = 255)
  private String name;

  /**
   * Unique and non-null, so no two pages share a resource.
   */
  @OneToOne
  @JoinColumn(name = "RESOURCE_ID", nullable = false, unique = true)
  private ResourceEntity resource;

  protected PageEntity() {
    // For JPA
  }

  public PageEntity(final String name, final ResourceEntity resource) {
    this.name = name;
    this.resource = resource;
  }

  public String getName() {
    return name;
  }

  public Long getPageId() {
    return pageId;
  }

  public ResourceEntity getResource() {
    return resource;
  }
}
