package biz.fenrevo.authorization.faces.api;

import java.util.Set;

/**
 * Interface for resolvers handling particular targets.
 */
public interface ResourceResolver {

  /**
   * Returns the resources IDs corresponding to the given target.
   * 
   * @param target
   *          Target Object.
   * @return Resource ID set corresponding to the target.
   */
  Set<Long> getResourceIds(Object target);

}
