package biz.fenrevo.util.service.core;

/**
 * Thrown when a service cannot be located.
 */
public class ServiceLocatorException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public ServiceLocatorException(final String message) {
    super(message);
  }
}
