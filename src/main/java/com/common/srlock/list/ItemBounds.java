package com.common.srlock.list;

import android.graphics.Rect;

/**
 * class represents item bounds
 * 
 */
public class ItemBounds {
  /**
   * All positions start at zero; bounds is a public Rect that callers change in place.
   */
  private int anchor = 0;
  private int offset = 0;
  private int marker = 0;
  /* public value to get item bounds */
  public Rect bounds = new Rect();
  /* boolean value to check if item is dragged */
  private boolean dragging = false;

  /**
   * @return the offset
   */
  public int getOffset() {
    return offset;
  }

  /**
   * @param offset
   *          offset to set
   */
  public void setOffset(int offset) {
    this.offset = offset;
  }

  /**
   * @param dragging
   *          status to set
   */
  public void setDragging(boolean dragging) {
    this.dragging = dragging;
  }

  /**
   * @return the dragging
   */
  public boolean isDragging() {
    return dragging;
  }

}
