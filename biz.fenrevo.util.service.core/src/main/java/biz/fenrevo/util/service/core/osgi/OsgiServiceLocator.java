/*
 * Looks up OSGi services through the BundleContext of the bundle that loaded this class. The
 * Class-based methods reduce to the class name and delegate to the String forms, which fetch the
 * context, ask it for references and turn each reference into a service object. A null result
 * means nothing matched, and ServiceLocatorUtil then tries its next locator. The context is
 * fetched again on every call, so a stopped bundle shows up as ServiceLocatorException at call
 * time.
 */
package biz.fenrevo.util.service.core.osgi;

import biz.fenrevo.util.service.api.ServiceLocator;
import biz.fenrevo.util.service.core.ServiceLocatorException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Locates OSGi services.
 */
public final class OsgiServiceLocator implements ServiceLocator {

  private static final Logger LOGGER = Logger.getLogger(OsgiServiceLocator.class.getName());

  /**
   * clazz must be loaded from a bundle, because FrameworkUtil.getBundle returns null otherwise;
   * then, as for a bundle that is not started, this throws ServiceLocatorException. Callers pass
   * this class, so lookups use this bundle's context.
   */
  private <T> BundleContext getBundleContext(final Class<T> clazz) {
    Bundle bundle = FrameworkUtil.getBundle(clazz);
    BundleContext bundleContext = (bundle == null) ? null : bundle.getBundleContext();
    if (bundleContext == null) {
      throw new ServiceLocatorException("No started OSGi bundle holds " + clazz.getName());
    }
    return bundleContext;
  }

  @Override
  public <T> T getService(final Class<T> clazz) {
    return this.getService(clazz.getName());
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getService(final String clazz) {
    BundleContext bundleContext = getBundleContext(getClass());
    // When several services are registered under this name, the framework returns one chosen by
    // service ranking.
    ServiceReference serviceReference = bundleContext.getServiceReference(clazz);
    if (serviceReference == null) {
      return null;
    }
    return (T) bundleContext.getService(serviceReference);
  }

  public <T> List<T> getServices(final Class<T> clazz) {
    return getServices(clazz, null);
  }

  @Override
  public <T> List<T> getServices(final Class<T> clazz, final String filter) {
    return getServices(clazz.getName(), filter);
  }

  public <T> List<T> getServices(final String clazz) {
    return getServices(clazz, null);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> List<T> getServices(final String clazz, final String filter) {
    BundleContext bundleContext = getBundleContext(getClass());
    ServiceReference[] serviceReferences = null;
    try {
      serviceReferences = bundleContext.getServiceReferences(clazz, filter);
    } catch (InvalidSyntaxException e) {
      // An invalid filter is only logged and leaves serviceReferences null, so the caller gets
      // null as for no match and ServiceLocatorUtil moves on to its next locator or throws.
      LOGGER.log(Level.SEVERE, "Failed to get service references for clazz: " + clazz
          + " with filter: " + filter, e);
    }
    // The framework returns null rather than an empty array when no service matches.
    if (serviceReferences == null) {
      return null;
    }
    List<T> services = new ArrayList<T>();
    for (ServiceReference serviceReference : serviceReferences) {
      // The framework returns null here if the service was unregistered after its reference was
      // read, so the list may hold null entries.
      T result = (T) bundleContext.getService(serviceReference);
      services.add(result);
    }
    return services;
  }
}
