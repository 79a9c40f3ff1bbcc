/*
 * Checks page creation, lookup by name and the cached lookup of resource ids. The constructor
 * gives the resource core and the simpleweb persistence service the proxy's one EntityManager, and
 * the persistence service gets the wrapped core. The service implementation gets the wrapped
 * persistence service, has init called on it, and only then is wrapped itself. The cached read
 * must return -1 for an unknown name, and the new id once the page exists.
 */
package biz.fenrevo.simpleweb.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import biz.fenrevo.resource.core.ResourceCoreServiceImpl;
import biz.fenrevo.resource.core.api.ResourceCoreService;
import biz.fenrevo.simpleweb.api.SimplewebService;
import biz.fenrevo.simpleweb.api.dto.Page;
import biz.fenrevo.simpleweb.core.api.SimplewebPersistenceService;
import biz.fenrevo.util.lang.jpa.TransactionalProxy;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Test;

public class SimplewebServiceTest {

  private final EntityManagerFactory emf = Persistence.createEntityManagerFactory("test");

  private final SimplewebService service;

  public SimplewebServiceTest() {
    TransactionalProxy tx = new TransactionalProxy(emf);
    ResourceCoreServiceImpl core = new ResourceCoreServiceImpl();
    core.setEm(tx.getEntityManager());
    SimplewebPersistenceServiceImpl persistence = new SimplewebPersistenceServiceImpl();
    persistence.setEm(tx.getEntityManager());
    // The persistence service gets the proxied core, not the plain implementation.
    persistence.setResourceCoreService(
        (ResourceCoreService) tx.wrap(core, ResourceCoreService.class));
    SimplewebServiceImpl serviceImpl = new SimplewebServiceImpl();
    serviceImpl.setSimplewebPersistenceService((SimplewebPersistenceService) tx.wrap(persistence,
        SimplewebPersistenceService.class));
    // init runs once on the plain implementation, after its persistence service is set and before
    // it is wrapped.
    serviceImpl.init();
    service = (SimplewebService) tx.wrap(serviceImpl, SimplewebService.class);
  }

  @After
  public void close() {
    emf.close();
  }

  @Test
  public void pageIsCreatedAndReadByNameWithItsResource() {
    // The page name is a view id.
    Page page = service.createPage("/pages/index.xhtml");
    Page read = service.readPageByName("/pages/index.xhtml");
    assertEquals(page.getPageId(), read.getPageId());
    assertEquals(page.getResourceId(), read.getResourceId());
    // The cached read must agree with the page created in this same test.
    assertEquals(page.getResourceId(),
        service.readCachedPageResourceIdByName("/pages/index.xhtml"));
    // An unknown name gives null here, but -1 from the cached read.
    assertNull(service.readPageByName("/pages/unknown.xhtml"));
  }

  @Test
  public void cachedResourceIdOfAnUnknownNameIsMinusOneUntilThePageIsCreated() {
    // The answer -1 for the miss must not outlive createPage: the next call must return the new
    // resource id.
    assertEquals(Long.valueOf(-1L), service.readCachedPageResourceIdByName("/pages/new.xhtml"));
    Page page = service.createPage("/pages/new.xhtml");
    assertEquals(page.getResourceId(),
        service.readCachedPageResourceIdByName("/pages/new.xhtml"));
  }
}
