/*
 * Demo upload bean that keeps a list of uploaded files for the page and, on each upload event,
 * prints the first file's name to standard output.
 */
package biz.fenrevo.demo.bean;

import biz.fenrevo.jsf.components.FileUploadEvent;
import biz.fenrevo.jsf.components.UploadedFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileUpload implements Serializable {

  /**
   * Generated serialVersionUID.
   */
  private static final long serialVersionUID = 5353986318149684000L;

  private List<UploadedFile> uploadedFiles;

  public void fileUploading(final FileUploadEvent uploadEvent) {
    // Only the first entry of the event's files is read; any other files in the same event are
    // ignored.
    System.out.println(uploadEvent.getUploadFiles().get(0).getName());
  }

  public List<UploadedFile> getUploadedFiles() {
    if (uploadedFiles == null) {
      uploadedFiles = new ArrayList<UploadedFile>();
    }
    return uploadedFiles;
  }

  public void setUploadedFiles(final List<UploadedFile> uploadedFiles) {
    this.uploadedFiles = uploadedFiles;
  }

}
