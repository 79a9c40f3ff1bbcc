package biz.fenrevo.resource.api;

import biz.fenrevo.resource.api.dto.Resource;
import biz.fenrevo.resource.api.dto.ResourceType;

/**
 * Creates resources, the ids that every part keys its data on, and their types.
 */
public interface ResourceService {

  /**
   * Creates a resource of a type.
   *
   * @param resourceTypeName
   *          the name of the type, usually a class name; the type is created when missing.
   * @return the new resource.
   */
  Resource createResource(String resourceTypeName);

  /**
   * Returns the type of the name, created when missing. A type is a resource itself.
   *
   * @param name
   *          the name of the type.
   * @return the type with the id of its own resource.
   */
  ResourceType getOrCreateResourceType(String name);
}
