/*
 * Copies every field of a LocalizedData through its getters into a Serializable subclass, the type
 * that getLocalizedDataMapClone returns.
 */
package biz.fenrevo.localization.api.dto;

import java.io.Serializable;

/**
 * A serializable copy of a {@link LocalizedData}.
 */
public class SerializableLocalizedData extends LocalizedData implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The Locale and String values are shared with the source, which is harmless because both types
   * are immutable.
   */
  public SerializableLocalizedData(final LocalizedData localizedData) {
    super(localizedData.getDataType(), localizedData.getKey(), localizedData.getVersion(),
        localizedData.getLocale(), localizedData.isDefaultLocale(),
        localizedData.getStringValue());
  }
}
