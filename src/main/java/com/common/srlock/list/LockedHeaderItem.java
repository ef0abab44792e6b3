package com.common.srlock.list;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.srlock.R;

/**
 * class represents a Locked Header item
 * 
 */
public class LockedHeaderItem implements ListRow {

  private final String title;

  /**
   * The title is fixed once the header is created.
   */
  public LockedHeaderItem(String title) {
    super();
    this.title = title;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.common.srlock.list.ListRow#getViewType()
   */
  @Override
  public int getViewType() {
    // Uses LockedAppAdapter type ids, which differ from those of InstalledAppAdapter.
    return LockedAppAdapter.LockedItemType.HEADER_ITEM.ordinal();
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

    // A recycled view is reused as it is; only the text is replaced.
    if (convertView == null) {
      // create a new view of my layout and inflate it in the row
      convertView = inflater.inflate(R.layout.listview_header_item, null);
    }

    // header text view
    TextView headerText = (TextView) convertView.findViewById(R.id.add_lock_app_header_text);

    // Reset every call so a reused header shows this title.
    headerText.setText(title);

    return convertView;
  }

}
