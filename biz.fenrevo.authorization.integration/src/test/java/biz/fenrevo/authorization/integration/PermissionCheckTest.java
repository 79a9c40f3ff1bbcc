/*
 * Exercises permission checking on a live wiring: a checker chain that walks role inheritance, a
 * cycle included, the checker's cached answers, and the cache manager under concurrent stores.
 * Each test gets a fresh wiring, closed afterwards.
 */
package biz.fenrevo.authorization.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.fenrevo.authorization.api.AuthorizationService;
import biz.fenrevo.authorization.api.PermissionCheckerChain;
import biz.fenrevo.authorization.core.DefaultPermissionCheckerChainImpl;
import biz.fenrevo.authorization.core.api.AuthorizationCacheManager;
import biz.fenrevo.authorization.core.cache.AuthorizationCacheManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;

public class PermissionCheckTest {

  private final AuthorizationWiring wiring = new AuthorizationWiring();

  private final AuthorizationService service = wiring.authorization;

  public PermissionCheckTest() throws Exception {
  }

  @After
  public void close() throws Exception {
    wiring.close();
  }

  /**
   * Builds a HashSet from the arguments, so duplicates collapse and order plays no part in
   * equality checks.
   */
  @SafeVarargs
  private static <T> Set<T> set(final T... elements) {
    return new HashSet<T>(Arrays.asList(elements));
  }

  @Test
  public void chainWalksTheInheritanceAndACycleStaysFinite() {
    Long member = wiring.resource();
    Long target = wiring.resource();
    Long other = wiring.resource();
    Long child = service.createRole("child").getResourceId();
    Long parent = service.createRole("parent").getResourceId();
    // member sits in child, and the inheritance link lets it reach parent's VIEW on target; EDIT
    // and the other resource stay denied.
    service.addResourceToRole("child", member);
    service.addRoleInheritance("parent", "child");
    service.addPermissionToRole("parent", "VIEW", target);
    PermissionCheckerChain chain = new DefaultPermissionCheckerChainImpl(wiring.checker, null);
    assertTrue(chain.hasPermission(member, "VIEW", target));
    assertFalse(chain.hasPermission(member, "EDIT", target));
    assertFalse(chain.hasPermission(member, "VIEW", other));

    // The reverse link closes a cycle; the scope must still come out as exactly member, child and
    // parent.
    service.addRoleInheritance("child", "parent");
    assertEquals(set(member, child, parent), chain.getAuthorizationScope(member));
    assertEquals(set("VIEW"), chain.getPermittedActions(member, set("VIEW", "EDIT"), target));
    // other has no permitted action, so it is left out of the map rather than mapped to an empty
    // set.
    assertEquals(Collections.singletonMap(target, set("VIEW")),
        chain.getPermittedActionsForTargets(member, set("VIEW", "EDIT"), set(target, other)));
    // Both are expected true although EDIT on target and any action on other are not granted, so
    // one permitted action on one target is enough for these checks.
    assertTrue(chain.hasPermissionForActions(member, set("EDIT", "VIEW"), target));
    assertTrue(chain.hasPermissionForActionsAndTargets(member, set("VIEW"), set(other, target)));
  }

  @Test
  public void cachedAnswerChangesOnceTheServiceClearsTheCache() {
    Long authorized = wiring.resource();
    Long target = wiring.resource();
    // The first false answer is kept: a permission written straight through the persistence
    // service does not change it, and only the service call, which adds an unrelated EDIT, makes
    // the checker see the stored VIEW.
    assertFalse(wiring.checker.hasPermission(authorized, "VIEW", target, null));
    wiring.persistence.createPermissionEntity(wiring.resourceCore.getResourceEntityById(
        authorized), "VIEW", wiring.resourceCore.getResourceEntityById(target));
    assertFalse(wiring.checker.hasPermission(authorized, "VIEW", target, null));
    service.addPermission(authorized, "EDIT", target);
    assertTrue(wiring.checker.hasPermission(authorized, "VIEW", target, null));
  }

  @Test
  public void cacheKeepsEveryScopeThatThreadsStoreAtOnce() throws Exception {
    // Eight threads released together by the latch each store 5000 ids, thread 3 for example
    // covering 15000 to 19999; afterwards all ids from 0 to 39999 must read back their own
    // singleton scope, and the race is repeated on a fresh cache for twenty rounds.
    ExecutorService pool = Executors.newFixedThreadPool(8);
    for (int round = 0; round < 20; round++) {
      AuthorizationCacheManager cache = new AuthorizationCacheManagerImpl();
      CountDownLatch start = new CountDownLatch(1);
      List<Future<?>> stores = new ArrayList<Future<?>>();
      for (long thread = 0; thread < 8; thread++) {
        long first = thread * 5000;
        stores.add(pool.submit(() -> {
          start.await();
          for (long id = first; id < first + 5000; id++) {
            cache.putAuthorizationScope(id, Collections.singleton(id));
          }
          return null;
        }));
      }
      start.countDown();
      for (Future<?> store : stores) {
        // get waits for each store task and surfaces any failure in it as an ExecutionException
        // before the reads begin.
        store.get();
      }
      for (long id = 0; id < 40000; id++) {
        assertEquals(Collections.singleton(id), cache.getAuthorizationScope(id));
      }
    }
    pool.shutdown();
  }
}
