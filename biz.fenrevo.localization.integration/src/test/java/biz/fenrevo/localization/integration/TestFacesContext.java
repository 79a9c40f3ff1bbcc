/*
 * A test FacesContext that makes itself the current instance when built and clears it in release.
 * It answers a view root with a fixed locale and keeps every added message in a list. The other
 * calls go to getWrapped, which returns null, so only the overridden methods are usable.
 */
package biz.fenrevo.localization.integration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;

/**
 * The current FacesContext of a test: a view root in a locale, and the messages added.
 */
public class TestFacesContext extends FacesContextWrapper {

  /**
   * Package-private so tests in this package can read the messages. They are kept in the order
   * they were added.
   */
  final List<FacesMessage> messages = new ArrayList<FacesMessage>();

  private final UIViewRoot viewRoot;

  public TestFacesContext(final Locale locale) {
    viewRoot = new UIViewRoot() {
      @Override
      public Locale getLocale() {
        return locale;
      }
    };
    setCurrentInstance(this);
  }

  @Override
  public void addMessage(final String clientId, final FacesMessage message) {
    // The clientId is ignored. Every message lands in one list.
    messages.add(message);
  }

  @Override
  public UIViewRoot getViewRoot() {
    return viewRoot;
  }

  @Override
  public FacesContext getWrapped() {
    return null;
  }

  @Override
  public void release() {
    setCurrentInstance(null);
  }
}
