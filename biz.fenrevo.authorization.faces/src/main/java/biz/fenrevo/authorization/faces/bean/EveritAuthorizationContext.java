package biz.fenrevo.authorization.faces.bean;

import biz.fenrevo.authorization.api.context.AuthorizationContext;
import biz.fenrevo.resource.api.ResourceService;
import biz.fenrevo.simpleweb.api.SimplewebService;
import biz.fenrevo.simpleweb.entity.PageEntity;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

/**
 * Permission checks for pages, where a grant on the PAGE resource type counts for every page.
 */
public class EveritAuthorizationContext {

  /**
   * Static object for getting the PAGE resource type id.
   */
  private static class PageResourceTypeProvider {

    static {
      // Runs on first access to RESOURCE_TYPE_ID, so the service lookup is deferred until the
      // first hasPermission call; if it throws, this holder class fails to initialize.
      ResourceService resourceService = ServiceLocatorUtil
          .getService(ResourceService.class);
      RESOURCE_TYPE_ID = resourceService
          .getOrCreateResourceType(PageEntity.class.getName()).getResourceId();
    }

    /** Type ID for PAGE resources. */
    private static final Long RESOURCE_TYPE_ID;

  };

  /**
   * Checks whether the user has the given permission for the target resource or for the PAGE
   * resource type.
   * 
   * @param actionId
   *          Action ID.
   * @param targetResourceId
   *          Target resource ID.
   * @return True if the user has permission for this action and the given target resource, false
   *         otherwise.
   */
  public boolean hasPermission(final String actionId,
      final Long targetResourceId) {
    AuthorizationContext authorizationContext = AuthorizationContext
        .getCurrentInstance();
    // The target is checked first, so the type ID is only loaded when the target check fails.
    return authorizationContext.hasPermission(actionId, targetResourceId)
        || authorizationContext.hasPermission(actionId,
            PageResourceTypeProvider.RESOURCE_TYPE_ID);
  }

  /**
   * Check if the current user has view access to the page identified by the name parameter.
   * @param pageName
   *          name of the page
   * @return True if the user has permission for the specific page
   */
  public boolean hasPermissionViewPage(final String pageName) {
    SimplewebService simplewebService = ServiceLocatorUtil.getService(SimplewebService.class);
    // The page is looked up by name; the resulting ID goes to hasPermission unchanged.
    Long targetResourceId = simplewebService.readCachedPageResourceIdByName(pageName);
    return hasPermission("VIEW", targetResourceId);
  }

}
