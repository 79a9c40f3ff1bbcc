package biz.fenrevo.util.lang.paging;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a result list.
 *
 * @param <T>
 *          the type of the elements.
 */
public class Page<T> implements Serializable {

  private static final long serialVersionUID = 1L;

  private final List<T> elements;

  private final Long numberOfAllElements;

  private final int firstResult;

  /**
   * Constructor.
   *
   * @param elements
   *          the elements of the page.
   * @param numberOfAllElements
   *          the number of all elements the page is cut from, or null when unknown.
   * @param firstResult
   *          the index of the first element of the page in the whole result.
   */
  public Page(final List<T> elements, final Long numberOfAllElements, final int firstResult) {
    this.elements = elements;
    this.numberOfAllElements = numberOfAllElements;
    this.firstResult = firstResult;
  }

  public List<T> getElements() {
    return elements;
  }

  public int getFirstResult() {
    return firstResult;
  }

  public Long getNumberOfAllElements() {
    return numberOfAllElements;
  }
}
