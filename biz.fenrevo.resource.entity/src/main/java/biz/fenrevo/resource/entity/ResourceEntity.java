package biz.fenrevo.resource.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A resource: the id that the other parts key their data on. The type of a type's own resource
 * stays null.
 */
@Entity(name = "Resource")
@Table(name = "RES_RESOURCE")
public class ResourceEntity {

  @Id
  @Column(name = "RESOURCE_ID")
  @GeneratedValue
  private Long resourceId;

  @ManyToOne
  @JoinColumn(name = "RESOURCE_TYPE_ID")
  private ResourceTypeEntity resourceType;

  protected ResourceEntity() {
    // For JPA
  }

  public ResourceEntity(final ResourceTypeEntity resourceType) {
    this.resourceType = resourceType;
  }

  public Long getResourceId() {
    return resourceId;
  }

  public ResourceTypeEntity getResourceType() {
    return resourceType;
  }
}
