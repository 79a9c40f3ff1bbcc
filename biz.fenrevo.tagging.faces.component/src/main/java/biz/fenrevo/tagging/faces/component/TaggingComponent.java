package biz.fenrevo.tagging.faces.component;

import biz.fenrevo.tagging.api.TaggingService;
import biz.fenrevo.tagging.api.TaggingServiceException;
import biz.fenrevo.tagging.api.dto.SerializableTag;
import biz.fenrevo.util.lang.paging.Page;
import biz.fenrevo.util.lang.paging.Range;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.faces.component.UINamingContainer;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;

/**
 * Component of tagging list, input field and search handler and tag delete handlers.
 */
public class TaggingComponent extends UINamingContainer {

  /**
   * Component properties.
   */
  private enum PropertyKeys {

    /**
     * The new tag.
     */
    newTag,

    /**
     * Selected tag list.
     */
    selectedTags,

    /**
     * Default selected tags.
     */
    defaultSelectedTags,

    /**
     * AutoComplete list used for selecting a tag.
     */
    autoCompleteList,

    /**
     * Autocomplete tags.
     */
    autoCompleteTags,

    /**
     * Update method.
     */
    updateMethod,

    /**
     * A method to find the tags of the bean.
     */
    findResourceTagsMethod,

    /**
     * Id of the tagged resource.
     */
    taggedResourceId,

    /**
     * AutoComplete list size.
     */
    autoCompleteListSize,

    /**
     * Method that updates the tags of the resource.
     */
    updateResourceTagsMethod,

    /**
     * Default autocomplete tag list.
     */
    defaultAutoCompleteTags;

  }

  @SuppressWarnings("unused")
  public void addTag(final AjaxBehaviorEvent event) {
    // Clears the cached suggestions first so the lookup below queries the service again with the
    // text now typed, not with an older search.
    tagInputKeyPress(null);

    String newTagName = getNewTag();
    // Null or empty input adds nothing, but the input and the suggestion caches are still cleared
    // below.
    if ((newTagName != null) && !newTagName.equals("")) {

      // Only an exact name match reuses an existing tag. Otherwise a new tag with a null id is
      // created, and it stays that way until the update method saves it.
      SerializableTag newTag = findTagByNameFromAutocomplete(newTagName);

      List<SerializableTag> tags = getSelectedTags();

      // Duplicates are detected by name, not by id, so two different tags with the same name
      // cannot both be selected here.
      if (!isSelectedTagsContainNewTag(newTag)) {
        tags.add(newTag);
        setSelectedTags(tags);
      }

    }

    // Clear input
    setNewTag("");
    // Cleared so the next suggestion read queries the service with the now empty input.
    setAutoCompleteList(null);
    setAutoCompleteTags(null);
    setDefaultAutoCompleteTags(null);
  }

  /**
   * Convert a list of {@link SerializableTag} to a list of String. If there are more tag with the same name, then
   * modifies the tag name.
   *
   * @param tags
   *          A list of {@link SerializableTag}.
   * @return a list of String.
   */
  private List<String> convertTagsToTagNames(final List<SerializableTag> tags) {
    List<String> tagNames = new ArrayList<>();
    // Index i of tagNames always matches index i of tags. The duplicate pass below relies on this
    // when it reads ids.
    for (Iterator<SerializableTag> iterator = tags.iterator(); iterator.hasNext();) {
      SerializableTag tag = iterator.next();
      tagNames.add(tag.getTagName());
    }

    int tagNameSize = tagNames.size();
    // check duplications
    for (int i = 0; i < tagNameSize; i++) {
      boolean isSame = false;
      for (int j = i + 1; j < tagNameSize; j++) {
        if (tagNames.get(i).equals(tagNames.get(j))) {
          isSame = true;
          tagNames.set(j, tags.get(j).getTagName() + " (" + tags.get(j).getTagId() + ")");
        }
      }
      if (isSame) {
        tagNames.set(i, tags.get(i).getTagName() + " (" + tags.get(i).getTagId() + ")");
      }
    }

    return tagNames;
  }

  /**
   * Delete a tag from selected tags.
   *
   * @param event
   *          Ajax event.
   */
  public void deleteTag(final AjaxBehaviorEvent event) {
    // The "tagIndex" attribute must be set on the triggering component and hold an Integer.
    Integer tagIndex = (Integer) event.getComponent().getAttributes().get("tagIndex");

    List<SerializableTag> tags = getSelectedTags();
    // intValue() makes this call remove(int), which removes by position, instead of
    // remove(Object), which would look for an equal Integer element.
    tags.remove(tagIndex.intValue());
    setSelectedTags(tags);
  }

  /**
   * Find a tag by name from the auto complete tags. If the tag is not exists, then create a new empty tag.
   *
   * @param newTagName
   *          Name of the new tag.
   * @return The founded or created tag object.
   */
  private SerializableTag findTagByNameFromAutocomplete(final String newTagName) {

    // find tag
    List<SerializableTag> tags = getAutoCompleteTags();
    for (SerializableTag autoCompleteTag : tags) {
      if (newTagName.equals(autoCompleteTag.getTagName())) {
        return autoCompleteTag;
      }
    }

    // create empty tag
    return new SerializableTag(null, newTagName, null);
  }

  /**
   * Find tags with TaggingService matching the new tag text.
   *
   * @return The result tags.
   */
  private List<SerializableTag> findTags() {
    TaggingService taggingService = getTaggingService();

    String newTag = getNewTag();
    Long autoCompleteListSize = getAutoCompleteListSize();

    // Asks for the first page only, and at most autoCompleteListSize results.
    Page<SerializableTag> tagsPage = taggingService.findTags(newTag,
        new Range(0, autoCompleteListSize));
    return tagsPage.getElements();
  }

  /**
   * Get the values of autocomplete tag list.
   *
   * @return The tag names.
   */
  @SuppressWarnings("unchecked")
  public List<String> getAutoCompleteList() {
    // The fallback is rebuilt on every call, so this may trigger a service query even when a
    // stored list exists.
    List<String> defaultAutoCompleteList = convertTagsToTagNames(getAutoCompleteTags());

    return (List<String>) getStateHelper().eval(PropertyKeys.autoCompleteList, defaultAutoCompleteList);
  }

  /**
   * Get autocomplete tag list size.
   *
   * @return The size of the list.
   */
  private Long getAutoCompleteListSize() {
    // Falls back to 10 suggestions when nothing is stored.
    return (Long) getStateHelper().eval(PropertyKeys.autoCompleteListSize, 10L);
  }

  /**
   * Get auto complete tag list.
   *
   * @return The tag list.
   */
  @SuppressWarnings("unchecked")
  private List<SerializableTag> getAutoCompleteTags() {
    List<SerializableTag> defaultAutoCompleteTags = getDefaultAutoCompleteTags();
    return (List<SerializableTag>) getStateHelper().eval(PropertyKeys.autoCompleteTags, defaultAutoCompleteTags);
  }

  /**
   * Get default autocomplete tag list.
   *
   * @return The autocomplete list.
   */
  @SuppressWarnings("unchecked")
  private List<SerializableTag> getDefaultAutoCompleteTags() {
    List<SerializableTag> defaultAutoCompleteTags =
        (List<SerializableTag>) getStateHelper().eval(PropertyKeys.defaultAutoCompleteTags, null);
    // Null means not loaded yet. An empty result is stored as well, so the service is not queried
    // again until the cache is set back to null.
    if (defaultAutoCompleteTags == null) {
      defaultAutoCompleteTags = findTags();
      setDefaultAutoCompleteTags(defaultAutoCompleteTags);
    }
    return defaultAutoCompleteTags;
  }

  /**
   * Get the method to find the tags of an entity.
   */
  private MethodExpression getFindResourceTagsMethod() {
    return (MethodExpression) getAttributes().get(PropertyKeys.findResourceTagsMethod.toString());
  }

  /**
   * Get a new tag name from the input field.
   */
  public String getNewTag() {
    return (String) getStateHelper().eval(PropertyKeys.newTag, "");
  }

  /**
   * Get the id of an entity.
   */
  private Long getResourceId() {
    return (Long) getAttributes().get(PropertyKeys.taggedResourceId.toString());
  }

  /**
   * Get the current selected tag list.
   *
   * @return The tag list.
   */
  @SuppressWarnings("unchecked")
  public List<SerializableTag> getSelectedTags() {

    List<SerializableTag> selectedTags = (List<SerializableTag>) getStateHelper().eval(PropertyKeys.selectedTags, null);

    // Loaded lazily from the resource through findResourceTagsMethod and kept in state. addTag and
    // deleteTag change this same list in place and then store it again.
    if (selectedTags == null) {
      MethodExpression findResourceTagsMethod = getFindResourceTagsMethod();
      ELContext elContext = FacesContext.getCurrentInstance().getELContext();
      Long resourceId = getResourceId();
      selectedTags = (List<SerializableTag>) findResourceTagsMethod.invoke(elContext,
          new Object[] { resourceId });
      setSelectedTags(selectedTags);
    }
    return selectedTags;
  }

  /**
   * Get {@link TaggingService}.
   *
   * @return The tagging service implementation.
   */
  private TaggingService getTaggingService() {
    return ServiceLocatorUtil.getService(TaggingService.class);
  }

  /**
   * Get the method to update the tags of an entity.
   */
  private MethodExpression getUpdateResourceTagsMethod() {
    return (MethodExpression) getAttributes().get(PropertyKeys.updateResourceTagsMethod.toString());
  }

  /**
   * Check is a list of tags contains a tag.
   *
   * @param newTag
   *          Tag.
   * @return Is list of tags contains a tag.
   */
  private boolean isSelectedTagsContainNewTag(final SerializableTag newTag) {
    for (SerializableTag selectedTag : getSelectedTags()) {
      if (selectedTag.getTagName().equals(newTag.getTagName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reset listener.
   *
   * @param event
   *          Ajax event.
   */
  @SuppressWarnings("unused")
  public void resetTags(final AjaxBehaviorEvent event) throws TaggingServiceException {
    setNewTag(null);
    setAutoCompleteList(null);
    setAutoCompleteTags(null);
    // Null makes the next read reload the tags from the resource, which drops any changes that
    // were not saved.
    setSelectedTags(null);
  }

  /**
   * Set the autocomplete tag list with the list.
   *
   * @param autoCompleteList
   *          List for autocomplete.
   */
  public void setAutoCompleteList(final List<String> autoCompleteList) {
    getStateHelper().put(PropertyKeys.autoCompleteList, autoCompleteList);
  }

  /**
   * Set the autocomplete tag list with the list.
   *
   * @param autoCompleteTags
   *          Auto complete tags.
   */
  private void setAutoCompleteTags(final List<SerializableTag> autoCompleteTags) {
    getStateHelper().put(PropertyKeys.autoCompleteTags, autoCompleteTags);
  }

  /**
   * Set default autocomplete tag list.
   *
   * @param defaultAutoCompleteTags
   *          The list for autocomplete.
   */
  private void setDefaultAutoCompleteTags(final List<SerializableTag> defaultAutoCompleteTags) {
    getStateHelper().put(PropertyKeys.defaultAutoCompleteTags, defaultAutoCompleteTags);
  }

  /**
   * Set the new tag name to the input field.
   */
  public void setNewTag(final String newTag) {
    getStateHelper().put(PropertyKeys.newTag, newTag);
  }

  /**
   * Sets the selected tags list.
   */
  public void setSelectedTags(final List<SerializableTag> selectedTags) {
    getStateHelper().put(PropertyKeys.selectedTags, selectedTags);
  }

  /**
   * Handler method of the tag input's key press handler.
   *
   * @param event
   *          Action event.
   */
  public void tagInputKeyPress(final ActionEvent event) {
    // Setting these to null forces the next getAutoCompleteList call to query the service with the
    // current input.
    setAutoCompleteTags(null);
    setDefaultAutoCompleteTags(null);
    setAutoCompleteList(null);
  }

  /**
   * Update the resource's tags with the selected tag list.
   *
   * @param event
   *          Ajax event.
   */
  @SuppressWarnings("unused")
  public void updateTags(final AjaxBehaviorEvent event) throws TaggingServiceException {
    MethodExpression updateResourceTagsMethod = getUpdateResourceTagsMethod();
    ELContext elContext = FacesContext.getCurrentInstance().getELContext();
    Long resourceId = getResourceId();
    List<SerializableTag> tags = getSelectedTags();

    // Sends the whole selected list. Tags added from free text still have a null id here.
    updateResourceTagsMethod.invoke(elContext, new Object[] { resourceId, tags });
  }

}
