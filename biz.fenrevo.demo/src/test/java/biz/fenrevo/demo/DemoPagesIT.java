/*
 * Drives a deployed web demo through HtmlUnit, one test per task its pages offer. Each test
 * instance starts its own WebClient with CSS off and closes it afterwards, and a test that needs a
 * new session closes and replaces the client mid-way. Small helpers open a path under the base
 * URL, fill inputs by id, and click while waiting for background JavaScript, which is how every
 * form is submitted. Tests that change a password or the stored language set it back before they
 * end.
 */
package biz.fenrevo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlFileInput;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;

/**
 * Drives the running web-demo with HtmlUnit, one test for each task its pages offer. Every test
 * leaves the seeded users as it found them.
 */
public class DemoPagesIT {

  /**
   * Base URL of the deployment; the web-demo.url system property overrides the local default.
   */
  private static final String URL = System.getProperty("web-demo.url",
      "http://localhost:8080/web-demo");

  /**
   * JUnit builds a new test instance for each test, so each test starts with its own client and an
   * empty session.
   */
  private WebClient client = newClient();

  private static WebClient newClient() {
    WebClient webClient = new WebClient();
    webClient.getOptions().setCssEnabled(false);
    return webClient;
  }

  /**
   * Clicks the element, waits up to 3000 ms for background JavaScript, then returns the page now
   * in the client's current window, so a full navigation and an in-place ajax update are both
   * picked up.
   */
  private static HtmlPage click(final HtmlPage page, final String id) throws Exception {
    HtmlPage result = page.getHtmlElementById(id).click();
    page.getWebClient().waitForBackgroundJavaScript(3000);
    return (HtmlPage) page.getWebClient().getCurrentWindow().getEnclosedPage();
  }

  /**
   * Sets the value attribute of the input with that id and returns the same page, so calls can be
   * chained.
   */
  private static HtmlPage type(final HtmlPage page, final String id, final String value) {
    page.<HtmlInput>getHtmlElementById(id).setValueAttribute(value);
    return page;
  }

  private HtmlPage open(final String path) throws Exception {
    return client.getPage(URL + path);
  }

  /**
   * Submits the login form and returns the page the client lands on, which is the Login page again
   * when the credentials are refused.
   */
  private HtmlPage login(final String principal, final String password) throws Exception {
    HtmlPage page = open("/pages/login.xhtml");
    type(page, "loginForm:principal", principal);
    type(page, "loginForm:credential", password);
    return click(page, "loginForm:login");
  }

  /**
   * Fills the change-password form embedded on the authentication page; that page needs a
   * logged-in user, as a guest is sent to Login.
   */
  private HtmlPage changePassword(final String oldPassword, final String newPassword,
      final String again) throws Exception {
    HtmlPage page = open("/pages/authentication/authentication.xhtml");
    type(page, "changePassword:changePasswordForm:oldPassword", oldPassword);
    type(page, "changePassword:changePasswordForm:newPassword", newPassword);
    type(page, "changePassword:changePasswordForm:newPasswordAgain", again);
    return click(page, "changePassword:changePasswordForm:change");
  }

  @After
  public void closeClient() {
    client.close();
  }

  @Test
  public void guestSeesIndexAndLoginAndIsSentToLoginElsewhere() throws Exception {
    // A guest sees its own name, a login link and no authentication link; asking for the
    // authentication page lands on the Login page instead.
    HtmlPage index = open("/pages/index.xhtml");
    assertEquals("guest", index.getHtmlElementById("principal").asNormalizedText());
    assertTrue(index.getElementById("loginLink") != null);
    assertTrue(index.getElementById("authenticationLink") == null);
    HtmlPage denied = open("/pages/authentication/authentication.xhtml");
    assertEquals("Login", denied.getTitleText());
  }

  @Test
  public void userLogsInWithTheRightPasswordAndLogsOut() throws Exception {
    String failed = login("user", "wrong").asNormalizedText();
    // Splitting with limit -1 gives one more piece than there are messages, so 2 means the message
    // appears exactly once, e.g. "x MSG y" splits into "x " and " y"; the page text doubles as the
    // failure message.
    assertEquals(failed, 2, failed.split(Pattern.quote("Wrong username or password."), -1).length);
    HtmlPage index = login("user", "user");
    assertEquals("Security demo", index.getTitleText());
    assertEquals("user", index.getHtmlElementById("principal").asNormalizedText());
    assertTrue(index.getElementById("authenticationLink") != null);
    assertTrue(index.getElementById("mimestoreLink") != null);
    // Logout lands on the Login page, and the next index request shows the guest again.
    HtmlPage loggedOut = click(index, "logoutForm:logout");
    assertEquals("Login", loggedOut.getTitleText());
    assertEquals("guest", open("/pages/index.xhtml").getHtmlElementById("principal")
        .asNormalizedText());
  }

  @Test
  public void inactiveGuestCannotLogIn() throws Exception {
    // Logging in as guest is refused with the same message as a wrong password.
    assertTrue(login("guest", "guest").asNormalizedText()
        .contains("Wrong username or password."));
  }

  @Test
  public void superuserSeesEveryPage() throws Exception {
    // The page tests' start sets the superuser's credential to superuser-secret.
    assertTrue(login("superuser", "superuser").asNormalizedText()
        .contains("Wrong username or password."));
    // None of these pages may redirect the superuser to Login.
    login("superuser", "superuser-secret");
    String[] pages = { "/pages/authorization/authorized.xhtml",
        "/pages/visualTimeLine/timereport.xhtml", "/pages/authentication/forgotPsw.xhtml" };
    for (String path : pages) {
      assertFalse(path, "Login".equals(open(path).getTitleText()));
    }
  }

  @Test
  public void changePasswordInTheFormAndInThePopup() throws Exception {
    login("user", "user");
    // Mismatched new passwords and then a wrong old password are refused before a valid change
    // goes through.
    assertTrue(changePassword("user", "new1", "other").asNormalizedText()
        .contains("The new passwords do not match."));
    assertTrue(changePassword("wrong", "new1", "new1").asNormalizedText()
        .contains("The old password is wrong."));
    assertTrue(changePassword("user", "new1", "new1").asNormalizedText()
        .contains("The password has been changed."));
    // A new client drops the session, so the next login proves the new password works.
    client.close();
    client = newClient();
    assertEquals("Security demo", login("user", "new1").getTitleText());

    // The same change through the popup form: the mismatch keeps the popup open for a second try,
    // which sets the password back to user.
    HtmlPage page = open("/pages/authentication/authentication.xhtml");
    type(page, "changePasswordPopupForm:oldPassword", "new1");
    type(page, "changePasswordPopupForm:newPassword", "user");
    type(page, "changePasswordPopupForm:newPasswordAgain", "other");
    page = click(page, "changePasswordPopupForm:change");
    assertTrue(page.asNormalizedText().contains("The new passwords do not match."));
    type(page, "changePasswordPopupForm:oldPassword", "new1");
    type(page, "changePasswordPopupForm:newPassword", "user");
    type(page, "changePasswordPopupForm:newPasswordAgain", "user");
    page = click(page, "changePasswordPopupForm:change");
    assertTrue(page.asNormalizedText().contains("The password has been changed."));
    page = click(page, "changePasswordPopupForm:close");
    // Closing the popup removes its fields from the page.
    assertTrue(page.getElementById("changePasswordPopupForm:newPassword") == null);
    // A fresh session proves the original password is back, leaving the user as the test found it.
    client.close();
    client = newClient();
    assertEquals("Security demo", login("user", "user").getTitleText());
  }

  /**
   * Requests a reset key for principal and pulls it from the page text after requestKey=, as a run
   * of hex digits and dashes; the page text is shown when no key is found.
   */
  private String requestKey(final String principal) throws Exception {
    HtmlPage page = open("/pages/forgotPsw.xhtml");
    type(page, "forgot:forgotPasswordForm:principal", principal);
    page = click(page, "forgot:forgotPasswordForm:send");
    Matcher matcher = Pattern.compile("updateForgotPsw.xhtml\\?requestKey=([-0-9a-f]+)")
        .matcher(page.asNormalizedText());
    assertTrue(page.asNormalizedText(), matcher.find());
    return matcher.group(1);
  }

  private HtmlPage updateForgotPassword(final String key, final String password,
      final String again) throws Exception {
    HtmlPage page = open("/pages/updateForgotPsw.xhtml?requestKey=" + key);
    type(page, "update:updateForgotPasswordForm:password", password);
    type(page, "update:updateForgotPasswordForm:passwordAgain", again);
    return click(page, "update:updateForgotPasswordForm:update");
  }

  @Test
  public void forgottenPasswordIsSetWithTheRequestKeyOnce() throws Exception {
    String key = requestKey("user");
    // A mismatch leaves the key usable; the first good update consumes it, so using it again
    // reports an unknown request.
    assertTrue(updateForgotPassword(key, "new2", "other").asNormalizedText()
        .contains("The passwords do not match."));
    assertTrue(updateForgotPassword(key, "new2", "new2").asNormalizedText()
        .contains("You can log in with the username user"));
    assertTrue(updateForgotPassword(key, "new3", "new3").asNormalizedText()
        .contains("Unknown password change request: " + key));
    // After logging in with new2, a second key sets the password back to user.
    assertEquals("Security demo", login("user", "new2").getTitleText());
    assertTrue(updateForgotPassword(requestKey("user"), "user", "user").asNormalizedText()
        .contains("You can log in with the username user"));

    // An unknown principal gets no key, only an error naming it.
    HtmlPage page = open("/pages/forgotPsw.xhtml");
    type(page, "forgot:forgotPasswordForm:principal", "nobody");
    assertTrue(click(page, "forgot:forgotPasswordForm:send").asNormalizedText()
        .contains("Unknown user: nobody"));
  }

  @Test
  public void chosenLanguageHoldsAndIsStoredForTheUser() throws Exception {
    HtmlPage page = open("/pages/login.xhtml");
    // The first language link; the German error expected below shows the choice holds for the
    // login that follows.
    page = click(page, "languageForm:j_idt19:0:languageLink");
    type(page, "loginForm:principal", "user");
    type(page, "loginForm:credential", "wrong");
    page = click(page, "loginForm:login");
    assertTrue(page.asNormalizedText(), page.asNormalizedText()
        .contains("Falscher Benutzername oder falsches Passwort."));

    // A fresh session checks that the choice is stored for the user and not only in the session.
    client.close();
    client = newClient();
    login("user", "user");
    page = open("/pages/authentication/authentication.xhtml");
    // HtmlUnit's selection runs the select's change handling; the wait lets its request finish
    // before logout.
    page.<HtmlSelect>getHtmlElementById("languageForm:language").setSelectedAttribute("de", true);
    client.waitForBackgroundJavaScript(3000);
    page = click(page, "logoutForm:logout");
    login("user", "user");
    page = open("/pages/authentication/authentication.xhtml");
    // After a new login the stored de is read back, and switching to en restores the starting
    // language.
    assertEquals("de", page.getHtmlElementById("locale").asNormalizedText());
    page.<HtmlSelect>getHtmlElementById("languageForm:language").setSelectedAttribute("en", true);
    client.waitForBackgroundJavaScript(3000);
    assertEquals("en", open("/pages/authentication/authentication.xhtml")
        .getHtmlElementById("locale").asNormalizedText());
  }

  @Test
  public void samplesAndTheAuthorizedPage() throws Exception {
    login("user", "user");
    HtmlPage page = open("/pages/authorization/authorization.xhtml");
    // Two samples are added through the form; before allow, the authorized link is missing and
    // viewAllPages reads false.
    type(page, "samplesForm:newSampleName", "first sample");
    page = click(page, "samplesForm:add");
    type(page, "samplesForm:newSampleName", "second sample");
    page = click(page, "samplesForm:add");
    String samples = page.getHtmlElementById("samplesForm:samples").asNormalizedText();
    assertTrue(samples, samples.contains("first sample") && samples.contains("second sample"));
    assertTrue(page.getElementById("authorizedCheck:authorizedLink") == null);
    assertEquals("false", page.getHtmlElementById("viewAllPages").asNormalizedText());

    // allow opens the authorized page, deny takes it back so it redirects to Login, and a second
    // deny is expected to show a FacesException on the page.
    page = click(page, "samplesForm:allow");
    assertTrue(page.getElementById("authorizedCheck:authorizedLink") != null);
    assertEquals("Authorized page", open("/pages/authorization/authorized.xhtml").getTitleText());
    page = click(open("/pages/authorization/authorization.xhtml"), "samplesForm:deny");
    assertTrue(page.getElementById("authorizedCheck:authorizedLink") == null);
    assertEquals("Login", open("/pages/authorization/authorized.xhtml").getTitleText());
    page = click(open("/pages/authorization/authorization.xhtml"), "samplesForm:deny");
    assertTrue(page.asNormalizedText().contains("javax.faces.FacesException"));
  }

  @Test
  public void localizationTranslatesImportedKeys() throws Exception {
    login("user", "user");
    HtmlPage page = open("/pages/localization/localization.xhtml");
    // The key is expected to come back in German for de_AT, while an unknown key is returned as
    // itself.
    type(page, "localizationForm:key",
        "biz.fenrevo.authentication.faces.components.LoginComponent.LOGIN_FAILED");
    type(page, "localizationForm:locale", "de_AT");
    page = click(page, "localizationForm:translate");
    assertEquals("Falscher Benutzername oder falsches Passwort.",
        page.getHtmlElementById("localizationForm:text").asNormalizedText());
    type(page, "localizationForm:key", "no.such.key");
    page = click(page, "localizationForm:translate");
    assertEquals("no.such.key", page.getHtmlElementById("localizationForm:text")
        .asNormalizedText());
    // Clearing the cache keeps the Localization page open.
    page = click(page, "localizationForm:clearCache");
    assertEquals("Localization", page.getTitleText());
  }

  /**
   * Reads the text of the selected-tags area of the fruits tagging component.
   */
  private static String selectedTags(final HtmlPage page) {
    return page.getHtmlElementById("fruits:selectedTags").asNormalizedText();
  }

  @Test
  public void tagsAreAddedDeletedSavedAndReset() throws Exception {
    login("user", "user");
    HtmlPage page = open("/pages/tagging/tagging.xhtml");
    type(page, "fruits:taggingForm:newTag", "app");
    // A search for app must suggest apple street.
    page = click(page, "fruits:taggingForm:search");
    String suggestions = page.getHtmlElementById("fruits:suggestions").asNormalizedText();
    assertTrue(suggestions, suggestions.contains("apple street"));
    type(page, "fruits:taggingForm:newTag", "apple");
    page = click(page, "fruits:taggingForm:add");
    type(page, "fruits:taggingForm:newTag", "banana");
    page = click(page, "fruits:taggingForm:add");
    assertTrue(selectedTags(page).contains("apple") && selectedTags(page).contains("banana"));
    // The delete button has no id, so it is found by its title and then handled as click does:
    // wait, then take the current window's page.
    page = ((HtmlElement) page.getByXPath("//input[@title='Delete apple']").get(0)).click();
    client.waitForBackgroundJavaScript(3000);
    page = (HtmlPage) client.getCurrentWindow().getEnclosedPage();
    assertFalse(selectedTags(page).contains("apple"));
    // Saving stores the tag set without apple, so reopening the page must still show banana.
    page = click(page, "fruits:taggingForm:save");

    page = open("/pages/tagging/tagging.xhtml");
    assertTrue(selectedTags(page).contains("banana"));
    type(page, "fruits:taggingForm:newTag", "pear");
    page = click(page, "fruits:taggingForm:add");
    assertTrue(selectedTags(page).contains("pear"));
    // Reset drops the unsaved pear and brings back the saved set, so banana stays.
    page = click(page, "fruits:taggingForm:reset");
    assertFalse(selectedTags(page).contains("pear"));
    assertTrue(selectedTags(page).contains("banana"));
  }

  @Test
  public void uploadedFilesAreStoredAndListed() throws Exception {
    // A temporary text file holding hello is uploaded first on the plain upload page, which stays
    // on File upload, and then on the mimestore page.
    File file = File.createTempFile("upload", ".txt");
    Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
    login("user", "user");
    HtmlPage page = open("/pages/fileUpload/fileUpload.xhtml");
    page.<HtmlFileInput>getHtmlElementById("uploadForm:file").setValueAttribute(file.getPath());
    assertEquals("File upload", click(page, "uploadForm:upload").getTitleText());

    page = open("/pages/mimestore/mimestore.xhtml");
    page.<HtmlFileInput>getHtmlElementById("uploadForm:file").setValueAttribute(file.getPath());
    page = click(page, "uploadForm:upload");
    HtmlElement files = page.getHtmlElementById("files");
    assertTrue(files.asNormalizedText(), files.asNormalizedText().contains(file.getName()));
    // The mimestore list shows the file name and links each entry through mimestore-rest with its
    // mimeid.
    assertTrue(files.asXml().contains("mimestore-rest/mimestore?mimeid="));
  }

  @Test
  public void timeReportDemoAndRenderPagesShowTheirData() throws Exception {
    login("user", "user");
    // Each page is checked for data it renders: the tooltip, the testData-36 row, the ajax button
    // followed by back to the index, and a non-empty date.
    assertTrue(open("/pages/visualTimeLine/timereport.xhtml").asNormalizedText()
        .contains("Tooltip 10"));
    HtmlPage demo = open("/pages/dataScroller/dataScroller.xhtml");
    assertTrue(demo.asNormalizedText().contains("testData-36"));
    demo = click(demo, "demoForm:ajax");
    assertEquals("Security demo", click(demo, "demoForm:back").getTitleText());
    assertTrue(open("/pages/forceRender/forceRender.xhtml").getHtmlElementById("date")
        .asNormalizedText().length() > 0);
  }
}
