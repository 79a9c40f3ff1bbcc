package biz.fenrevo.authorization.entity;

import biz.fenrevo.resource.entity.ResourceEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Sample table that represents a resource with a resource type. If a title is required for the
 * resource, or some data was needed to be added, then extend {@link ResourceEntity} with the
 * required details and with a ManyToOne reference to the resource, other entities can be referred
 * to the table which extends the {@link ResourceEntity}.
 * 
 */
@Entity
@Table(name = "AUTHR_SAMPLE")
public class SampleEntity {

  /**
   * No column name is given, so the id column takes the provider's default name.
   */
  @Id
  @GeneratedValue
  private Long sampleId;

  /**
   * Several samples may point to the same resource.
   */
  @ManyToOne
  @JoinColumn(name = "SAMPLE_RESOURCE", nullable = false)
  private ResourceEntity resource;

  @Column(name = "DISPLAY_NAME", nullable = false, length = 255)
  private String displayName;

  protected SampleEntity() {
    // For JPA
  }

  /**
   * Nothing is checked here. A null resource or display name, or a name over 255 characters, fails
   * only on flush.
   */
  public SampleEntity(final ResourceEntity resource, final String displayName) {
    this.resource = resource;
    this.displayName = displayName;
  }

  public String getDisplayName() {
    return displayName;
  }

  public ResourceEntity getResource() {
    return resource;
  }

  public Long getSampleId() {
    return sampleId;
  }
}
