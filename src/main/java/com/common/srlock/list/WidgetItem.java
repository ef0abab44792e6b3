package com.common.srlock.list;

import android.graphics.drawable.Drawable;

/**
 * class represents an Widget item for Settings
 * 
 */
public class WidgetItem {

  /* variables */
  private Drawable onIcon, offIcon;
  /**
   * Both icons and the label are drawn in each widget row.
   */
  private String label;

  /**
   * @return the on icon
   */
  public Drawable getOnIcon() {
    return onIcon;
  }

  /**
   * @param icon
   *          the on icon to set
   */
  public void setOnIcon(Drawable icon) {
    this.onIcon = icon;
  }

  /**
   * @param label
   *          the label to set
   */
  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * @return the off icon
   */
  public Drawable getOffIcon() {
    return offIcon;
  }

  /**
   * @param icon
   *          the off icon to set
   */
  public void setOffIcon(Drawable icon) {
    this.offIcon = icon;
  }

  /**
   * @return the label
   */
  public String getLabel() {
    return label;
  }

}
