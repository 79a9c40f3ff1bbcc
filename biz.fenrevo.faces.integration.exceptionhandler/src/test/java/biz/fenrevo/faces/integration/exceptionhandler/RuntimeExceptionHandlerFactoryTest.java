/*
 * Checks that a RuntimeExceptionHandlerFactory built on top of another
 * RuntimeExceptionHandlerFactory returns a handler wrapping the same base handler, not a second
 * RuntimeExceptionHandler layer. The base is an anonymous wrapper whose getWrapped returns null;
 * it serves only as an identity for assertSame.
 */
package biz.fenrevo.faces.integration.exceptionhandler;

import static org.junit.Assert.assertSame;

import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerFactory;
import javax.faces.context.ExceptionHandlerWrapper;

import org.junit.Test;

public class RuntimeExceptionHandlerFactoryTest {

  @Test
  public void factoryInTheChainAlreadyIsNotWrappedTwice() {
    ExceptionHandler base = new ExceptionHandlerWrapper() {

      @Override
      public ExceptionHandler getWrapped() {
        return null;
      }
    };
    RuntimeExceptionHandlerFactory first = new RuntimeExceptionHandlerFactory(
        new ExceptionHandlerFactory() {

          @Override
          public ExceptionHandler getExceptionHandler() {
            return base;
          }
        });
    assertSame(base, ((RuntimeExceptionHandler) first.getExceptionHandler()).getWrapped());
    RuntimeExceptionHandlerFactory second = new RuntimeExceptionHandlerFactory(first);
    assertSame(base, ((RuntimeExceptionHandler) second.getExceptionHandler()).getWrapped());
  }
}
