package biz.fenrevo.tagging.api.model;

/**
 * This class contains validation constants.
 *
 */
public class Validation {

  /**
   * The max length of the tag name.
   */
  public static final int TAG_NAME_LENGTH = 255;
}
