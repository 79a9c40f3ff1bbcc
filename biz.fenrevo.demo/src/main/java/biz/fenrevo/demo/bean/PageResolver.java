/*
 * Turns a comma-separated string of page names into the set of their page resource ids, using the
 * simpleweb service's cached lookup.
 */
package biz.fenrevo.demo.bean;

import biz.fenrevo.authorization.faces.api.ResourceResolver;
import biz.fenrevo.simpleweb.api.SimplewebService;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.HashSet;
import java.util.Set;

public class PageResolver implements ResourceResolver {

  @Override
  public Set<Long> getResourceIds(final Object object) {
    // The names are split on commas and not trimmed, so a space after a comma stays part of the
    // next name.
    String[] values = ((String) object).split(",");
    Set<Long> pageResourceIds = new HashSet<Long>();
    SimplewebService simplewebService = ServiceLocatorUtil.getService(SimplewebService.class);
    for (String name : values) {
      Long pageResourceId = simplewebService.readCachedPageResourceIdByName(name);
      pageResourceIds.add(pageResourceId);
    }

    return pageResourceIds;
  }

}
