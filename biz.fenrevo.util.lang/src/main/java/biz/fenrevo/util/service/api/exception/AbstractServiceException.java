package biz.fenrevo.util.service.api.exception;

/**
 * Base of the service exceptions: an error code, whose name is the key of its localized message,
 * and the parameters of that message.
 */
public abstract class AbstractServiceException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private final Enum<?> errorCode;

  private final Object[] parameters;

  public AbstractServiceException(final Enum<?> errorCode) {
    this(errorCode, null, null);
  }

  public AbstractServiceException(final Enum<?> errorCode, final Object[] parameters) {
    this(errorCode, parameters, null);
  }

  /**
   * Constructor.
   *
   * @param errorCode
   *          the error code.
   * @param parameters
   *          the parameters of the message.
   * @param cause
   *          the cause.
   */
  public AbstractServiceException(final Enum<?> errorCode, final Object[] parameters,
      final Throwable cause) {
    super(String.valueOf(errorCode), cause);
    this.errorCode = errorCode;
    this.parameters = parameters;
  }

  public AbstractServiceException(final Enum<?> errorCode, final Throwable cause) {
    this(errorCode, null, cause);
  }

  public Enum<?> getErrorCode() {
    return errorCode;
  }

  public Object[] getParameters() {
    return parameters;
  }
}
