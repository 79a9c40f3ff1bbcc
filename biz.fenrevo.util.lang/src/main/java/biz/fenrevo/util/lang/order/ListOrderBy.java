package biz.fenrevo.util.lang.order;

import java.io.Serializable;

/**
 * The order of a result list, by a field of the type parameter.
 *
 * @param <T>
 *          the type that names the fields to order by.
 */
public class ListOrderBy<T> implements Serializable {

  private static final long serialVersionUID = 1L;
}
