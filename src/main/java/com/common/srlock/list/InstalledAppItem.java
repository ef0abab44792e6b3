package com.common.srlock.list;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * class represents an installed application item.
 * 
 */
public class InstalledAppItem implements ListRow {

  /* variables */
  private Drawable icon;
  private String title, subtitle;
  private boolean checked;

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.common.srlock.list.ListRow#getViewType()
   */
  @Override
  public int getViewType() {
    // Type id for ordinary installed app rows in InstalledAppAdapter.
    return InstalledAppAdapter.ItemType.LIST_ITEM.ordinal();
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
    // InstalledAppAdapter builds this row itself; this returns the recycled view unchanged, which
    // may be null.
    return convertView;
  }

  /**
   * @param icon
   *          the icon to set
   */
  public void setIcon(Drawable icon) {
    // The adapter sets this drawable directly into the row's ImageView.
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
   * @param checked
   *          the checked state to set
   */
  public void setChecked(boolean checked) {
    // Stored state only; the adapter copies it to the checkbox each time the row is drawn.
    this.checked = checked;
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

  /**
   * @return the checked
   */
  public boolean isChecked() {
    return checked;
  }

}
