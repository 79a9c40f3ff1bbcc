/*
 * Keeps the settings of a permission display component in JSF component state through the
 * StateHelper, so they are saved with the view. The constructor stores defaults for seven
 * properties: resource ID 0, empty type and display names, target-side mode, and current and
 * future permissions shown while expired ones are hidden. Each getter reads its key with eval, and
 * each setter stores the given value under the same key.
 */
package biz.fenrevo.authorization.faces.components;

import biz.fenrevo.authorization.api.dto.DisplayPermission;

import java.util.List;

import javax.faces.component.UIComponentBase;
import javax.faces.model.ListDataModel;
import javax.faces.model.SelectItem;

public class AuthorizationComponent extends UIComponentBase {

  /**
   * Keys under which each property is stored in the state helper.
   */
  protected enum PropertyKeys {

    /**
     * ID of the resource this permission display is showing for.
     */
    resourceId,

    /** Resource type name. */
    resourceTypeName,

    /** The display name of the resource displayed on the Permission tab. */
    resourceDisplayName,

    /**
     * Determine the type of the authorization. If true the permission displayed for the target, if
     * false the permissions displayed for the user.
     */
    targetSideAuthorization,

    showExpiredPermissions,

    showCurrentPermissions,

    showFuturePermissions,

    /**
     * HTML component value for the selected resource type name.
     */
    selectedResourceTypeName,

    resourceTypeNames,

    permissions;

    /**
     * Optional key text. Every constant here uses the no-argument constructor, so this stays null
     * and toString returns the plain constant name.
     */
    private String toString;

    PropertyKeys() {
    }

    PropertyKeys(final String toString) {
      this.toString = toString;
    }

    @Override
    public String toString() {
      return (this.toString != null) ? this.toString : super.toString();
    }
  }

  public AuthorizationComponent() {
    setResourceId(0L);
    setResourceTypeName("");
    setResourceDisplayName("");
    setTargetSideAuthorization(true);
    setShowExpiredPermissions(false);
    setShowCurrentPermissions(true);
    setShowFuturePermissions(true);
  }

  @Override
  public String getFamily() {
    return "javax.faces.NamingContainer";
  }

  /**
   * The constructor puts no default for permissions, so this returns null until a value is stored
   * or bound.
   */
  public ListDataModel<DisplayPermission> getPermissions() {
    return (ListDataModel<DisplayPermission>) getStateHelper().eval(
        PropertyKeys.permissions);
  }

  public String getResourceDisplayName() {
    return (String) getStateHelper().eval(
        PropertyKeys.resourceDisplayName);
  }

  /**
   * Defaults to 0 from the constructor. The setter accepts a boxed Long, so a stored null comes
   * back here as null.
   */
  public Long getResourceId() {
    return (Long) getStateHelper().eval(PropertyKeys.resourceId);
  }

  public String getResourceTypeName() {
    return (String) getStateHelper().eval(
        PropertyKeys.resourceTypeName);
  }

  /**
   * Like permissions, the list has no default and is null until set.
   */
  public List<SelectItem> getResourceTypeNames() {
    return (List<SelectItem>) getStateHelper().eval(
        PropertyKeys.resourceTypeNames);
  }

  /**
   * Has no default either, so it is null until the view supplies a selection.
   */
  public String getSelectedResourceTypeName() {
    return (String) getStateHelper().eval(
        PropertyKeys.selectedResourceTypeName);
  }

  /**
   * Unboxing is safe from null here. The constructor stores a value for this flag and the two
   * below it, and every boolean setter takes a primitive, so no null can be put under these keys.
   */
  public boolean isShowCurrentPermissions() {
    return (Boolean) getStateHelper().eval(
        PropertyKeys.showCurrentPermissions);
  }

  public boolean isShowExpiredPermissions() {
    return (Boolean) getStateHelper().eval(
        PropertyKeys.showExpiredPermissions);
  }

  public boolean isShowFuturePermissions() {
    return (Boolean) getStateHelper().eval(
        PropertyKeys.showFuturePermissions);
  }

  /**
   * True by default, which selects the target-side permission view over the user-side one.
   */
  public boolean isTargetSideAuthorization() {
    return (Boolean) getStateHelper().eval(
        PropertyKeys.targetSideAuthorization);
  }

  public void setResourceDisplayName(final String resourceDisplayName) {
    getStateHelper().put(PropertyKeys.resourceDisplayName, resourceDisplayName);
  }

  /**
   * Overwrites the constructor's default of 0L.
   */
  public void setResourceId(final Long resourceId) {
    getStateHelper().put(PropertyKeys.resourceId, resourceId);
  }

  public void setResourceTypeName(final String resourceTypeName) {
    getStateHelper().put(PropertyKeys.resourceTypeName, resourceTypeName);
  }

  public void setSelectedResourceTypeName(
      final String selectedResourceTypeName) {
    getStateHelper().put(PropertyKeys.selectedResourceTypeName,
        selectedResourceTypeName);
  }

  public void setShowCurrentPermissions(final boolean showCurrentPermissions) {
    getStateHelper().put(PropertyKeys.showCurrentPermissions,
        showCurrentPermissions);
  }

  public void setShowExpiredPermissions(final boolean showExpiredPermissions) {
    getStateHelper().put(PropertyKeys.showExpiredPermissions,
        showExpiredPermissions);
  }

  public void setShowFuturePermissions(final boolean showFuturePermissions) {
    getStateHelper().put(PropertyKeys.showFuturePermissions,
        showFuturePermissions);
  }

  public void setTargetSideAuthorization(final boolean targetSideAuthorization) {
    getStateHelper().put(PropertyKeys.targetSideAuthorization,
        targetSideAuthorization);
  }

}
