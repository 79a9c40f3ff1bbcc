package biz.fenrevo.simpleweb.core.api;

import biz.fenrevo.simpleweb.entity.PageEntity;

/**
 * Storage operations for page entities, keyed by page name.
 */
public interface SimplewebPersistenceService {

  /**
   * Create a new page entity.
   *
   * @param name
   *          The name of the page entity. Cannot be <code>null</code>.
   * @return
   *         The created page entity.
   */
  PageEntity createPageEntity(String name);

  /**
   * Get a page by name.
   *
   * @param name
   *          The name of the page. Cannot be <code>null</code>.
   * @return
   *         The page reference for the provided name or <code>null</code>
   *         if there is no such page.
   */
  PageEntity getPageEntityByName(String name);

}
