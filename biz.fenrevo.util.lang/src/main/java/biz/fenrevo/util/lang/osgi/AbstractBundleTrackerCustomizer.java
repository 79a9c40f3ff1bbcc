package biz.fenrevo.util.lang.osgi;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.util.tracker.BundleTrackerCustomizer;

/**
 * A BundleTrackerCustomizer that hands added and changed bundles to two simple callbacks.
 */
public abstract class AbstractBundleTrackerCustomizer implements BundleTrackerCustomizer<Bundle> {

  @Override
  public Bundle addingBundle(final Bundle bundle, final BundleEvent event) {
    handleBundleAdded(bundle);
    return bundle;
  }

  /**
   * Called when a bundle is added to the tracker.
   *
   * @param bundle
   *          the bundle.
   */
  protected abstract void handleBundleAdded(Bundle bundle);

  /**
   * Called when a tracked bundle changes.
   *
   * @param event
   *          the event of the change.
   */
  protected abstract void handleBundleChanged(BundleEvent event);

  @Override
  public void modifiedBundle(final Bundle bundle, final BundleEvent event, final Bundle object) {
    if (event != null) {
      handleBundleChanged(event);
    }
  }

  @Override
  public void removedBundle(final Bundle bundle, final BundleEvent event, final Bundle object) {
  }
}
