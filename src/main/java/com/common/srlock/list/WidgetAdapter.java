package com.common.srlock.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.common.srlock.R;

import java.util.List;

/**
 * adapter showing widget items with a single selected radio button
 * 
 */
public class WidgetAdapter extends ArrayAdapter<WidgetItem> {

  private LayoutInflater inflater;
  /**
   * Starts at 0, so the first row's radio is checked until another position is set.
   */
  private int selectedPosition = 0;

  public WidgetAdapter(Context context, int resource, List<WidgetItem> items) {
    super(context, resource, items);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * @return the selected widget position
   */
  public int getSelectedPosition() {
    return selectedPosition;
  }

  /**
   * @param pos
   *          the selected widget position to set
   */
  public void setSelectedPosition(int pos) {
    // The list is not redrawn here; the caller must call notifyDataSetChanged for the radios to
    // update.
    selectedPosition = pos;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.widget.ArrayAdapter#getView(int, android.view.View,
   * android.view.ViewGroup)
   */
  @Override
  @SuppressLint("InflateParams")
  public View getView(int position, View convertView, ViewGroup parent) {
    // get data item for this position
    WidgetItem item = getItem(position);

    // create a new view of my layout and inflate it in the row
    if (convertView == null) {
      // One layout serves all rows, so any recycled view has the needed child views.
      convertView = inflater.inflate(R.layout.listview_widget_item, null);
    }

    ImageView onImage = (ImageView) convertView.findViewById(R.id.listview_widget_on_image);
    onImage.setImageDrawable(item.getOnIcon());

    ImageView offImage = (ImageView) convertView.findViewById(R.id.listview_widget_off_image);
    offImage.setImageDrawable(item.getOffIcon());

    TextView text = (TextView) convertView.findViewById(R.id.listview_widget_text);
    text.setText(item.getLabel());

    // set Radio button
    RadioButton button = (RadioButton) convertView.findViewById(R.id.listview_widget_radio);
    // Each row is set checked or unchecked every call, so a recycled row never keeps an old check;
    // at most one position is checked.
    if (selectedPosition == position) {
      button.setChecked(true);
    } else {
      button.setChecked(false);
    }

    return convertView;
  }
}
