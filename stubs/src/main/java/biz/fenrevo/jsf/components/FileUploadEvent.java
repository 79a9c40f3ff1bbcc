package biz.fenrevo.jsf.components;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * Stand-in for the upload event of the maker's JSF component library: the files posted to a
 * {@link FileUploadComponent}.
 */
public class FileUploadEvent extends FacesEvent {

  private static final long serialVersionUID = 1L;

  private final List<UploadedFile> uploadFiles;

  public FileUploadEvent(final UIComponent component, final List<UploadedFile> uploadFiles) {
    super(component);
    this.uploadFiles = uploadFiles;
  }

  public List<UploadedFile> getUploadFiles() {
    return uploadFiles;
  }

  @Override
  public boolean isAppropriateListener(final FacesListener listener) {
    return false;
  }

  @Override
  public void processListener(final FacesListener listener) {
  }
}
