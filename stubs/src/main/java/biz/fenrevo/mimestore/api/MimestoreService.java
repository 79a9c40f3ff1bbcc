package biz.fenrevo.mimestore.api;

import java.io.InputStream;

/**
 * Stand-in for the file store of the maker's store server.
 */
public interface MimestoreService {

  /**
   * Stores a file.
   *
   * @param inputStream
   *          the content.
   * @param groupId
   *          the group of the file, may be null.
   * @param mimeType
   *          the mime type.
   * @param name
   *          the file name.
   * @param description
   *          the description.
   * @return the id of the stored file.
   */
  Long storeMime(InputStream inputStream, Long groupId, String mimeType, String name,
      String description);
}
