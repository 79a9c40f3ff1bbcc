package biz.fenrevo.util.service.core.spring;

import biz.fenrevo.util.service.api.ServiceLocator;

/**
 * Spring based service locator, not implemented yet.
 */
public abstract class SpringServiceLocator implements ServiceLocator {

}
