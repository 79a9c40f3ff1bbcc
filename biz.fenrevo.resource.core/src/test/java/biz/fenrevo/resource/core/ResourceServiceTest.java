/*
 * Checks resource creation and the get-or-create of types. The constructor gives the core
 * implementation the proxy's EntityManager and wraps it. It then hands the wrapped core to the
 * service implementation, which is wrapped in turn, so the service reaches the core through two
 * proxies. The tests read back through the core to check the persisted rows.
 */
package biz.fenrevo.resource.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import biz.fenrevo.resource.api.ResourceService;
import biz.fenrevo.resource.api.dto.Resource;
import biz.fenrevo.resource.core.api.ResourceCoreService;
import biz.fenrevo.util.lang.jpa.TransactionalProxy;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Test;

public class ResourceServiceTest {

  private final EntityManagerFactory emf = Persistence.createEntityManagerFactory("test");

  private final TransactionalProxy tx = new TransactionalProxy(emf);

  private final ResourceCoreService core;

  private final ResourceService service;

  public ResourceServiceTest() {
    ResourceCoreServiceImpl coreImpl = new ResourceCoreServiceImpl();
    coreImpl.setEm(tx.getEntityManager());
    core = (ResourceCoreService) tx.wrap(coreImpl, ResourceCoreService.class);
    ResourceServiceImpl serviceImpl = new ResourceServiceImpl();
    serviceImpl.setResourceCoreService(core);
    service = (ResourceService) tx.wrap(serviceImpl, ResourceService.class);
  }

  @After
  public void close() {
    emf.close();
  }

  @Test
  public void resourceIsCreatedWithItsTypeNamedByAClassName() {
    // The type is named by a class name and created on this first use.
    Resource resource = service.createResource(String.class.getName());
    assertEquals(String.class.getName(),
        core.getResourceEntityById(resource.getResourceId()).getResourceType().getName());
    // A second resource of the same type gets a new id.
    assertNotEquals(resource.getResourceId(),
        service.createResource(String.class.getName()).getResourceId());
  }

  @Test
  public void typeIsCreatedOncePerNameAndIsAResourceItself() {
    Long typeResourceId = service.getOrCreateResourceType("type").getResourceId();
    // A repeated name returns the same type, so there is one row per name.
    assertEquals(typeResourceId, service.getOrCreateResourceType("type").getResourceId());
    // The core entity and the service DTO agree on the type's own resource id.
    assertEquals(typeResourceId, core.getOrCreateResourceTypeEntity("type").getResource()
        .getResourceId());
    assertNotEquals(typeResourceId, service.getOrCreateResourceType("other").getResourceId());
    // A type's resource can also be found as a plain resource.
    assertEquals(typeResourceId,
        core.getResourceEntityById(typeResourceId).getResourceId());
  }
}
