package biz.fenrevo.util.lang.jpa;

import biz.fenrevo.util.lang.paging.Range;

import javax.persistence.TypedQuery;

/**
 * JPA helpers.
 */
public final class JpaUtil {

  /**
   * Limits the query to the range.
   *
   * @param query
   *          the query.
   * @param range
   *          the range, or null to leave the query whole.
   * @return the query.
   */
  public static <T> TypedQuery<T> addRange(final TypedQuery<T> query, final Range range) {
    if (range != null) {
      query.setFirstResult(range.getFirstResult());
      if (range.getMaxResults() != null) {
        query.setMaxResults(range.getMaxResults().intValue());
      }
    }
    return query;
  }

  private JpaUtil() {
  }
}
