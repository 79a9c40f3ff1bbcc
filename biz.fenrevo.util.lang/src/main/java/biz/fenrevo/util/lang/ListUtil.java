package biz.fenrevo.util.lang;

import java.util.List;

/**
 * List helpers.
 */
public final class ListUtil {

  /**
   * Returns the single element of a list.
   *
   * @param list
   *          the list.
   * @return the first element, or null for a null or empty list.
   */
  public static <T> T getSingleElement(final List<T> list) {
    if ((list == null) || list.isEmpty()) {
      return null;
    }
    return list.get(0);
  }

  private ListUtil() {
  }
}
