/*
 * Stores and looks up LocalizedDataEntity rows through JPA, where each row is identified by a key
 * plus a locale string. Every query is built with the Criteria API over the LocalizedDataEntity_
 * metamodel. Every write is flushed straight away, so database errors come up inside the call.
 * setEm must supply the EntityManager before any other method runs. Locales are stored in their
 * toString form, so methods given a Locale convert it the same way before comparing.
 */
package biz.fenrevo.localization.core;

import biz.fenrevo.localization.api.dto.LocalizedDataType;
import biz.fenrevo.localization.core.api.LocalizationPresistenceService;
import biz.fenrevo.localization.entity.LocalizedDataEntity;
import biz.fenrevo.localization.entity.LocalizedDataEntity_;

import java.util.List;
import java.util.Locale;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * Implemetation of LocalizationPresistenceService.
 *
 */
public class LocalizationPresistenceServiceImpl implements LocalizationPresistenceService {

    /** Persistence entity manager. */
    private EntityManager em = null;

    @Override
    public LocalizedDataEntity createLocalizedStringData(final LocalizedDataType dataType,
            final boolean defaultLocale, final String key, final String locale, final String stringValue) {
        // The row is always created with type STRING, whatever dataType is passed.
        LocalizedDataEntity localizedDataEntity = new LocalizedDataEntity(LocalizedDataType.STRING, defaultLocale, key,
                locale.toString(), stringValue);
        em.persist(localizedDataEntity);
        em.flush();
        return localizedDataEntity;
    }

    @Override
    public List<String> getAvailableLocals() {
        // Returns each distinct stored locale string once, however many keys use it; callers
        // convert the strings back to Locale.
        CriteriaBuilder qb = em.getCriteriaBuilder();
        CriteriaQuery<String> cq = qb.createQuery(String.class);
        Root<LocalizedDataEntity> lde = cq.from(LocalizedDataEntity.class);
        cq.select(lde.get(LocalizedDataEntity_.locale));
        cq.distinct(true);
        return em.createQuery(cq).getResultList();
    }

    @Override
    public List<LocalizedDataEntity> getLocalizedDataMapByKeyFromDataBase(final String key) {
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<LocalizedDataEntity> cq = cb.createQuery(LocalizedDataEntity.class);
        Root<LocalizedDataEntity> lde = cq.from(LocalizedDataEntity.class);
        // Matches every locale stored under the key; the result is an empty list when no row has
        // that key.
        Predicate predicate = cb.equal(lde.get(LocalizedDataEntity_.key), key);
        cq.where(predicate);
        TypedQuery<LocalizedDataEntity> typedQuery = em.createQuery(cq);
        return typedQuery.getResultList();
    }

    @Override
    public LocalizedDataEntity removeLocalizedData(final String key, final Locale locale, final Long version) {
        LocalizedDataEntity removeLocalizedDataEntity = null;
        CriteriaBuilder qb = em.getCriteriaBuilder();
        CriteriaQuery<LocalizedDataEntity> c = qb.createQuery(LocalizedDataEntity.class);
        Root<LocalizedDataEntity> lde = c.from(LocalizedDataEntity.class);
        Predicate condition1 = qb.equal(lde.get(LocalizedDataEntity_.key), key);
        Predicate condition2 = qb.equal(lde.get(LocalizedDataEntity_.locale), locale.toString());
        c.where(condition1, condition2);
        TypedQuery<LocalizedDataEntity> q = em.createQuery(c);
        List<LocalizedDataEntity> result = q.getResultList();
        // Key plus locale is expected to match one row, and the first match is the one removed. An
        // empty result makes get(0) throw IndexOutOfBoundsException.
        removeLocalizedDataEntity = result.get(0);
        em.remove(removeLocalizedDataEntity);
        em.flush();
        return removeLocalizedDataEntity;
    }

    /**
     * Must be called before any query or write, since every method uses em directly.
     */
    public void setEm(final EntityManager em) {
        this.em = em;
    }

    /**
     * Unlike the other lookups, locale arrives as a String already in toString form, for example
     * "en_US". The method returns null and changes nothing when no row matches.
     */
    @Override
    public LocalizedDataEntity updateDefaultLocaleValue(final String key, final String locale, final boolean defaultLocale) {
        LocalizedDataEntity oldDefaultDataEntity = null;
        CriteriaBuilder qb = em.getCriteriaBuilder();
        CriteriaQuery<LocalizedDataEntity> c = qb.createQuery(LocalizedDataEntity.class);
        Root<LocalizedDataEntity> lde = c.from(LocalizedDataEntity.class);
        Predicate condition1 = qb.equal(lde.get(LocalizedDataEntity_.key), key);
        Predicate condition2 = qb.equal(lde.get(LocalizedDataEntity_.locale), locale);
        c.where(condition1, condition2);
        TypedQuery<LocalizedDataEntity> q = em.createQuery(c);
        List<LocalizedDataEntity> result = q.getResultList();
        if (result != null && !result.isEmpty()) {
            oldDefaultDataEntity = result.get(0);
            oldDefaultDataEntity.setDefaultLocale(defaultLocale);
            em.merge(oldDefaultDataEntity);
            em.flush();
        }
        return oldDefaultDataEntity;
    }

    @Override
    public LocalizedDataEntity updateLocalizedStringData(final String key, final Locale locale, final boolean defaultLocale,
            final String value) {
        LocalizedDataEntity oldLocalizedDataEntity = null;
        CriteriaBuilder qb = em.getCriteriaBuilder();
        CriteriaQuery<LocalizedDataEntity> c = qb.createQuery(LocalizedDataEntity.class);
        Root<LocalizedDataEntity> lde = c.from(LocalizedDataEntity.class);
        Predicate condition1 = qb.equal(lde.get(LocalizedDataEntity_.key), key);
        Predicate condition2 = qb.equal(lde.get(LocalizedDataEntity_.locale), locale.toString());
        c.where(condition1, condition2);
        TypedQuery<LocalizedDataEntity> q = em.createQuery(c);
        List<LocalizedDataEntity> result = q.getResultList();
        if (result != null && !result.isEmpty()) {
            oldLocalizedDataEntity = result.get(0);
            // key and locale are set to the same values the row was matched on, so only the
            // defaultLocale flag and the string value actually change. With no matching row,
            // nothing is merged and null is returned.
            oldLocalizedDataEntity.setDefaultLocale(defaultLocale);
            oldLocalizedDataEntity.setKey(key);
            oldLocalizedDataEntity.setLocale(locale.toString());
            oldLocalizedDataEntity.setStringValue(value);
            em.merge(oldLocalizedDataEntity);
            em.flush();
        }
        return oldLocalizedDataEntity;
    }

}
