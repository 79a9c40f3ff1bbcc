/*
 * Turns ResourceCoreService entities into serializable DTOs. Each method makes one core call and
 * copies ids and names into a Resource or ResourceType. setResourceCoreService must be called
 * first.
 */
package biz.fenrevo.resource.core;

import biz.fenrevo.resource.api.ResourceService;
import biz.fenrevo.resource.api.dto.Resource;
import biz.fenrevo.resource.api.dto.ResourceType;
import biz.fenrevo.resource.core.api.ResourceCoreService;
import biz.fenrevo.resource.entity.ResourceEntity;
import biz.fenrevo.resource.entity.ResourceTypeEntity;

/**
 * Implementation of {@link ResourceService} over {@link ResourceCoreService}.
 */
public class ResourceServiceImpl implements ResourceService {

  private ResourceCoreService resourceCoreService;

  @Override
  public Resource createResource(final String resourceTypeName) {
    ResourceEntity resourceEntity = resourceCoreService.createResourceEntity(resourceTypeName);
    // The type name comes from the argument. It matches the stored one because the type was found
    // or created by that name.
    return new Resource(resourceEntity.getResourceId(), resourceTypeName);
  }

  @Override
  public ResourceType getOrCreateResourceType(final String name) {
    ResourceTypeEntity type = resourceCoreService.getOrCreateResourceTypeEntity(name);
    // This is the id of the type's own resource, not the type row's resourceTypeId.
    return new ResourceType(type.getName(), type.getResource().getResourceId());
  }

  public void setResourceCoreService(final ResourceCoreService resourceCoreService) {
    this.resourceCoreService = resourceCoreService;
  }
}
