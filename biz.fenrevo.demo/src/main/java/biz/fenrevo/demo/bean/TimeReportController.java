/*
 * Supplies a fixed set of ten timeline items for a visual timeline component; they are built on
 * the first getListItems call and reused afterwards.
 */
package biz.fenrevo.demo.bean;

import biz.fenrevo.jsf.components.VisualTimelineItem;

import java.util.ArrayList;
import java.util.List;

public class TimeReportController {

  private List<VisualTimelineItem> listItems;

  public List<VisualTimelineItem> getListItems() {
    // The items alternate between Type 1 paired with red and Type 2 paired with green; the ids
    // rise from 1 to 89 and are not consecutive.
    if (null == listItems) {
      listItems = new ArrayList<VisualTimelineItem>();
      listItems.add(new VisualTimelineItem(1L, "Tooltip 1", "Type 1", "red"));
      listItems.add(new VisualTimelineItem(2L, "Tooltip 2", "Type 2", "green"));
      listItems.add(new VisualTimelineItem(3L, "Tooltip 3", "Type 1", "red"));
      listItems.add(new VisualTimelineItem(5L, "Tooltip 4", "Type 2", "green"));
      listItems.add(new VisualTimelineItem(8L, "Tooltip 5", "Type 1", "red"));
      listItems.add(new VisualTimelineItem(13L, "Tooltip 6", "Type 2", "green"));
      listItems.add(new VisualTimelineItem(21L, "Tooltip 7", "Type 1", "red"));
      listItems.add(new VisualTimelineItem(34L, "Tooltip 8", "Type 2", "green"));
      listItems.add(new VisualTimelineItem(55L, "Tooltip 9", "Type 1", "red"));
      listItems.add(new VisualTimelineItem(89L, "Tooltip 10", "Type 2", "green"));
    }

    return listItems;
  }

}
