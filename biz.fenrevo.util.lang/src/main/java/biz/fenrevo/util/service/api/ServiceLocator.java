package biz.fenrevo.util.service.api;

import java.util.List;

/**
 * Locates services by their interface.
 */
public interface ServiceLocator {

  /**
   * Returns a service of the class.
   *
   * @param clazz
   *          the interface of the service.
   * @return the service, or null.
   */
  <T> T getService(Class<T> clazz);

  /**
   * Returns a service by class name.
   *
   * @param clazz
   *          the name of the interface of the service.
   * @return the service, or null.
   */
  <T> T getService(String clazz);

  /**
   * Returns the services of the class that match the filter.
   *
   * @param clazz
   *          the interface of the services.
   * @param filter
   *          an OSGi filter, or null for all.
   * @return the services, or null.
   */
  <T> List<T> getServices(Class<T> clazz, String filter);

  /**
   * Returns the services by class name that match the filter.
   *
   * @param clazz
   *          the name of the interface of the services.
   * @param filter
   *          an OSGi filter, or null for all.
   * @return the services, or null.
   */
  <T> List<T> getServices(String clazz, String filter);
}
