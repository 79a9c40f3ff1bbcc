package biz.fenrevo.util.lang.validation;

import java.util.Collection;

/**
 * Argument checks of the services; a failed check throws an IllegalArgumentException with the
 * given message.
 */
public final class ValidationUtil {

  /**
   * Checks that the collection holds at least one element.
   *
   * @param collection
   *          the collection to check.
   * @param message
   *          the message of the exception.
   */
  public static void isNotEmpty(final Collection<?> collection, final String message) {
    if ((collection == null) || collection.isEmpty()) {
      throw new IllegalArgumentException(message);
    }
  }

  /**
   * Checks that the object is not null.
   *
   * @param object
   *          the object to check.
   * @param message
   *          the message of the exception.
   */
  public static void isNotNull(final Object object, final String message) {
    if (object == null) {
      throw new IllegalArgumentException(message);
    }
  }

  private ValidationUtil() {
  }
}
