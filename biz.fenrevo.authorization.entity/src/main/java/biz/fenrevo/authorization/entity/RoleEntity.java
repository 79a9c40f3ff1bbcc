package biz.fenrevo.authorization.entity;

import biz.fenrevo.resource.entity.ResourceEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * Entity class that stores roles associated with its name. Every role belongs to one resource.
 * 
 */
@Entity(name = "Role")
@Table(name = "AUTHR_ROLE",
        uniqueConstraints = { @UniqueConstraint(columnNames = { "ROLE_NAME" }) })
public class RoleEntity {

  // JPQL refers to this entity as Role, the name set in @Entity, not RoleEntity. The id is
  // generated and is null before persisting.
  @Id
  @Column(name = "ROLE_ID")
  @GeneratedValue
  private Long roleId;

  // Many roles may share one resource.
  @ManyToOne
  @JoinColumn(name = "RESOURCE_ID", nullable = false)
  private ResourceEntity resource;

  // Role names are unique across all resources, not per resource.
  @Column(name = "ROLE_NAME", nullable = false, unique = true)
  private String roleName;

  /**
   * For JPA.
   */
  protected RoleEntity() {
    // For JPA
  }

  /**
   * Constructor.
   * 
   * @param resource
   *          {@link #getResource()}.
   * @param roleName
   *          {@link #getRoleName()}.
   */
  public RoleEntity(final ResourceEntity resource, final String roleName) {
    this.resource = resource;
    this.roleName = roleName;
  }

  public ResourceEntity getResource() {
    return resource;
  }

  public Long getRoleId() {
    return roleId;
  }

  public String getRoleName() {
    return roleName;
  }
}
