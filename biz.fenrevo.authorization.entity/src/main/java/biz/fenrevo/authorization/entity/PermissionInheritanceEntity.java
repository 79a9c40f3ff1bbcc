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
 * Permission inheritance table entity for permission inheritance configuration.<br>
 * <br>
 * There may be hierarchies of resources (tree). For example a document management software is used
 * to manage documents within an organization. The documents are placed in folders. Folders can have
 * child folders. All the child folder and documents may need to be granted the same user rights. In
 * this case it is useful to create a resource for the organization (res0), the root folder (res1),
 * and child folders and documents have resources that use parent resource res1. Hierarchies can be
 * created in the resource system.<br>
 * <br>
 * In the previous example if user A has permission to do x on a folder (alfa), then user B can also
 * do action x on child folder/document A. In the permission system this can be granted as follows.
 * If user A has permission (this should be queried before each new permission were created) from a
 * resource (user rA) on action "x" for the folder alfa (ralfa) then if user B have per on action x
 * from user A (rA Action:x rAlfa) then a permission entry can be assigned:<br>
 * Permission entity:
 * <ul>
 * <li>userB - action x - rAlfa, and inheritance entity: rAlfa - rBeta (where rBeta is the resource
 * that represents the child document/folder B).
 * </ul>
 * When a checker process queries permission it is also notified that the users: userB has permission
 * to do action x on the resource rAlfa, and this value is inherited into this permission entity.
 * This means that either permission itself is found in the system or a permission that deriveres
 * from it can apply.<br>
 * A permission can be derived is user B has action "x" on a parent of the permission that is
 * assigned to say "y" (and now x is the inherited permission that will be returned).
 * <ul>
 * <li>UserA - Action:x - RAlfa (rA Action:x rAlfa permission found in the permission table (PE).
 * <li>
 * <li>UserB - Action:x - RAlfa (rA Action:x rAlfa permission reported as a result to the query).
 * <li>
 * <li>UserB - Action:y - RRoda (rA Action:x rAlfa permission found in the permission table).
 * <li>
 * <li>RAlfa - RRoda (rA Action:x rAlfa permission found in the permission inheritance entity).
 * <li>
 * <li>RAlfa - RRoda (inherited permission found: UserB - Action:x - RAlfa (which is defined in
 * previous point).</li>
 * </ul>
 * Inheritance are direct relations that can not be derives (no inheritance of inheritance can be
 * declared). Inheritance can be an association between a resource and itself. In this case adding a
 * permission to that resource does not create any new permission that can be derived from the
 * existing one. The inherited permission will be exactly the same as the declared permission.
 * 
 */
@Entity
@Table(name = "AUTHR_PERM_INHERITANCE",
        uniqueConstraints = { @UniqueConstraint(
                columnNames = { "PARENT_RESOURCE", "CHILD_RESOURCE" }) })
public class PermissionInheritanceEntity {

  /**
   * ID.
   */
  @Id
  @Column(name = "AUTHR_PERM_INHERIT_ID")
  @GeneratedValue
  private Long permissionInheritanceId;

  /**
   * The parent resource that already have a permission, that can be inherited by the child
   * resources.
   */
  @ManyToOne
  @JoinColumn(name = "PARENT_RESOURCE", nullable = false)
  private ResourceEntity parentResource;

  /**
   * Child resource.
   */
  @ManyToOne
  @JoinColumn(name = "CHILD_RESOURCE", nullable = false)
  private ResourceEntity childResource;

  /**
   * Empty constructor for JPA.
   */
  public PermissionInheritanceEntity() {
    // For JPA
  }

  /**
   * Constructor.
   * 
   * @param parentResource
   *          {@link #getParentResource()}.
   * @param childResource
   *          {@link #getChildResource()}.
   */
  public PermissionInheritanceEntity(final ResourceEntity parentResource,
      final ResourceEntity childResource) {
    // Argument order sets the direction of inheritance: the first resource passes its permissions
    // to the second, so swapping them reverses the link.
    this.parentResource = parentResource;
    // The child may be the same resource as the parent, as the class documentation allows, and
    // nothing here rejects it. The parent and child pair is unique, so the same link can be stored
    // only once. The reversed pair is a different row and is allowed by the constraint.
    this.childResource = childResource;
  }

  // Each row is one direct link. Per the class documentation, inheritance is not chained, so this
  // child's own children inherit nothing from this parent through this row.
  public ResourceEntity getChildResource() {
    return childResource;
  }

  public ResourceEntity getParentResource() {
    return parentResource;
  }

  // Generated by the provider; null before the entity is persisted.
  public Long getPermissionInheritanceId() {
    return permissionInheritanceId;
  }
}
