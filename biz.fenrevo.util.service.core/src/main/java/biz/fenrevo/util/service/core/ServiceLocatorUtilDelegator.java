/*
 * Adapts the static ServiceLocatorUtil lookups to the ServiceLocator interface, so code holding an
 * instance gets the same results. Each method passes its arguments unchanged to the static method
 * of the same signature, so ServiceLocatorException follows whenever no registered locator finds a
 * match.
 */
package biz.fenrevo.util.service.core;

import biz.fenrevo.util.service.api.ServiceLocator;

import java.util.List;

/**
 * Delegator for the ServiceLocatorUtil class.
 */
public class ServiceLocatorUtilDelegator implements ServiceLocator {

  @Override
  public <T> T getService(final Class<T> clazz) {
    return ServiceLocatorUtil.getService(clazz);
  }

  @Override
  public <T> T getService(final String clazz) {
    // The explicit type argument binds the static call's result to this method's T, since a class
    // name given as a string carries no type.
    return ServiceLocatorUtil.<T> getService(clazz);
  }

  public <T> List<T> getServices(final Class<T> clazz) {
    return ServiceLocatorUtil.getServices(clazz);
  }

  @Override
  public <T> List<T> getServices(final Class<T> clazz, final String filter) {
    return ServiceLocatorUtil.getServices(clazz, filter);
  }

  public <T> List<T> getServices(final String clazz) {
    return ServiceLocatorUtil.<T> getServices(clazz);
  }

  @Override
  public <T> List<T> getServices(final String clazz, final String filter) {
    return ServiceLocatorUtil.<T> getServices(clazz, filter);
  }

}
