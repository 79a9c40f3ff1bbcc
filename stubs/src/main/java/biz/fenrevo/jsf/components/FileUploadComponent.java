package biz.fenrevo.jsf.components;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.FacesEvent;
import javax.faces.event.PhaseId;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

/**
 * Stand-in for the upload component of the maker's JSF component library, in its plainest form:
 * a file input whose posted file is handed to the <code>fileUploadListener</code> method as a
 * {@link FileUploadEvent}. The enclosing form needs enctype="multipart/form-data".
 */
public class FileUploadComponent extends UIComponentBase {

  @Override
  public void broadcast(final FacesEvent event) {
    super.broadcast(event);
    ValueExpression listener = getValueExpression("fileUploadListener");
    if ((event instanceof FileUploadEvent) && (listener != null)) {
      FacesContext context = getFacesContext();
      MethodExpression method = context.getApplication().getExpressionFactory()
          .createMethodExpression(context.getELContext(), listener.getExpressionString(),
              Void.class, new Class<?>[] { FileUploadEvent.class });
      method.invoke(context.getELContext(), new Object[] { event });
    }
  }

  @Override
  public void decode(final FacesContext context) {
    HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
    Part part;
    try {
      part = (request.getContentType() != null)
          && request.getContentType().startsWith("multipart/")
              ? request.getPart(getClientId(context)) : null;
    } catch (IOException | ServletException e) {
      throw new FacesException(e);
    }
    if ((part != null) && (part.getSize() > 0)) {
      List<UploadedFile> files = new ArrayList<UploadedFile>();
      files.add(new UploadedFile(part));
      FileUploadEvent event = new FileUploadEvent(this, files);
      event.setPhaseId(PhaseId.INVOKE_APPLICATION);
      queueEvent(event);
    }
  }

  @Override
  public void encodeBegin(final FacesContext context) throws IOException {
    ResponseWriter writer = context.getResponseWriter();
    writer.startElement("input", this);
    writer.writeAttribute("type", "file", null);
    writer.writeAttribute("id", getClientId(context), null);
    writer.writeAttribute("name", getClientId(context), null);
    writer.endElement("input");
  }

  @Override
  public String getFamily() {
    return "biz.fenrevo.jsf.components";
  }
}
