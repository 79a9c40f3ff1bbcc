package biz.fenrevo.jsf.components;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.Part;

/**
 * Stand-in for the uploaded file of the maker's JSF component library: a file posted to
 * {@link FileUploadComponent}.
 */
public class UploadedFile {

  private final Part part;

  public UploadedFile(final Part part) {
    this.part = part;
  }

  public String getContentType() {
    return part.getContentType();
  }

  public InputStream getInputStream() throws IOException {
    return part.getInputStream();
  }

  public String getName() {
    return part.getSubmittedFileName();
  }
}
