package biz.fenrevo.authentication.core;

import biz.fenrevo.authentication.api.AuthenticatedResourceType;
import biz.fenrevo.authentication.api.AuthenticationService;
import biz.fenrevo.authentication.api.dto.AuthenticatedResource;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The resource ids of the configured authenticated resource types.
 */
public final class AuthenticatedResourceTypeCache {

  private static final Map<AuthenticatedResourceType, Long> RESOURCE_IDS =
      new ConcurrentHashMap<AuthenticatedResourceType, Long>();

  /**
   * Returns the resource id of a type.
   *
   * @param type
   *          the type.
   * @return the id, or null while the type is not configured.
   */
  public static Long getResourceId(final AuthenticatedResourceType type) {
    Long resourceId = RESOURCE_IDS.get(type);
    if (resourceId == null) {
      AuthenticatedResource authenticatedResource = ServiceLocatorUtil
          .getService(AuthenticationService.class).readAuthcResourceByType(type);
      if (authenticatedResource != null) {
        resourceId = authenticatedResource.getResourceId();
        RESOURCE_IDS.put(type, resourceId);
      }
    }
    return resourceId;
  }

  /**
   * Returns the resource id of the SUPER_USER type.
   *
   * @return the id, or null while the type is not configured.
   */
  public static Long getSuperUserResourceId() {
    return getResourceId(AuthenticatedResourceType.SUPER_USER);
  }

  static void put(final AuthenticatedResourceType type, final Long resourceId) {
    RESOURCE_IDS.put(type, resourceId);
  }

  private AuthenticatedResourceTypeCache() {
  }
}
