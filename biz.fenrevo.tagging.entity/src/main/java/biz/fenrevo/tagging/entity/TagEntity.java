/*
 * Maps a row of T_TAG that binds a tag name to a resource. The database generates the id, the
 * public constructor sets the name and resource, and only the name can change afterwards.
 */
package biz.fenrevo.tagging.entity;

import biz.fenrevo.resource.entity.ResourceEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The resource-tag binding.
 */
@Entity(name = "Tag")
@Table(name = "T_TAG")
public class TagEntity {

  @Id
  @Column(name = "TAG_ID")
  @GeneratedValue
  private Long tagId;

  @Column(name = "TAG_NAME", nullable = false, length = 255)
  private String tagName;

  /**
   * The join column is non-null and unique, so each tag needs a resource and a resource has at
   * most one tag row.
   */
  @ManyToOne
  @JoinColumn(name = "RESOURCE_ID", nullable = false, unique = true)
  private ResourceEntity resource;

  protected TagEntity() {
    // to satisfy JPA
  }

  public TagEntity(final String pTagName, final ResourceEntity pResource) {
    tagName = pTagName;
    resource = pResource;
  }

  public ResourceEntity getResource() {
    return resource;
  }

  /**
   * Null on an entity from the public constructor until JPA assigns the generated id.
   */
  public Long getTagId() {
    return tagId;
  }

  public String getTagName() {
    return tagName;
  }

  public void setTagName(final String pTagName) {
    tagName = pTagName;
  }
}
