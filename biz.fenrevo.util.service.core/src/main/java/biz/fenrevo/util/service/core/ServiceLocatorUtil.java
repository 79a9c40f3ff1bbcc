package biz.fenrevo.util.service.core;

import biz.fenrevo.util.service.api.ServiceLocator;
import biz.fenrevo.util.service.core.osgi.OsgiServiceLocator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Helper class to get services without other frameworks.
 */
public final class ServiceLocatorUtil {

  /**
   * The OSGi locator is only created when the probe below finds the OSGi framework classes. It
   * needs those classes to load, so creating it without them would fail.
   */
  private static final Logger LOGGER = Logger.getLogger(ServiceLocatorUtil.class.getName());

  /**
   * This holds at most the OSGi locator. If it is empty, every lookup below throws
   * ServiceLocatorException.
   */
  private static Set<ServiceLocator> serviceLocators = new HashSet<ServiceLocator>();

  static {
    try {
      ServiceLocatorUtil.class.getClassLoader().loadClass("org.osgi.framework.BundleContext");
      serviceLocators.add(new OsgiServiceLocator());
    } catch (final ClassNotFoundException e) {
      LOGGER.info("OsgiServiceLocator wont be used: " + e.getMessage());
    }
    LOGGER.info("SpringServiceLocator wont be used: !!! Does not implemented in this version !!!");
  }

  /**
   * Get a service from this class as interface or returns an object with this interfaces.
   * 
   * @param clazz
   *          The interface of this service.
   * @return The located service object.
   * @throws ServiceLocatorException
   *           if the service cannot be located.
   */
  public static <T> T getService(final Class<T> clazz) {

    // The first locator returning non-null wins. HashSet gives no defined order if several
    // locators are ever registered.
    for (ServiceLocator serviceLocator : serviceLocators) {
      T service = serviceLocator.getService(clazz);
      if (service != null) {
        return service;
      }
    }
    // This is reached when no locator is registered or when every locator returned null.
    throw new ServiceLocatorException("Could not locate service for class: " + clazz);
  }

  /**
   * Get a service from this class as interface or returns an object with this interfaces.
   * 
   * @param clazz
   *          The interface of this service.
   * @return The located service object.
   * @throws ServiceLocatorException
   *           if the service cannot be located.
   */
  public static <T> T getService(final String clazz) {
    for (ServiceLocator serviceLocator : serviceLocators) {
      T service = serviceLocator.getService(clazz);
      if (service != null) {
        return service;
      }
    }
    throw new ServiceLocatorException("Could not locate service for class: " + clazz);
  }

  public static <T> List<T> getServices(final Class<T> clazz) {
    return getServices(clazz, null);
  }

  /**
   * A null filter matches all services of the class. A null list from a locator means it has no
   * answer, so the next one is tried. An empty list is returned as it is.
   */
  public static <T> List<T> getServices(final Class<T> clazz, final String filter) {
    for (ServiceLocator serviceLocator : serviceLocators) {
      List<T> services = serviceLocator.getServices(clazz, filter);
      if (services != null) {
        return services;
      }
    }
    throw new ServiceLocatorException("Could not locate services for class: " + clazz);
  }

  public static <T> List<T> getServices(final String clazz) {
    return getServices(clazz, null);
  }

  public static <T> List<T> getServices(final String clazz, final String filter) {
    for (ServiceLocator serviceLocator : serviceLocators) {
      List<T> services = serviceLocator.getServices(clazz, filter);
      if (services != null) {
        return services;
      }
    }
    throw new ServiceLocatorException("Could not locate services for class: " + clazz);
  }

  private ServiceLocatorUtil() {
  }

}
