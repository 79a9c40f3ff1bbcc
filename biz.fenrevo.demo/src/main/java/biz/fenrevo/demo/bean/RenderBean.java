/*
 * Exposes the current time; each getDate call creates a new Date.
 */
package biz.fenrevo.demo.bean;

import java.io.Serializable;
import java.util.Date;

public class RenderBean implements Serializable {

  private static final long serialVersionUID = 1462113328233069787L;

  public Date getDate() {
    return new Date();
  }

}
