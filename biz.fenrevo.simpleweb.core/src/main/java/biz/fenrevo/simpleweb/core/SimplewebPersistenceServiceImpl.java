/*
 * Creates and looks up pages through a JPA EntityManager. Creating a page first obtains a new
 * resource entity from the resource service, tagged with the PageEntity class name, then persists
 * the page linked to it. Lookup builds a criteria query on the name attribute and returns the
 * first match, or null when none exists. Both collaborators are injected through setters and must
 * be set before either method is called.
 */
package biz.fenrevo.simpleweb.core;

import biz.fenrevo.resource.core.api.ResourceCoreService;
import biz.fenrevo.resource.entity.ResourceEntity;
import biz.fenrevo.simpleweb.core.api.SimplewebPersistenceService;
import biz.fenrevo.simpleweb.entity.PageEntity;
import biz.fenrevo.simpleweb.entity.PageEntity_;
import biz.fenrevo.util.lang.validation.ValidationUtil;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class SimplewebPersistenceServiceImpl implements SimplewebPersistenceService {

  private EntityManager em;
  private ResourceCoreService resourceCoreService;

  @Override
  public PageEntity createPageEntity(final String name) {
    ValidationUtil.isNotNull(name, "name cannot be null");

    ResourceEntity resourceEntity = resourceCoreService.createResourceEntity(
        PageEntity.class.getName());
    PageEntity pageEntity = new PageEntity(name, resourceEntity);
    em.persist(pageEntity);
    return pageEntity;
  }

  @Override
  public PageEntity getPageEntityByName(final String name) {
    ValidationUtil.isNotNull(name, "name cannot be null");

    CriteriaBuilder cb = em.getCriteriaBuilder();
    CriteriaQuery<PageEntity> criteriaQuery = cb.createQuery(PageEntity.class);
    Root<PageEntity> pageEntity = criteriaQuery.from(PageEntity.class);
    Predicate predicate = cb.equal(pageEntity.get(PageEntity_.name), name);
    criteriaQuery.where(predicate);
    // Names are not checked for uniqueness here; with duplicates the first row wins, and the query
    // sets no order.
    List<PageEntity> resultList = em.createQuery(criteriaQuery).getResultList();

    // An empty result means no page has this name.
    if ((resultList == null) || resultList.isEmpty()) {
      return null;
    }
    return resultList.get(0);
  }

  public void setEm(final EntityManager em) {
    this.em = em;
  }

  public void setResourceCoreService(final ResourceCoreService resourceCoreService) {
    this.resourceCoreService = resourceCoreService;
  }

}
