package biz.fenrevo.jsf.components;

/**
 * Stand-in for an item of the maker's visual time line component: a point in time with its
 * tooltip, type and color.
 */
public class VisualTimelineItem {

  private final Long time;

  private final String tooltip;

  private final String type;

  private final String color;

  /**
   * Constructor.
   *
   * @param time
   *          the point in time.
   * @param tooltip
   *          the tooltip.
   * @param type
   *          the type.
   * @param color
   *          the color.
   */
  public VisualTimelineItem(final Long time, final String tooltip, final String type,
      final String color) {
    this.time = time;
    this.tooltip = tooltip;
    this.type = type;
    this.color = color;
  }

  public String getColor() {
    return color;
  }

  public Long getTime() {
    return time;
  }

  public String getTooltip() {
    return tooltip;
  }

  public String getType() {
    return type;
  }
}
