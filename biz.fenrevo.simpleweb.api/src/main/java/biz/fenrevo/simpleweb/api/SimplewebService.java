package biz.fenrevo.simpleweb.api;

import biz.fenrevo.simpleweb.api.dto.Page;

/**
 * Pages of a web application as resources, keyed by name (the view id).
 */
public interface SimplewebService {

  /**
   * Creates a page with a resource of its own.
   *
   * @param name
   *          the name of the page.
   * @return the page.
   */
  Page createPage(String name);

  /**
   * Returns the resource id of a page through a cache.
   *
   * @param name
   *          the name of the page.
   * @return the resource id, or -1 for an unknown name.
   */
  Long readCachedPageResourceIdByName(String name);

  /**
   * Returns a page by name.
   *
   * @param name
   *          the name of the page.
   * @return the page, or null for an unknown name.
   */
  Page readPageByName(String name);
}
