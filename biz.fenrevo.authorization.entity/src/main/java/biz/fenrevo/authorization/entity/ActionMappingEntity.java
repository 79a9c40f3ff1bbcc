/*
 * Persists fixed rules saying which action a resource of one type may perform on a resource of
 * another type. Each row holds an authorized resource type, an action string and a target resource
 * type. The unique constraint on ACTION plus AUTHORIZED_RESOURCE_TYPE_ID means one authorized type
 * can map a given action to only one target type. Callers build rows through the public
 * constructor and read them through getters only. The protected no-argument constructor exists for
 * the JPA provider.
 */
package biz.fenrevo.authorization.entity;

import biz.fenrevo.resource.entity.ResourceTypeEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * Entity class for action-target-resource mapping. This table contains fixed data about what action
 * can be related to which resource type.
 * 
 */
@Entity
@Table(name = "AUTHR_ACTION_MAPPING",
        uniqueConstraints = { @UniqueConstraint(
                columnNames = { "ACTION", "AUTHORIZED_RESOURCE_TYPE_ID" }) })
public class ActionMappingEntity {

  // The key column is named PERMISSION_ID, so native SQL must use that name rather than the field
  // name.
  @Id
  @Column(name = "PERMISSION_ID")
  @GeneratedValue
  private Long mappingId;

  @ManyToOne
  @JoinColumn(name = "AUTHORIZED_RESOURCE_TYPE_ID", nullable = false)
  private ResourceTypeEntity authorizedResourceType;

  @Column(name = "ACTION", nullable = false, length = 255)
  private String action;

  @ManyToOne
  @JoinColumn(name = "TARGET_RESOURCE_TYPE_ID", nullable = false)
  private ResourceTypeEntity targetResourceType;

  /**
   * For JPA.
   */
  protected ActionMappingEntity() {
    // For JPA
  }

  /**
   * Constructor.
   * 
   * @param authorizedResourceType
   *          {@link #getAuthorizedResourceType()}.
   * @param action
   *          {@link #getAction()}.
   * @param targetResourceType
   *          {@link #getTargetResourceType()}.
   */
  public ActionMappingEntity(final ResourceTypeEntity authorizedResourceType, final String action,
      final ResourceTypeEntity targetResourceType) {
    this.authorizedResourceType = authorizedResourceType;
    this.action = action;
    this.targetResourceType = targetResourceType;
  }

  public String getAction() {
    return action;
  }

  public ResourceTypeEntity getAuthorizedResourceType() {
    return authorizedResourceType;
  }

  // Returns null until the provider assigns the generated key on persist.
  public Long getMappingId() {
    return mappingId;
  }

  public ResourceTypeEntity getTargetResourceType() {
    return targetResourceType;
  }
}
