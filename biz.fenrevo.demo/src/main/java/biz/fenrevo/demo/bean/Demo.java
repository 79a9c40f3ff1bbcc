/*
 * Backing bean for a component demo page, holding the values the page binds to: four dates, two
 * tab indexes, a data table row index and several fixed lists and strings. The collections and tab
 * indexes are created lazily in their getters on first read and then kept in the instance. Later
 * reads therefore return the same objects, including any changes made to them.
 */
package biz.fenrevo.demo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.DataModel;
import javax.faces.model.ListDataModel;

public class Demo implements Serializable {
  private static final long serialVersionUID = 1L;

  private static final Logger LOGGER = Logger.getLogger(Demo.class.getName());

  private Date date;
  private Date date2;
  private Date date3;
  private Date date4;

  private Integer selectedTab1;
  private Integer selectedTab2;

  private List<Integer> testNumber;

  private DataModel<String> testDataTable;
  private Integer dtFirstRow;
  private List<String> testStrings;

  /**
   * Only logs, at SEVERE level, that the Ajax listener ran; it does not inspect the event.
   */
  public void demoAjaxEventHandler(final AjaxBehaviorEvent event) {
    LOGGER.severe("Demo Ajax Event Handler Called");
  }

  public Date getDate() {
    return date;
  }

  public Date getDate2() {
    return date2;
  }

  public Date getDate3() {
    return date3;
  }

  public Date getDate4() {
    return date4;
  }

  public Integer getDtFirstRow() {
    return dtFirstRow;
  }

  /**
   * A null tab index defaults to 0 and is stored, so the getter returns 0 until the setter writes
   * a new value.
   */
  public Integer getSelectedTab1() {
    if (selectedTab1 == null) {
      selectedTab1 = 0;
    }
    return selectedTab1;
  }

  public Integer getSelectedTab2() {
    if (selectedTab2 == null) {
      selectedTab2 = 0;
    }
    return selectedTab2;
  }

  public DataModel<String> getTestDataTable() {
    // Built once as 37 rows, testData-0 through testData-36, wrapped in a ListDataModel; a model
    // passed to setTestDataTable replaces it, and this build is then skipped.
    if (testDataTable == null) {
      List<String> list = new ArrayList<String>();
      for (int i = 0; i < 37; i++) {
        String s = "testData-" + i;
        list.add(s);
      }
      testDataTable = new ListDataModel<String>(list);
    }
    return testDataTable;
  }

  /**
   * Holds the values 1 to 5 in order and is created on the first call.
   */
  public List<Integer> getTestNumber() {
    if (testNumber == null) {
      testNumber = new ArrayList<Integer>();
      testNumber.add(1);
      testNumber.add(2);
      testNumber.add(3);
      testNumber.add(4);
      testNumber.add(5);
    }
    return testNumber;
  }

  /**
   * Three fixed strings, created once and then reused.
   */
  public List<String> getTestStrings() {
    if (testStrings == null) {
      testStrings = new ArrayList<String>();
      testStrings.add("test - 1");
      testStrings.add("test - 2");
      testStrings.add("test - 3");
    }
    return testStrings;
  }

  /**
   * Fixed sample texts of different lengths, some containing spaces, returned unchanged on every
   * call.
   */
  public String getText1() {
    return "1111111111111111111111111111111 1111111111 11111111 1111111111111";
  }

  public String getText2() {
    return "222222222222222222222222222222222";
  }

  public String getText3() {
    return "333333333333333333333333333";
  }

  public String getText4() {
    return "4444444444444444444444444";
  }

  public String getText5() {
    return "5555555555555555555555555555555555555";
  }

  public String getText6() {
    return "666666666666666666666666666666";
  }

  public String getText7() {
    return "77777777777777 7777777777777777777";
  }

  /**
   * When this method is bound as a JSF action, the returned string is the navigation outcome.
   */
  public String goBack() {
    return "BACK";
  }

  public void setDate(final Date date) {
    this.date = date;
  }

  public void setDate2(final Date date2) {
    this.date2 = date2;
  }

  public void setDate3(final Date date3) {
    this.date3 = date3;
  }

  public void setDate4(final Date date4) {
    this.date4 = date4;
  }

  public void setDtFirstRow(final Integer dtFirstRow) {
    this.dtFirstRow = dtFirstRow;
  }

  public void setSelectedTab1(final Integer selectedTab1) {
    this.selectedTab1 = selectedTab1;
  }

  public void setSelectedTab2(final Integer selectedTab2) {
    this.selectedTab2 = selectedTab2;
  }

  public void setTestDataTable(final DataModel<String> testDataTable) {
    this.testDataTable = testDataTable;
  }

}
