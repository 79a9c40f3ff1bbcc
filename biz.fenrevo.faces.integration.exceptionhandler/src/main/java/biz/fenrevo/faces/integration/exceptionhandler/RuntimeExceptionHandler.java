/*
 * Turns each queued JSF exception into a localized error message and a log entry, then removes it
 * from the queue before calling the wrapped handler's handle. The cause chain is searched for the
 * first AbstractServiceException, which gets its own message; any other RuntimeException gets a
 * message built from its class name, and other throwables are only logged.
 */
package biz.fenrevo.faces.integration.exceptionhandler;

import biz.fenrevo.localization.integration.LocalizedMessageUtil;
import biz.fenrevo.util.service.api.exception.AbstractServiceException;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.application.FacesMessage;
import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerWrapper;
import javax.faces.event.ExceptionQueuedEvent;
import javax.faces.event.ExceptionQueuedEventContext;

/**
 * Shows a localized error message for AbstractServiceExceptions (also when found among the causes) and for other
 * RuntimeExceptions, then logs and removes every queued exception before delegating to the wrapped ExceptionHandler.
 */
public class RuntimeExceptionHandler extends ExceptionHandlerWrapper {

  private static final Logger LOGGER = Logger.getLogger(RuntimeExceptionHandler.class.getName());

  private ExceptionHandler wrapped;

  public RuntimeExceptionHandler(final ExceptionHandler wrapped) {
    this.wrapped = wrapped;
  }

  /**
   * Recurses through getCause, starting with the exception itself, and returns the first
   * AbstractServiceException or null when the chain ends; e.g. a FacesException wrapping one
   * yields the inner exception.
   */
  private Throwable getAbstractServiceExceptionFromCausedBys(final Throwable exception) {
    if (exception == null) {
      return null;
    }
    if (!(exception instanceof AbstractServiceException)) {
      return getAbstractServiceExceptionFromCausedBys(exception.getCause());
    } else {
      return exception;
    }

  }

  @Override
  public ExceptionHandler getWrapped() {
    return wrapped;
  }

  @Override
  public void handle() {
    Iterator<ExceptionQueuedEvent> iterator = getUnhandledExceptionQueuedEvents().iterator();

    while (iterator.hasNext()) {
      ExceptionQueuedEvent event = iterator.next();

      ExceptionQueuedEventContext context = (ExceptionQueuedEventContext) event.getSource();
      final Throwable exception = context.getException();


      final Throwable cause = getAbstractServiceExceptionFromCausedBys(exception);

      // cause is null when nothing was found, so this test also fails for null.
      if (cause instanceof AbstractServiceException) {
        LocalizedMessageUtil.showErrorMessage((AbstractServiceException) cause);
      } else if (exception instanceof RuntimeException) {
        // The fully qualified class name, e.g. java.lang.IllegalStateException, is passed as the
        // message.
        LocalizedMessageUtil.showMessage(FacesMessage.SEVERITY_ERROR, exception.getClass().getName());
      }
      LOGGER.log(Level.SEVERE, exception.getMessage(), exception);

      // Removing through the iterator takes the event out of the unhandled queue before the
      // wrapped handler runs.
      iterator.remove();
    }

    getWrapped().handle();
  }

}
