/*
 * Checks the tag lifecycle and the tag search. The constructor wraps the resource core and keeps
 * it in resourceCore, so a test can check a tag's resource type. It gives the wrapped core to the
 * tagging persistence service, wraps that for the service implementation, and wraps the service
 * too. The first test creates, renames and deletes a tag, then expects TAG_NOT_FOUND_BY_ID when
 * deleting again and a parameterized exception when updating. The second checks a search by any
 * part of the name, ignoring case, with paging and the total count.
 */
package biz.fenrevo.tagging.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import biz.fenrevo.resource.core.ResourceCoreServiceImpl;
import biz.fenrevo.resource.core.api.ResourceCoreService;
import biz.fenrevo.tagging.api.ErrorCode;
import biz.fenrevo.tagging.api.TaggingService;
import biz.fenrevo.tagging.api.TaggingServiceException;
import biz.fenrevo.tagging.api.dto.SerializableTag;
import biz.fenrevo.tagging.api.dto.Tag;
import biz.fenrevo.tagging.core.api.TaggingPersistenceService;
import biz.fenrevo.tagging.entity.TagEntity;
import biz.fenrevo.util.lang.jpa.TransactionalProxy;
import biz.fenrevo.util.lang.paging.Page;
import biz.fenrevo.util.lang.paging.Range;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Test;

public class TaggingServiceTest {

  private final EntityManagerFactory emf = Persistence.createEntityManagerFactory("test");

  private final ResourceCoreService resourceCore;

  private final TaggingService service;

  public TaggingServiceTest() {
    TransactionalProxy tx = new TransactionalProxy(emf);
    ResourceCoreServiceImpl core = new ResourceCoreServiceImpl();
    core.setEm(tx.getEntityManager());
    resourceCore = (ResourceCoreService) tx.wrap(core, ResourceCoreService.class);
    TaggingPersistenceServiceImpl persistence = new TaggingPersistenceServiceImpl();
    persistence.setEm(tx.getEntityManager());
    persistence.setResourceCoreService(resourceCore);
    TaggingServiceImpl serviceImpl = new TaggingServiceImpl();
    serviceImpl.setTaggingPersistenceService(
        (TaggingPersistenceService) tx.wrap(persistence, TaggingPersistenceService.class));
    service = (TaggingService) tx.wrap(serviceImpl, TaggingService.class);
  }

  @After
  public void close() {
    emf.close();
  }

  /**
   * Collects tag names in page order, so toString gives strings such as "[pear]".
   */
  private List<String> names(final Page<SerializableTag> page) {
    List<String> names = new ArrayList<String>();
    for (SerializableTag tag : page.getElements()) {
      names.add(tag.getTagName());
    }
    return names;
  }

  @Test
  public void tagIsCreatedWithItsResourceRenamedAndDeleted() {
    Tag tag = service.createTag("apple");
    // A tag's resource type is named after the TagEntity class.
    assertEquals(TagEntity.class.getName(), resourceCore.getResourceEntityById(
        tag.getResourceId()).getResourceType().getName());
    service.updateTag(tag.getTagId(), "pear");
    // The empty filter matches every tag, and the range asks for the first ten.
    assertEquals("[pear]", names(service.findTags("", new Range(0, 10L))).toString());
    service.deleteTag(tag.getTagId());
    // After the delete the total is zero, not only the current page.
    assertEquals(Long.valueOf(0), service.findTags("", new Range(0, 10L))
        .getNumberOfAllElements());
    try {
      service.deleteTag(tag.getTagId());
      fail();
    } catch (TaggingServiceException e) {
      assertEquals(ErrorCode.TAG_NOT_FOUND_BY_ID, e.getErrorCode());
      // The exception carries the missing id as its only parameter.
      assertArrayEquals(new Object[] { tag.getTagId() }, e.getParameters());
    }
    try {
      service.updateTag(tag.getTagId(), "x");
      fail();
    } catch (TaggingServiceException e) {
      // Only the presence of parameters is checked for an update of a deleted tag.
      assertNotNull(e.getParameters());
    }
  }

  @Test
  public void tagsAreFoundByAnyPartOfTheNameWithPagingAndTheTotal() {
    for (String name : new String[] { "apple", "Apple street", "pear", "pineapple" }) {
      service.createTag(name);
    }
    // "APP" matches apple, Apple street and pineapple, so the total is 3. Range(1, 1L) skips one
    // and takes one, so the page holds one element starting at result 1.
    Page<SerializableTag> page = service.findTags("APP", new Range(1, 1L));
    assertEquals(Long.valueOf(3), page.getNumberOfAllElements());
    assertEquals(1, page.getElements().size());
    assertEquals(1, page.getFirstResult());
    assertEquals(3, service.findTags("app", new Range(0, 10L)).getElements().size());
    // Mixed case "eAr" still matches only pear.
    assertEquals("[pear]", names(service.findTags("eAr", new Range(0, 10L))).toString());
    // With no match there are no elements.
    assertEquals(0, service.findTags("plum", new Range(0, 10L)).getElements().size());
  }
}
