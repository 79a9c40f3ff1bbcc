/*
 * Starts an embedded OSGi framework through SystemBundleFrameworkUtilHelper, registers two
 * Comparator services on its system bundle context and checks that ServiceLocatorUtil,
 * ServiceLocatorUtilDelegator and OsgiServiceLocator find them by class, by class name and by
 * filter. JUnit 4 creates a new instance for each test, so the constructor starts a fresh
 * framework each time and stop ends it.
 */
package biz.fenrevo.util.service.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import biz.fenrevo.util.service.api.ServiceLocator;
import biz.fenrevo.util.service.core.osgi.OsgiServiceLocator;
import biz.fenrevo.util.service.core.osgi.SystemBundleFrameworkUtilHelper;

import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public class ServiceLocatorTest {

  private final BundleContext context;

  /**
   * These comparators are never called here; they only give two distinct objects, so assertSame
   * can tell which service was answered.
   */
  private final Comparator<String> first = (a, b) -> 1;

  private final Comparator<String> second = (a, b) -> 2;

  public ServiceLocatorTest() throws Exception {
    // A new temporary storage directory keeps each framework from reusing an earlier cache, and
    // startFramework records the framework so the helper answers its system bundle for the
    // project's classes.
    context = SystemBundleFrameworkUtilHelper.startFramework(Collections.singletonMap(
        Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString()))
        .getBundleContext();
    Hashtable<String, Object> properties = new Hashtable<String, Object>();
    properties.put("name", "first");
    // Ranking 1 beats the default ranking 0 of the second service, so lookups of a single service
    // answer first.
    properties.put(Constants.SERVICE_RANKING, 1);
    context.registerService(Comparator.class.getName(), first, properties);
    context.registerService(Comparator.class.getName(), second, null);
  }

  @After
  public void stop() throws Exception {
    SystemBundleFrameworkUtilHelper.stopFramework();
  }

  @Test
  public void registeredServicesAreAnsweredByClassAndByName() {
    assertSame(first, ServiceLocatorUtil.getService(Comparator.class));
    assertSame(first, ServiceLocatorUtil.<Comparator<String>>getService(
        Comparator.class.getName()));
    assertEquals(2, ServiceLocatorUtil.getServices(Comparator.class).size());
    List<Comparator<String>> named =
        ServiceLocatorUtil.getServices(Comparator.class.getName(), "(name=first)");
    assertEquals(Collections.singletonList(first), named);

    ServiceLocator delegator = new ServiceLocatorUtilDelegator();
    assertSame(first, delegator.getService(Comparator.class));
    assertEquals(2, delegator.<Comparator<String>>getServices(Comparator.class.getName(), null)
        .size());

    OsgiServiceLocator osgi = new OsgiServiceLocator();
    // OsgiServiceLocator answers null both for an unregistered interface and for a malformed
    // filter, whereas the delegator below turns a missing service into a ServiceLocatorException.
    assertNull(osgi.getService(Runnable.class));
    assertNull(osgi.getServices(Runnable.class));
    assertNull(osgi.getServices(Comparator.class, "(broken"));
    try {
      delegator.getService(Runnable.class);
      fail();
    } catch (ServiceLocatorException e) {
      assertEquals("Could not locate service for class: " + Runnable.class, e.getMessage());
    }
  }
}
