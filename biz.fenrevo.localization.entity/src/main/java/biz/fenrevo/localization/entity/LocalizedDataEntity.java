package biz.fenrevo.localization.entity;

import biz.fenrevo.localization.api.dto.LocalizedDataType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.persistence.Version;

/**
 * Entity that stores localized data.
 */
@Entity(name = "LocalizedData")
@Table(name = "LOC_LOCALIZED_DATA", uniqueConstraints = {
    @UniqueConstraint(columnNames = { "KEY_", "LOCALE_" })
})
public class LocalizedDataEntity {

  /**
   * The length of the mime type field in the data storage.
   */
  private static final int MIME_TYPE_LENGTH = 100;

  /**
   * Length of the key in the storage.
   */
  private static final int KEY_LENGTH = 255;

  /**
   * Length of the locale in the storage.
   */
  private static final int LOCALE_LENGTH = 10;

  /**
   * The length of the string value in the storage.
   */
  public static final int STRING_VALUE_LENGTH = 2000;

  /**
   * Generated identifier.
   */
  @Id
  @Column(name = "LOCALIZED_DATA_ID")
  @GeneratedValue
  private Long localizedDataId;

  /**
   * Data type.
   */
  @Column(name = "DATA_TYPE", nullable = false)
  @Enumerated(EnumType.STRING)
  private LocalizedDataType dataType;

  /**
   * Version used to prevent concurrent modification conflicts.
   */
  @Version
  @Column(name = "VERSION_")
  private Long version;

  /**
   * Whether this is the default locale.
   */
  @Column(name = "DEFAULT_LOCALE", nullable = false)
  private boolean defaultLocale;

  /**
   * Mime type.
   */
  @Column(name = "MIME_TYPE", nullable = true, length = MIME_TYPE_LENGTH)
  private String mimeType;

  /**
   * Key.
   */
  @Column(name = "KEY_", nullable = false, length = KEY_LENGTH)
  private String key;

  /**
   * Locale
   *
   */
  @Column(name = "LOCALE_", nullable = false, length = LOCALE_LENGTH)
  private String locale = "";

  /**
   * String value if data type is string.
   */
  @Column(name = "STRING_VALUE", nullable = true, length = STRING_VALUE_LENGTH)
  private String stringValue;

  /**
   * Binary value if data type is binary.
   */
  @Lob
  @Column(name = "BINARY_VALUE", nullable = true)
  private byte[] binaryValue;

  // Required by JPA to create instances when loading rows. The locale starts as the empty string,
  // and every other field starts as null or false until the provider fills it.
  protected LocalizedDataEntity() {

  }

  /**
   * Simple constructor for setting the values.
   *
   * @param dataType
   *          Type of the data. Can be binary or string.
   * @param defaultLocale
   *          If it is default.
   * @param key
   *          The key.
   * @param locale
   *          The locale.
   * @param binaryValue
   *          The binary data.
   * @param mimeType
   *          The mime type of the binary data.
   */
  public LocalizedDataEntity(final LocalizedDataType dataType, final boolean defaultLocale,
      final String key,
      final String locale, final byte[] binaryValue, final String mimeType) {
    this();
    // There is no setter for dataType, so only the constructors and the persistence provider set
    // it.
    this.dataType = dataType;
    this.defaultLocale = defaultLocale;
    this.key = key;
    // This replaces the empty-string default. The column is mapped non-nullable and the key and
    // locale pair is unique, so a null locale or a repeated pair fails when the row is written.
    this.locale = locale;
    // The string value stays null here. The other constructor likewise leaves the binary value and
    // mime type null.
    this.binaryValue = binaryValue;
    this.mimeType = mimeType;
  }

  /**
   * Simple constructor for setting the values.
   *
   * @param dataType
   *          Type of the data. Can be binary or string.
   * @param defaultLocale
   *          If it is default.
   * @param key
   *          The key.
   * @param locale
   *          The locale.
   * @param stringValue
   *          The string.
   */
  public LocalizedDataEntity(final LocalizedDataType dataType, final boolean defaultLocale,
      final String key,
      final String locale, final String stringValue) {
    this();
    this.dataType = dataType;
    this.defaultLocale = defaultLocale;
    this.key = key;
    this.locale = locale;
    this.stringValue = stringValue;
  }

  public byte[] getBinaryValue() {
    return binaryValue;
  }

  public LocalizedDataType getDataType() {
    return dataType;
  }

  public boolean getDefaultLocale() {
    return defaultLocale;
  }

  public String getKey() {
    return key;
  }

  public String getLocale() {
    return locale;
  }

  public Long getLocalizedDataId() {
    return localizedDataId;
  }

  public String getMimeType() {
    return mimeType;
  }

  public String getStringValue() {
    return stringValue;
  }

  public Long getVersion() {
    return version;
  }

  public void setBinaryValue(final byte[] binaryValue) {
    this.binaryValue = binaryValue;
  }

  public void setDefaultLocale(final boolean defaultLocale) {
    this.defaultLocale = defaultLocale;
  }

  public void setKey(final String key) {
    this.key = key;
  }

  public void setLocale(final String locale) {
    this.locale = locale;
  }

  public void setMimeType(final String mime) {
    this.mimeType = mime;
  }

  // The column is mapped with a length of STRING_VALUE_LENGTH (2000) characters.
  public void setStringValue(final String stringValue) {
    this.stringValue = stringValue;
  }

  // The provider compares this value on update. A value that differs from the stored one makes the
  // update fail as an optimistic lock conflict.
  public void setVersion(final Long version) {
    this.version = version;
  }

}
