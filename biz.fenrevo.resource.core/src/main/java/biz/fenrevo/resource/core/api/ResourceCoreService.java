package biz.fenrevo.resource.core.api;

import biz.fenrevo.resource.entity.ResourceEntity;
import biz.fenrevo.resource.entity.ResourceTypeEntity;

/**
 * Resource entities for the other parts' persistence services.
 */
public interface ResourceCoreService {

  /**
   * Creates a resource of a type; the type is created when missing.
   *
   * @param resourceTypeName
   *          the name of the type.
   * @return the persisted resource.
   */
  ResourceEntity createResourceEntity(String resourceTypeName);

  /**
   * Returns the type of the name, created with its own resource when missing.
   *
   * @param name
   *          the name of the type.
   * @return the type.
   */
  ResourceTypeEntity getOrCreateResourceTypeEntity(String name);

  /**
   * Returns a resource by id.
   *
   * @param resourceId
   *          the id.
   * @return the resource, or null.
   */
  ResourceEntity getResourceEntityById(Long resourceId);
}
