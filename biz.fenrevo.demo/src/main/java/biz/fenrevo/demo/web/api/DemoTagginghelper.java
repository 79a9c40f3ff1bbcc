/*
 * Adds name-based creation and resource-id lookup to the tagging integration contract.
 */
package biz.fenrevo.demo.web.api;

import biz.fenrevo.tagging.integration.api.TaggingIntegrationService;

public interface DemoTagginghelper extends TaggingIntegrationService {

  void createDemoTagging(String name);

  Long findTaggedResourceIdByName(String name);
}
