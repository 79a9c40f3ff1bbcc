package biz.fenrevo.mimestore.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the maker's store server: keeps images and files in memory, each under a new id.
 */
public class InMemoryMimestore implements ImagestoreService, MimestoreService {

  private final AtomicLong lastId = new AtomicLong();

  private final Map<Long, byte[]> contents = new ConcurrentHashMap<Long, byte[]>();

  private Long store(final InputStream inputStream) {
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    try {
      for (int read = inputStream.read(buffer); read >= 0; read = inputStream.read(buffer)) {
        content.write(buffer, 0, read);
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    Long id = lastId.incrementAndGet();
    contents.put(id, content.toByteArray());
    return id;
  }

  @Override
  public Long storeImage(final InputStream inputStream, final Long groupId,
      final String mimeType, final String name, final Long width, final Long height,
      final String description) {
    return store(inputStream);
  }

  @Override
  public Long storeMime(final InputStream inputStream, final Long groupId,
      final String mimeType, final String name, final String description) {
    return store(inputStream);
  }
}
