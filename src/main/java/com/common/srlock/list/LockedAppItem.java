package com.common.srlock.list;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * class represents an locked application item.
 * 
 */
public class LockedAppItem implements ListRow {

  /* variables */
  private Drawable icon;
  /**
   * The adapter shows only the title; the subtitle is stored but not drawn.
   */
  private String title, subtitle;

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.common.srlock.list.ListRow#getViewType()
   */
  @Override
  public int getViewType() {
    // Type id for locked app rows in LockedAppAdapter.
    return LockedAppAdapter.LockedItemType.LIST_ITEM.ordinal();
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.common.srlock.list.ListRow#inflateView(android.view.LayoutInflater,
   * android.view.View)
   */
  @Override
  public View inflateView(LayoutInflater inflater, View convertView) {
    // LockedAppAdapter builds these rows itself; the recycled view is returned unchanged.
    return convertView;
  }

  /**
   * @param icon
   *          the icon to set
   */
  public void setIcon(Drawable icon) {
    this.icon = icon;
  }

  /**
   * @param title
   *          the title to set
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * @return the icon
   */
  public Drawable getIcon() {
    return icon;
  }

  /**
   * @param subtitle
   *          the subtitle to set
   */
  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  /**
   * @return the title
   */
  public String getTitle() {
    return title;
  }

  /**
   * @return the subtitle
   */
  public String getSubtitle() {
    return subtitle;
  }

}
