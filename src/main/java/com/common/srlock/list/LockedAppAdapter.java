package com.common.srlock.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.srlock.R;
import com.common.srlock.util.LockedPkgItemSort;

import java.util.Collections;
import java.util.List;

/**
 * adapter could handle Header Item as well as List Item
 * 
 */
public class LockedAppAdapter extends ArrayAdapter<ListRow> {
  /**
   * Holds the icon and title views of a recycled locked app row.
   */
  static class ViewHolder {
    ImageView icon;
    TextView title;
  }

  /**
   * Ordinals act as view type ids for this adapter, so keep them starting at zero and in order.
   */
  public enum LockedItemType {
    /** This item shows images and texts **/
    LIST_ITEM,
    /** This item is a header and just shows the text **/
    HEADER_ITEM
  };

  private LayoutInflater inflater;

  public LockedAppAdapter(Context context, int resource, List<ListRow> items) {
    super(context, resource, items);
    // Sorts the caller's list in place before the adapter shows it, so the caller's list order
    // changes too.
    Collections.sort(items, new LockedPkgItemSort());
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getItemViewType(int position) {
    return getItem(position).getViewType();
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
    // Header rows build their own view and reuse a recycled header view.
    if (getItem(position) instanceof LockedHeaderItem) {
      // special item
      convertView = getItem(position).inflateView(inflater, convertView);
    } else if (getItem(position) instanceof LockedAppItem) {
      ViewHolder holder;
      LockedAppItem item = (LockedAppItem) getItem(position);
      // Tags are set only here, so getTag returns a holder only for views of the list item type.
      if (convertView == null) {
        // create a new view of my layout and inflate it in the row
        convertView = inflater.inflate(R.layout.listview_locked_pkg_item, null);

        // define the view holder
        holder = new ViewHolder();

        // store the holder with the view
        holder.icon = (ImageView) convertView.findViewById(R.id.app_image);
        holder.title = (TextView) convertView.findViewById(R.id.app_title);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Both fields are set every call so recycled rows show the current item.
      holder.icon.setImageDrawable(item.getIcon());
      holder.title.setText(item.getTitle());

    } else {
      // Any other ListRow draws itself through inflateView.
      convertView = getItem(position).inflateView(inflater, convertView);
    }

    return convertView;
  }

  @Override
  public int getViewTypeCount() {
    // Sized from the enum; adding a constant raises the view type count.
    return LockedItemType.values().length;
  }

  @Override
  public boolean isEnabled(int position) {
    // Locked headers cannot be clicked or selected.
    if (getItem(position) instanceof LockedHeaderItem) {
      return false;
    } else {
      return super.isEnabled(position);
    }
  }

}
