package biz.fenrevo.util.lang.jpa;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

/**
 * Runs service calls in transactions ("Required": a call joins the transaction already open on its
 * thread) and offers one shared EntityManager that delegates to the one of the current
 * transaction.
 */
public class TransactionalProxy {

  private final EntityManagerFactory entityManagerFactory;

  private final ThreadLocal<EntityManager> current = new ThreadLocal<EntityManager>();

  public TransactionalProxy(final EntityManagerFactory entityManagerFactory) {
    this.entityManagerFactory = entityManagerFactory;
  }

  /**
   * Returns the EntityManager to hand to every setEm.
   *
   * @return the shared EntityManager.
   */
  public EntityManager getEntityManager() {
    return (EntityManager) Proxy.newProxyInstance(EntityManager.class.getClassLoader(),
        new Class<?>[] { EntityManager.class }, (proxy, method, args) -> {
          EntityManager entityManager = current.get();
          if (entityManager == null) {
            throw new IllegalStateException("No transaction is open for " + method.getName());
          }
          return invoke(entityManager, method, args);
        });
  }

  private static Object invoke(final Object target, final Method method,
      final Object[] args) throws Throwable {
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  /**
   * Wraps a service so that each call runs in a transaction.
   *
   * @param service
   *          the service.
   * @param interfaces
   *          the interfaces the proxy implements.
   * @return the proxy.
   */
  public Object wrap(final Object service, final Class<?>... interfaces) {
    InvocationHandler handler = (proxy, method, args) -> {
      if (current.get() != null) {
        return invoke(service, method, args);
      }
      EntityManager entityManager = entityManagerFactory.createEntityManager();
      current.set(entityManager);
      try {
        entityManager.getTransaction().begin();
        Object result = invoke(service, method, args);
        entityManager.getTransaction().commit();
        return result;
      } finally {
        if (entityManager.getTransaction().isActive()) {
          entityManager.getTransaction().rollback();
        }
        current.remove();
        entityManager.close();
      }
    };
    return Proxy.newProxyInstance(service.getClass().getClassLoader(), interfaces, handler);
  }
}
