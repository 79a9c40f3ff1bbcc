/*
 * Watches bundles that reach the ACTIVE state and, for each one whose manifest has a
 * Meta-Localization header, loads the listed properties files from that bundle and passes them to
 * the LocalizationService. setBundleContext has to be called before init, which builds and opens
 * the tracker, and destroy closes the tracker that init created. metaLocalizationDataParser turns
 * the header into one MetaLocalizationData per comma-separated element. Each element's file is
 * then read and imported in turn, with the service looked up again for every element.
 */
package biz.fenrevo.localization.core;

import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.localization.api.dto.MetaLocalizationData;
import biz.fenrevo.localization.core.api.LocalizationBundleTrackerInitializer;
import biz.fenrevo.util.lang.LocalizationUtil;
import biz.fenrevo.util.lang.osgi.AbstractBundleTrackerCustomizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.BundleTracker;

/**
 * Reference implementation of the LocalizationBundleTrackerInitializer interface. This class is
 * responsible to call the LocalizationService interface.
 */
public class LocalizationBundleTrackerInitializerImpl implements LocalizationBundleTrackerInitializer {

    /** Logger of the class. */
    private static final Logger LOGGER = Logger.getLogger(LocalizationBundleTrackerInitializerImpl.class.getName());

    /** Prefix of key prefix of the MetaLocalization data element. */
    private static final String P_KEY_PREFIX = "keyPrefix=";

    /** Prefix of forceUpdate data of the MetaLocalization data element. */
    private static final String P_FORCE_UPDATE = "forceUpdate=";

    /** Prefix of defaultLocale data of the MetaLocalization data element. */
    private static final String P_DEFAULT_LOCALE = "defaultLocale=";

    /** Prefix of locale data of the MetaLocalization data element. */
    private static final String P_LOCALE = "locale=";

    /** The key of the MetaLocalization property in the Manifest file. */
    private static final String META_LOCALIZATION = "Meta-Localization";

    /**
     * Created by init and set back to null by destroy, so destroy needs a prior init to have a
     * tracker to close.
     */
    private BundleTracker bundleTracker = null;

    /**
     * Injected through setBundleContext; used both to build the tracker and to look up the
     * LocalizationService for every imported file.
     */
    private BundleContext bundleContext;

    @Override
    public void destroy() {
        bundleTracker.close();
        bundleTracker = null;
        LOGGER.info("Localization bundle tracker destroyed.");
    }

    @Override
    public void init() {
        // You must use the BundleTracker to catch the already started bundles too,
        // BundleListener cannot catch the bundles which are started earlier than this bundle.
        bundleTracker = new BundleTracker(bundleContext, Bundle.ACTIVE,
                new AbstractBundleTrackerCustomizer() {

                    // Bundles added and bundles changed both go through handleChange, so a bundle
                    // that changes while active is read again and its properties re-imported;
                    // whether stored values are overwritten then depends on its forceUpdate flag.
                    protected void handleBundleAdded(Bundle bundle) {
                        handleChange(bundle);
                    }

                    protected void handleBundleChanged(BundleEvent event) {
                        handleChange(event.getBundle());
                    }

                    private void handleChange(Bundle bundle) {
                        String metaLocalization = null;
                        try {
                            // getHeaders().get gives null when the header is absent, so toString
                            // throws NullPointerException, which the catch below treats as "no
                            // header".
                            metaLocalization = bundle.getHeaders().get(META_LOCALIZATION).toString();
                        } catch (NullPointerException e) {
                            LOGGER.log(Level.FINE, "MANIFEST.MF property [Meta-Localization] not found in "
                                    + bundle.getSymbolicName());
                            // returns because there is nothing to do.
                            return;
                        }
                        LOGGER.log(Level.INFO, "MANIFEST.MF property [Meta-Localization] found in "
                                + bundle.getSymbolicName() + " with value: " + metaLocalization);

                        // For example
                        // "a.properties;locale=en;defaultLocale=true,b.properties;locale=de"
                        // yields two elements, one for each file.
                        List<MetaLocalizationData> metaLocalizationList = metaLocalizationDataParser(metaLocalization);

                        // It iterates over the list of MetaLocalizationData
                        for (MetaLocalizationData metaLocalizationData : metaLocalizationList) {
                            InputStream in = null;

                            // The location is the first ';'-separated part of the element and is
                            // resolved by bundle.getEntry inside this bundle's own content.
                            String propertiesLocation = metaLocalizationData.getPropertiesLocation();
                            Properties properties = new Properties();
                            try {
                                try {
                                    LOGGER.log(Level.INFO, "Processing  properties file: " + propertiesLocation);
                                    in = bundle.getEntry(propertiesLocation).openStream();
                                    // If the file is missing, or opening or loading fails, the
                                    // error is logged and the still empty properties are imported
                                    // anyway. That imports nothing for this element, and the
                                    // remaining elements are still processed.
                                    properties.load(in);
                                } catch (IOException | NullPointerException e) {
                                    LOGGER.log(Level.SEVERE, "Cannot open the inputstream of: "
                                            + propertiesLocation, e);
                                }

                                // The service is fetched for each element and released with
                                // ungetService once importProperties returns, so no reference is
                                // kept between elements.
                                ServiceReference localizationServiceReference = bundleContext
                                        .getServiceReference(LocalizationService.class.getName());
                                LocalizationService localizationService = (LocalizationService) bundleContext
                                        .getService(localizationServiceReference);

                                localizationService.importProperties(properties, metaLocalizationData.getLocale(),
                                        metaLocalizationData.isDefaultLocale(),
                                        metaLocalizationData.getKeyPrefix(), metaLocalizationData.isForceUpdate());
                                bundleContext.ungetService(localizationServiceReference);
                            } finally {
                                try {
                                    // in stays null when getEntry returned null or openStream
                                    // failed, and then there is nothing to close.
                                    if (in != null) {
                                        in.close();
                                    }
                                } catch (IOException e) {
                                    LOGGER.log(Level.SEVERE, "Cannot close the inputstream of " + propertiesLocation);
                                }
                            }
                        }
                    }
                });
        // Opening the tracker also hands bundles that are already ACTIVE to handleBundleAdded, not
        // only bundles that start later.
        bundleTracker.open();
        LOGGER.info("Localization bundle tracker initialized.");
    }

    /**
     * This method parse the metaLocalization data.
     * 
     * @param metaLocalization
     *            The metaLocalization data in string.
     */
    protected List<MetaLocalizationData> metaLocalizationDataParser(final String metaLocalization) {
        List<MetaLocalizationData> resultList = new ArrayList<MetaLocalizationData>();

        // Nothing is trimmed, so in "a.properties; locale=en" the parameter " locale=en" starts
        // with a space, matches no prefix and is ignored.
        String[] metaLocalizationElements = metaLocalization.split(",");
        for (String metaLocalizationElement : metaLocalizationElements) {
            String[] metaLocalizationParams = metaLocalizationElement.split(";");
            String propertiesLocation = metaLocalizationParams[0];
            Locale locale = null;
            boolean defaultLocale = false;
            boolean forceUpdate = false;
            String keyPrefix = null;
            // Parameters from index 1 on are matched by prefix. Unknown ones are skipped and a
            // repeated one replaces the earlier value. For example "locale=en_US" passes "en_US"
            // to convertStringToLocale.
            for (int i = 1; i < metaLocalizationParams.length; i++) {
                if (metaLocalizationParams[i].startsWith(P_LOCALE)) {
                    String localeString = metaLocalizationParams[i].substring(P_LOCALE.length());
                    locale = LocalizationUtil.convertStringToLocale(localeString);
                }
                if (metaLocalizationParams[i].startsWith(P_DEFAULT_LOCALE)) {
                    String defaultLocaleString = metaLocalizationParams[i].substring(P_DEFAULT_LOCALE.length());
                    // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1"
                    // gives false.
                    defaultLocale = Boolean.valueOf(defaultLocaleString);
                }
                if (metaLocalizationParams[i].startsWith(P_FORCE_UPDATE)) {
                    String forceUpdateString = metaLocalizationParams[i].substring(P_FORCE_UPDATE.length());
                    forceUpdate = Boolean.valueOf(forceUpdateString);
                }
                if (metaLocalizationParams[i].startsWith(P_KEY_PREFIX)) {
                    String keyPrefixString = metaLocalizationParams[i].substring(P_KEY_PREFIX.length());
                    // An empty "keyPrefix=" leaves keyPrefix null, so the keys are imported
                    // without a prefix.
                    if (!"".equals(keyPrefixString))
                        keyPrefix = keyPrefixString;
                }
            }
            // An element without a locale= parameter is built with a null locale.
            resultList.add(new MetaLocalizationData(propertiesLocation, locale, defaultLocale, forceUpdate,
                    keyPrefix));
        }
        return resultList;
    }

    /**
     * Must be called before init, because the tracker and every service lookup use this context.
     */
    public void setBundleContext(BundleContext bundleContext) {
        this.bundleContext = bundleContext;
    }
}
