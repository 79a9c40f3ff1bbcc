package biz.fenrevo.simpleweb.api.dto;

import java.io.Serializable;

/**
 * A page: its id, name and resource id.
 */
public class Page implements Serializable {

  private static final long serialVersionUID = 1L;

  private final Long pageId;

  private final String name;

  private final Long resourceId;

  /**
   * Constructor.
   *
   * @param pageId
   *          the id of the page.
   * @param name
   *          the name of the page.
   * @param resourceId
   *          the id of its resource.
   */
  public Page(final Long pageId, final String name, final Long resourceId) {
    this.pageId = pageId;
    this.name = name;
    this.resourceId = resourceId;
  }

  public String getName() {
    return name;
  }

  public Long getPageId() {
    return pageId;
  }

  public Long getResourceId() {
    return resourceId;
  }
}
