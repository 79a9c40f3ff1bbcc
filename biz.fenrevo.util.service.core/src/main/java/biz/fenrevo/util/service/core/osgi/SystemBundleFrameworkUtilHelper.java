package biz.fenrevo.util.service.core.osgi;

import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Outside an OSGi container the project's classes belong to no bundle. This helper, named in
 * META-INF/services, answers the system bundle of the embedded framework for them, so
 * {@link OsgiServiceLocator} finds the services registered on its context.
 */
public final class SystemBundleFrameworkUtilHelper implements FrameworkUtilHelper {

  private static volatile Framework framework;

  /**
   * Starts an embedded framework whose system bundle answers for the project's classes.
   *
   * @param configuration
   *          the framework configuration.
   * @return the started framework.
   * @throws BundleException
   *           if the framework cannot start.
   */
  public static Framework startFramework(final Map<String, String> configuration)
      throws BundleException {
    Framework newFramework = ServiceLoader.load(FrameworkFactory.class).iterator().next()
        .newFramework(configuration);
    newFramework.start();
    framework = newFramework;
    return newFramework;
  }

  /**
   * Stops the embedded framework, if any.
   *
   * @throws Exception
   *           if the framework cannot stop.
   */
  public static void stopFramework() throws Exception {
    Framework oldFramework = framework;
    framework = null;
    if (oldFramework != null) {
      oldFramework.stop();
      oldFramework.waitForStop(0);
    }
  }

  @Override
  public Optional<Bundle> getBundle(final Class<?> classFromBundle) {
    if (!classFromBundle.getName().startsWith("biz.fenrevo.")) {
      return Optional.empty();
    }
    return Optional.ofNullable(framework);
  }
}
