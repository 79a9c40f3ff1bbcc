package biz.fenrevo.localization.core;

import biz.fenrevo.localization.api.ErrorCode;
import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.localization.api.LocalizationServiceException;
import biz.fenrevo.localization.api.dto.LocalizedData;
import biz.fenrevo.localization.api.dto.LocalizedDataType;
import biz.fenrevo.localization.api.dto.SerializableLocalizedData;
import biz.fenrevo.localization.core.api.LocalizationPresistenceService;
import biz.fenrevo.localization.entity.LocalizedDataEntity;
import biz.fenrevo.util.lang.LocalizationUtil;
import biz.fenrevo.util.lang.validation.ValidationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reference implementation of the LocalizationService interface.
 *
 */
public class LocalizationServiceImpl implements LocalizationService {

    /** Presistence service of the implementation. */
    private LocalizationPresistenceService localizationPresistenceService;

    /** Cache for the implementation. */
    private final Map<String, Map<Locale, LocalizedData>> localizedDataCache = new ConcurrentHashMap<String, Map<Locale, LocalizedData>>();

    /** Cache for the implementation. */
    private List<Locale> localeCache = new ArrayList<Locale>();

    /** Logger of the implementation. */
    private static final Logger LOGGER = Logger.getLogger(LocalizationServiceImpl.class.getName());

    public void clearCache() {
        localizedDataCache.clear();
        // the filled locale cache is unmodifiable, so it is replaced instead of cleared
        localeCache = new ArrayList<Locale>();
    }

    public LocalizedData createLocalizedBinaryData(final String key, final Locale locale, final byte[] value,
            final String mimeType, final boolean defaultLocale) throws LocalizationServiceException {
        // TODO this method implemented in the next version
        throw new UnsupportedOperationException("This functionality will be supported from version 0.2");
    }

    public LocalizedData createLocalizedStringData(final String key, final Locale locale,
            final String value, final boolean defaultLocale) throws LocalizationServiceException {
        ValidationUtil.isNotNull(key, "Key cannot be null.");
        ValidationUtil.isNotNull(locale, "Locale cannot be null.");

        // The limit is 2000 characters; exactly 2000 is accepted.
        if (value.length() > LocalizedDataEntity.STRING_VALUE_LENGTH) {
            throw new IllegalArgumentException("Too long data.");
        }

        // preparation for default locale set(true, false or unnecessary).
        boolean defaultLocaleRequired = defaultLocale;

        Map<Locale, LocalizedData> localizedDataMap = getLocalizedDataMap(key);

        // check exists record.
        if (localizedDataMap != null && localizedDataMap.size() != 0 && localizedDataMap.containsKey(locale)) {
            throw new LocalizationServiceException(ErrorCode.EXISTING_RECORD);
        }

        // if there is no value under the key, the creating one always is the default locale.
        if (localizedDataMap == null || localizedDataMap.size() == 0) {
            if (!defaultLocale) {
                defaultLocaleRequired = true;
            }
        }

        // if it is not the first value and the defaultLocale is true then sets all of old value
        // defaultLocale to false
        if (localizedDataMap != null && localizedDataMap.size() != 0) {
            // The previous default is demoted before the new row is persisted, so a key keeps at
            // most one default.
            if (defaultLocale) {
                // iterates all locale, finds previous default locale value and changes it.
                for (LocalizedData localizedData : localizedDataMap.values()) {
                    if (localizedData.isDefaultLocale()) {
                        localizationPresistenceService.updateDefaultLocaleValue(key, localizedData.getLocale()
                                .toString(), false);
                    }
                }
            }
        }
        // persist new entity
        LocalizedDataEntity localizedDataEntity = localizationPresistenceService
                .createLocalizedStringData(LocalizedDataType.STRING, defaultLocaleRequired, key, locale.toString(),
                        value);

        // clean old cache.
        localizedDataCache.remove(key);

        return transform(localizedDataEntity);
    }

    public List<Locale> getAvailableLocales() {
        // An empty cache means "not loaded". If the database has no locales, every call queries
        // again.
        if (localeCache.isEmpty()) {
            List<Locale> availableLocales = new ArrayList<>();
            List<String> tempLocals = localizationPresistenceService.getAvailableLocals();
            for (String locString : tempLocals) {
                availableLocales.add(LocalizationUtil.convertStringToLocale(locString));
            }
            // The list handed to callers is unmodifiable, which is why clearCache replaces it
            // rather than clearing it.
            localeCache = Collections.unmodifiableList(availableLocales);
        }
        return localeCache;
    }

    @Override
    public LocalizedData getLocalizedDataByKey(final String key, final Locale locale) {
        ValidationUtil.isNotNull(key, "Key cannot be null.");
        ValidationUtil.isNotNull(locale, "Locale cannot be null.");
        Map<Locale, LocalizedData> localizedDataMap = getLocalizedDataMap(key);
        if (localizedDataMap == null) {
            return null;
        }

        LocalizedData localizedData = localizedDataMap.get(locale);
        // if the result is null then maybe the given locale more specific that the stored, so we
        // use the more general one
        if (localizedData == null) {
            // specific-specific, if the requested locale has variant then we trying to find one in
            // database without variant.
            if (locale.getVariant() != "") {
                String localeString = locale.getLanguage() + "_" + locale.getCountry();
                localizedData = localizedDataMap.get(LocalizationUtil.convertStringToLocale(localeString));
            }
            // specific-general, if the requested locale has country then we trying to find one in
            // database without country.
            if (localizedData == null && locale.getCountry() != "") {
                String localeString = locale.getLanguage();
                localizedData = localizedDataMap.get(LocalizationUtil.convertStringToLocale(localeString));
            }
            // get the default locale value.
            if (localizedData == null) {
                for (LocalizedData tmpLocalizedData : localizedDataMap.values()) {
                    if (tmpLocalizedData.isDefaultLocale()) {
                        return tmpLocalizedData;
                    }
                }
            }
        }
        return localizedData;
    }

    /**
     * Select localizedData map by key, firstly from cache or from database.
     * 
     * @param key
     *            the key of value.
     * @return with map of localized data or null.
     */
    private Map<Locale, LocalizedData> getLocalizedDataMap(final String key) {
        Map<Locale, LocalizedData> localizedDataMap = localizedDataCache.get(key);
        // cache copy does not exist, lookup in database
        if (localizedDataMap == null) {
            localizedDataMap = getLocalizedDataMapByKeyFromDataBase(key);
        }
        return localizedDataMap;
    }

    /**
     * Search for value from database.
     * 
     * @param key
     *            the key of value.
     * @return with map of localized data or null.
     */
    private Map<Locale, LocalizedData> getLocalizedDataMapByKeyFromDataBase(final String key) {
        List<LocalizedDataEntity> resultList = localizationPresistenceService.getLocalizedDataMapByKeyFromDataBase(key);
        // Only non-empty results are cached. A key with no rows is looked up in the database on
        // every call.
        if (resultList != null && !resultList.isEmpty()) {
            Map<Locale, LocalizedData> localizedDataMap = new HashMap<Locale, LocalizedData>();
            for (LocalizedDataEntity localizedDataEntity : resultList) {
                LocalizedData localizedData = transform(localizedDataEntity);
                localizedDataMap.put(localizedData.getLocale(), localizedData);
            }
            localizedDataCache.put(key, localizedDataMap);
            return localizedDataMap;
        }
        return null;
    }

    public Map<Locale, SerializableLocalizedData> getLocalizedDataMapClone(final String key) {
        Map<Locale, LocalizedData> localizedDataMap = getLocalizedDataMap(key);

        // clones all localizeddata map elements.
        Map<Locale, SerializableLocalizedData> clonedLocalizedDataMap = new HashMap<Locale, SerializableLocalizedData>();
        // getLocalizedDataMap returns null for a key with no rows, which gives an empty copy. The
        // copies keep callers from holding the cached objects.
        if (localizedDataMap == null) {
            return clonedLocalizedDataMap;
        }
        for (Locale locale : localizedDataMap.keySet()) {
            LocalizedData localizedData = localizedDataMap.get(locale);
            clonedLocalizedDataMap.put(locale, new SerializableLocalizedData(localizedData));
        }
        return clonedLocalizedDataMap;
    }

    public Collection<Locale> getSupportedLocalesByKey(final String key) {
        Map<Locale, LocalizedData> localizedDataMaps = getLocalizedDataMap(key);
        // The locales are copied into a new set, so changes by the caller cannot alter the cached
        // map's key set.
        Set<Locale> cloneSupportedLocales = new HashSet<Locale>();
        // A key with no rows has no map and no locales.
        if (localizedDataMaps == null) {
            return cloneSupportedLocales;
        }
        Set<Locale> supportedLocales = localizedDataMaps.keySet();
        for (Locale l : supportedLocales) {
            cloneSupportedLocales.add(l);
        }
        return cloneSupportedLocales;
    }

    @Override
    public void importProperties(final Properties properties, final Locale locale, final boolean defaultLocale,
            final String keyPrefix, final boolean forceUpdate) {
        ValidationUtil.isNotNull(properties, "Properties cannot be null.");
        ValidationUtil.isNotNull(locale, "Locale cannot be null.");

        Set<Object> keySet = properties.keySet();
        for (Object key : keySet) {
            // Properties keys are cast to String. The prefix is prepended before lookup, e.g.
            // prefix "app." and key "title" give "app.title".
            String keyString = (String) key;
            String newLocalizedValue = properties.getProperty(keyString);

            if (keyPrefix != null) {
                keyString = keyPrefix + keyString;
            }

            LocalizedData existData = getLocalizedDataByKey(keyString, locale);

            try {
                // getLocalizedDataByKey may fall back to another locale or to the default, so only
                // an exact locale match counts as existing. A fallback hit leads to creating a new
                // value for the requested locale.
                if (existData != null && existData.getLocale().equals(locale)) {
                    // An exact match is rewritten only when forceUpdate is set, the value differs
                    // and the default flag is unchanged. Otherwise the stored value is kept.
                    if (forceUpdate && !existData.getStringValue().equals(newLocalizedValue)
                            && existData.isDefaultLocale() == defaultLocale) {
                        updateLocalizedStringData(keyString, locale, newLocalizedValue, defaultLocale,
                                existData.getVersion());
                    }
                } else {
                    createLocalizedStringData(keyString, locale, newLocalizedValue, defaultLocale);
                }
            } catch (LocalizationServiceException e) {
                // Only LocalizationServiceException is logged per key and the loop continues. Any
                // other exception ends the import part way through.
                LOGGER.log(Level.SEVERE, e.getLocalizedMessage());
            }
        }
    }

    public LocalizedData removeLocalizedData(final String key, final Locale locale, final Long version)
            throws LocalizationServiceException {
        Map<Locale, LocalizedData> localizedDataMap = getLocalizedDataMap(key);
        LocalizedData removeData = (localizedDataMap == null) ? null : localizedDataMap.get(locale);
        if (removeData != null) {
            // if will be deleted the default value and it is not the last value (to delete same
            // time) throw exception
            if (removeData.isDefaultLocale() && localizedDataMap.size() > 1) {
                throw new LocalizationServiceException(ErrorCode.DEFAULT_VALUE);
            }
            LocalizedDataEntity removeLocalizedDataEntity = localizationPresistenceService.removeLocalizedData(key,
                    locale, version);
            removeData = transform(removeLocalizedDataEntity);
            // The cached map is dropped after the database removal, so later reads reload it.
            localizedDataCache.remove(key);
            return removeData;
        }
        return null;
    }

    /**
     * Setter of LocalizationPresistenceService.
     * 
     * @param localizationPresistenceService
     *            LocalizationPresistenceService of service.
     */
    public void setLocalizationPresistenceService(
            final LocalizationPresistenceService localizationPresistenceService) {
        this.localizationPresistenceService = localizationPresistenceService;
    }

    /**
     * Transform LocalizedDataEntity to LocalizedData.
     * 
     * @param entity
     *            Entity of LocalizedDataEntity.
     * @return LocalizedData instance.
     */
    public LocalizedData transform(final LocalizedDataEntity entity) {
        Locale locale = LocalizationUtil.convertStringToLocale(entity.getLocale());
        // The stored locale string is converted back to a Locale, which becomes the map key used
        // for lookups.
        return new LocalizedData(entity.getDataType(), entity.getKey(),
                entity.getVersion(), locale, entity.getDefaultLocale(), entity.getStringValue());
    }

    public LocalizedData updateLocalizedBinaryData(final String key, final Locale locale, final byte[] value,
            final String mimeType, final boolean defaultLocale, final Long version) throws LocalizationServiceException {
        // TODO this method implemented in the next version
        throw new UnsupportedOperationException("This functionality will be supported from version 0.2");
    }

    public LocalizedData updateLocalizedStringData(final String key, final Locale locale,
            final String value, final boolean defaultLocale, final Long version) throws LocalizationServiceException {
        ValidationUtil.isNotNull(key, "key cannot be null.");
        ValidationUtil.isNotNull(locale, "locale cannot be null.");
        ValidationUtil.isNotNull(version, "version cannot be null.");
        if (value.length() > LocalizedDataEntity.STRING_VALUE_LENGTH) {
            throw new IllegalArgumentException("Too long data.");
        }

        Map<Locale, LocalizedData> localizedDataMap = getLocalizedDataMap(key);

        // select update data with given locale
        LocalizedData updateData = (localizedDataMap == null) ? null : localizedDataMap.get(locale);
        if (updateData == null) {
            throw new LocalizationServiceException(ErrorCode.LOCALIZED_DATA_NOT_FOUND);
        }

        // check version
        if (!updateData.getVersion().equals(version)) {
            throw new LocalizationServiceException(ErrorCode.OPTIMISTIC_LOCKING_ERROR);
        }

        // if the old locale default and new false; throw ex
        if (!defaultLocale && updateData.isDefaultLocale()) {
            throw new LocalizationServiceException(ErrorCode.DEFAULT_LOCALE_CANNOT_BE_REMOVED);
        }

        // Every current default is demoted, including this entry if it is the default. The update
        // below then sets this entry's flag to the requested value.
        if (defaultLocale) {
            // iterates all locale, finds previous default locale value and changes it.
            for (LocalizedData localizedData : localizedDataMap.values()) {
                if (localizedData.isDefaultLocale()) {
                    localizationPresistenceService.updateDefaultLocaleValue(key, localizedData.getLocale().toString(),
                            false);
                }
            }
        }

        // updates the entity.
        LocalizedDataEntity localizedDataEntity = localizationPresistenceService.updateLocalizedStringData(key,
                locale, defaultLocale, value);

        // clean old cache
        localizedDataCache.remove(key);
        return transform(localizedDataEntity);
    }

    public void updateLocalizedStringDataMap(final Map<String, SerializableLocalizedData> localizedDataMap)
            throws LocalizationServiceException {
        ValidationUtil.isNotNull(localizedDataMap, "The map cannot be null.");

        // first the default locale value updated
        String defaultLocalizedDataKey = "";
        // The default entry is updated first. That demotes the old default, so the later updates
        // that set a non-default flag no longer fail with DEFAULT_LOCALE_CANNOT_BE_REMOVED.
        for (String key : localizedDataMap.keySet()) {
            if (localizedDataMap.get(key).isDefaultLocale()) {
                defaultLocalizedDataKey = key;
                SerializableLocalizedData localizedData = localizedDataMap.get(key);

                updateLocalizedStringData(localizedData.getKey(), localizedData.getLocale(),
                        localizedData.getStringValue(), localizedData.isDefaultLocale(),
                        localizedData.getVersion());
            }
        }
        // after updated the non default locale values
        for (String key : localizedDataMap.keySet()) {
            if (!key.equals(defaultLocalizedDataKey)) {
                SerializableLocalizedData localizedData = localizedDataMap.get(key);

                updateLocalizedStringData(localizedData.getKey(), localizedData.getLocale(),
                        localizedData.getStringValue(), localizedData.isDefaultLocale(),
                        localizedData.getVersion());
            }
        }

    }
}
