package biz.fenrevo.util.lang.paging;

import java.io.Serializable;

/**
 * The part of a result list to return: the index of the first element and the maximum count.
 */
public class Range implements Serializable {

  private static final long serialVersionUID = 1L;

  private final int firstResult;

  private final Long maxResults;

  /**
   * Constructor.
   *
   * @param firstResult
   *          the index of the first element.
   * @param maxResults
   *          the maximum number of elements, or null for all.
   */
  public Range(final int firstResult, final Long maxResults) {
    this.firstResult = firstResult;
    this.maxResults = maxResults;
  }

  public int getFirstResult() {
    return firstResult;
  }

  public Long getMaxResults() {
    return maxResults;
  }
}
