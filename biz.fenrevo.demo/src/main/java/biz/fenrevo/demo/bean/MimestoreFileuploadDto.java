package biz.fenrevo.demo.bean;

import java.io.Serializable;

/**
 * A stored file as the mimestore page lists it.
 */
public class MimestoreFileuploadDto implements Serializable {

  private static final long serialVersionUID = 1L;

  private final Long id;

  private final String name;

  private final String url;

  /**
   * Constructor.
   *
   * @param id
   *          the id in the store.
   * @param name
   *          the file name.
   * @param url
   *          the link of the file.
   */
  public MimestoreFileuploadDto(final Long id, final String name, final String url) {
    this.id = id;
    this.name = name;
    this.url = url;
  }

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }
}
