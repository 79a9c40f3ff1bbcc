/*
 * Maps a resource type row: a generated key, a unique non-null name, and a one-to-one link to the
 * resource that stands for the type. There are no setters, so name and resource are fixed at
 * construction. The protected no-argument constructor serves the JPA provider.
 */
package biz.fenrevo.resource.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * A named resource type. It is a resource itself, so permissions can target the whole type.
 */
@Entity(name = "ResourceType")
@Table(name = "RES_RESOURCE_TYPE")
public class ResourceTypeEntity {

  @Id
  @Column(name = "RESOURCE_TYPE_ID")
  @GeneratedValue
  private Long resourceTypeId;

  /**
   * Unique, so a lookup by name yields at most one row.
   */
  @Column(name = "NAME", nullable = false, unique = true, length = 255)
  private String name;

  /**
   * Unique and non-null, so each type has exactly one resource of its own. That resource must
   * already be persisted.
   */
  @OneToOne
  @JoinColumn(name = "RESOURCE_ID", nullable = false, unique = true)
  private ResourceEntity resource;

  protected ResourceTypeEntity() {
    // For JPA
  }

  public ResourceTypeEntity(final String name, final ResourceEntity resource) {
    this.name = name;
    this.resource = resource;
  }

  public String getName() {
    return name;
  }

  public ResourceEntity getResource() {
    return resource;
  }

  public Long getResourceTypeId() {
    return resourceTypeId;
  }
}
