/*
 * Bean that stores each uploaded file through a mimestore service and records a download link for
 * it. Files whose content type starts with image go to the image store and into
 * uploadedImagesList; all other files go to the general mime store and into uploadedMimesList.
 * Each link is the application's base URL, followed by a fixed REST path and the id the store
 * returned. Both lists belong to the bean instance and grow with every upload.
 */
package biz.fenrevo.demo.bean;

import biz.fenrevo.jsf.components.FileUploadEvent;
import biz.fenrevo.jsf.components.UploadedFile;
import biz.fenrevo.mimestore.api.ImagestoreService;
import biz.fenrevo.mimestore.api.MimestoreService;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

public class MimestoreFileUpload implements Serializable {

  private static final Logger LOGGER = Logger.getLogger(MimestoreFileUpload.class.getName());
  /**
   * Query-string prefixes; the stored id is appended directly to the end of each.
   */
  private static final String IMAGESTORE_PATH = "mimestore-rest/image/imagestore?imageid=";
  private static final String MIMESTORE_PATH = "mimestore-rest/mimestore?mimeid=";
  /**
   * Generated serialVersionUID.
   */
  private static final long serialVersionUID = 3214832L;

  private List<UploadedFile> uploadedFiles;
  private List<MimestoreFileuploadDto> uploadedImagesList;
  private List<MimestoreFileuploadDto> uploadedMimesList;

  /**
   * Both result lists start empty so the page can render them before any upload.
   */
  public MimestoreFileUpload() {
    uploadedImagesList = new ArrayList<MimestoreFileuploadDto>();
    uploadedMimesList = new ArrayList<MimestoreFileuploadDto>();
  }

  public void fileUploading(final FileUploadEvent uploadEvent) throws IOException {
    UploadedFile newFile = uploadEvent.getUploadFiles().get(0);
    InputStream inputStream = null;
    try {
      inputStream = newFile.getInputStream();
    } catch (IOException e) {
      LOGGER.log(Level.SEVERE, "Cannot find the newFile inputstream.", e);
      // Rethrown after logging so the upload stops here instead of continuing without file data.
      throw new IOException("Cannot find the newFile inputstream.", e);
    }
    String mimeName = newFile.getName();
    String mimeType = newFile.getContentType();

    HttpServletRequest req = (HttpServletRequest) FacesContext.getCurrentInstance()
        .getExternalContext().getRequest();
    // Removes the request URI, minus its leading slash, from the full URL, leaving scheme, host,
    // port and a trailing slash. For a URI of /web-demo/pages/upload.xhtml, the text
    // web-demo/pages/upload.xhtml is removed. String.replace removes every occurrence of that
    // text.
    String baseURL = req.getRequestURL().toString().replace(req.getRequestURI().substring(1), "");
    try {
      if (mimeType.startsWith("image")) {
        ImagestoreService imagestoreService =
            ServiceLocatorUtil.getService(ImagestoreService.class);
        // Both size arguments are 300 and the description text is the same for every image.
        Long id = imagestoreService.storeImage(inputStream, null, mimeType, mimeName, 300L, 300L,
            "dummy test");
        uploadedImagesList.add(new MimestoreFileuploadDto(id, mimeName, baseURL + IMAGESTORE_PATH
            + id.toString()));
      } else {
        MimestoreService mimestoreService =
            ServiceLocatorUtil.getService(MimestoreService.class);
        Long id = mimestoreService.storeMime(inputStream, null, mimeType, mimeName, "dummy test");
        uploadedMimesList.add(new MimestoreFileuploadDto(id, mimeName, baseURL + MIMESTORE_PATH
            + id.toString()));
      }
    } finally {
      // Closed in finally so the stream is released even when storing throws.
      inputStream.close();
    }

  }

  public List<UploadedFile> getUploadedFiles() {
    if (uploadedFiles == null) {
      uploadedFiles = new ArrayList<UploadedFile>();
    }
    return uploadedFiles;
  }

  public List<MimestoreFileuploadDto> getUploadedImagesList() {
    return uploadedImagesList;
  }

  public List<MimestoreFileuploadDto> getUploadedMimesList() {
    return uploadedMimesList;
  }

  public void setUploadedFiles(final List<UploadedFile> uploadedFiles) {
    this.uploadedFiles = uploadedFiles;
  }

  public void setUploadedMimesList(final List<MimestoreFileuploadDto> uploadedMimesList) {
    this.uploadedMimesList = uploadedMimesList;
  }

  public void setUploadedImagesList(final List<MimestoreFileuploadDto> uploadedImagesList) {
    this.uploadedImagesList = uploadedImagesList;
  }

}
