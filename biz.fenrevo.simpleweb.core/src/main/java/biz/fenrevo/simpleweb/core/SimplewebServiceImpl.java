package biz.fenrevo.simpleweb.core;

import biz.fenrevo.simpleweb.api.SimplewebService;
import biz.fenrevo.simpleweb.api.dto.Page;
import biz.fenrevo.simpleweb.core.api.SimplewebPersistenceService;
import biz.fenrevo.simpleweb.entity.PageEntity;
import biz.fenrevo.util.lang.validation.ValidationUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimplewebServiceImpl implements SimplewebService {

  private static final Long UNKNOWN_PAGE_RESOURCE_ID = -1L;
  private SimplewebPersistenceService simplewebPersistenceService;

  /**
   * Maps page name to resource id. Misses are stored as -1, so unknown names hit the database only
   * once, until createPage drops the name or init or destroy clears the map.
   */
  private final Map<String, Long> pageResourceIdCache = new ConcurrentHashMap<>();

  /**
   * The new page's name is dropped from the resource id cache, so a cached miss is read again.
   */
  public Page createPage(final String name) {
    PageEntity pageEntity = simplewebPersistenceService.createPageEntity(name);
    pageResourceIdCache.remove(name);
    return transform(pageEntity);
  }

  public void destroy() {
    reset();
  }

  public void init() {
    reset();
  }

  public Long readCachedPageResourceIdByName(final String name) {
    ValidationUtil.isNotNull(name, "name cannot be null");

    // The get and put are not atomic, so concurrent misses may each query; the later put wins.
    Long pageResourceId = pageResourceIdCache.get(name);

    if (pageResourceId == null) {
      Page page = readPageByName(name);

      if (page == null) {
        pageResourceId = UNKNOWN_PAGE_RESOURCE_ID;
      } else {
        pageResourceId = page.getResourceId();
      }

      pageResourceIdCache.put(name, pageResourceId);
    }

    return pageResourceId;
  }

  public Page readPageByName(final String name) {
    PageEntity pageEntity = simplewebPersistenceService.getPageEntityByName(name);
    return transform(pageEntity);
  }

  private void reset() {
    pageResourceIdCache.clear();
  }

  public void setSimplewebPersistenceService(
      final SimplewebPersistenceService simplewebPersistenceService) {
    this.simplewebPersistenceService = simplewebPersistenceService;
  }

  private Page transform(final PageEntity entity) {
    if (entity == null) {
      return null;
    }

    return new Page(entity.getPageId(), entity.getName(), entity.getResource().getResourceId());
  }

}
