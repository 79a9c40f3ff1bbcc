/*
 * Wraps the parent factory's handler in a RuntimeExceptionHandler, unless a
 * RuntimeExceptionHandlerFactory already sits somewhere in the parent chain; then the parent's
 * handler is returned as is, so the wrapping is not applied twice.
 */
package biz.fenrevo.faces.integration.exceptionhandler;

import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerFactory;

/**
 * Factory for the {@link RuntimeExceptionHandler} implementation.
 */
public class RuntimeExceptionHandlerFactory extends ExceptionHandlerFactory {

  private ExceptionHandlerFactory parent;

  /**
   * Set by the constructor's walk down getWrapped.
   */
  private boolean factoryIsAlreadyInTheQueue = false;

  public RuntimeExceptionHandlerFactory(final ExceptionHandlerFactory parent) {
    this.parent = parent;

    ExceptionHandlerFactory tmpParent = parent;
    while ((tmpParent != null) && !factoryIsAlreadyInTheQueue) {
      if (tmpParent instanceof RuntimeExceptionHandlerFactory) {
        factoryIsAlreadyInTheQueue = true;
        // continue re-tests the loop condition, which now ends the loop.
        continue;
      }
      tmpParent = tmpParent.getWrapped();
    }
  }

  @Override
  public ExceptionHandler getExceptionHandler() {
    if (factoryIsAlreadyInTheQueue) {
      return parent.getExceptionHandler();
    }
    return new RuntimeExceptionHandler(parent.getExceptionHandler());
  }

}
