package biz.fenrevo.mimestore.api;

import java.io.InputStream;

/**
 * Stand-in for the image store of the maker's store server.
 */
public interface ImagestoreService {

  /**
   * Stores an image.
   *
   * @param inputStream
   *          the content.
   * @param groupId
   *          the group of the image, may be null.
   * @param mimeType
   *          the mime type.
   * @param name
   *          the file name.
   * @param width
   *          the width of the thumbnail.
   * @param height
   *          the height of the thumbnail.
   * @param description
   *          the description.
   * @return the id of the stored image.
   */
  Long storeImage(InputStream inputStream, Long groupId, String mimeType, String name, Long width,
      Long height, String description);
}
