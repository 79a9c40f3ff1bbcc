/*
 * Static JPA metamodel whose attributes the persistence provider fills when the persistence unit
 * starts, so Criteria queries can refer to LocalizedDataEntity fields with type checks instead of
 * string names. Each attribute name must match an entity field.
 */
package biz.fenrevo.localization.entity;

import biz.fenrevo.localization.api.dto.LocalizedDataType;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel.
 */
@StaticMetamodel(LocalizedDataEntity.class)
public class LocalizedDataEntity_ {

  public static volatile SingularAttribute<LocalizedDataEntity, Long> localizedDataId;

  public static volatile SingularAttribute<LocalizedDataEntity, LocalizedDataType> dataType;

  public static volatile SingularAttribute<LocalizedDataEntity, Long> version;

  /**
   * Boolean wrapper, because a generic type argument cannot be the primitive boolean.
   */
  public static volatile SingularAttribute<LocalizedDataEntity, Boolean> defaultLocale;

  public static volatile SingularAttribute<LocalizedDataEntity, String> mimeType;

  public static volatile SingularAttribute<LocalizedDataEntity, String> key;

  public static volatile SingularAttribute<LocalizedDataEntity, String> locale;

  public static volatile SingularAttribute<LocalizedDataEntity, String> stringValue;

  /**
   * Matches the Lob byte array column.
   */
  public static volatile SingularAttribute<LocalizedDataEntity, byte[]> binaryValue;
}
