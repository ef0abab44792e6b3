package com.common.srlock.list;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * class represents an recommended application item.
 * 
 */
public class RecommendedAppItem implements ListRow {

  /* variables */
  private Drawable icon;
  /**
   * The adapter shows title and subtitle; description is stored but not drawn.
   */
  private String title, subtitle, description;
  private boolean checked;

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.common.srlock.list.ListRow#getViewType()
   */
  @Override
  public int getViewType() {
    // Type id for recommended rows; belongs to InstalledAppAdapter ids.
    return InstalledAppAdapter.ItemType.RECOMMAND_LIST_ITEM.ordinal();
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.common.srlock.list.ListRow#inflateView(android.view.LayoutInflater,
   * android.view.View)
   */
  @SuppressLint("InflateParams")
  @Override
  public View inflateView(LayoutInflater inflater, View convertView) {
    // InstalledAppAdapter builds this row itself; the recycled view is returned unchanged.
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
   * @param checked
   *          the checked state to set
   */
  public void setChecked(boolean checked) {
    // Stored state only; it is copied to the checkbox when the row is drawn.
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
   * @param description
   *          description string
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * @return the subtitle
   */
  public String getSubtitle() {
    return subtitle;
  }

  /**
   * @return the description
   */
  public String getDescription() {
    return description;
  }

  /**
   * @return the checked
   */
  public boolean isChecked() {
    return checked;
  }

}
