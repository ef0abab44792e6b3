package com.common.srlock.list;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.srlock.R;

/**
 * class represents an Header item
 * 
 */
public class HeaderItem implements ListRow {

  private final String text;

  /**
   * The text is fixed when the header is created.
   */
  public HeaderItem(String text) {
    super();
    this.text = text;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.common.srlock.list.ListRow#getViewType()
   */
  @Override
  public int getViewType() {
    // Uses the InstalledAppAdapter type ids; it must not be placed in a LockedAppAdapter, whose
    // ids differ.
    return InstalledAppAdapter.ItemType.HEADER_ITEM.ordinal();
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

    // A recycled header view is kept and only its text is changed.
    if (convertView == null) {
      // create a new view of my layout and inflate it in the row
      convertView = inflater.inflate(R.layout.listview_header_item, null);
    }

    // header text view
    TextView headerText = (TextView) convertView.findViewById(R.id.add_lock_app_header_text);

    // Set on every call so a reused header shows this header's text.
    headerText.setText(text);

    return convertView;
  }

}
