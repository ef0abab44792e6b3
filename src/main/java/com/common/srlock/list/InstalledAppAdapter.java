package com.common.srlock.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.srlock.R;

import java.util.List;

/**
 * adapter could handle Header Item as well as List Item or Recommend Item
 * 
 */
public class InstalledAppAdapter extends ArrayAdapter<ListRow> {
  /**
   * Caches the row's child views so a recycled row skips the findViewById lookups; subtitle is set
   * only for recommended rows.
   */
  static class ViewHolder {
    ImageView icon;
    TextView title;
    TextView subtitle;
    CheckBox checkBox;
  }

  /**
   * Ordinals are used as view type ids, so the constants must stay in order from zero, and
   * getViewTypeCount depends on how many there are.
   */
  public enum ItemType {
    /** This item shows images, texts and a checkbox **/
    LIST_ITEM,
    /** This item is a header and just shows the text **/
    HEADER_ITEM,
    /** This item shows images, texts and a checkbox **/
    RECOMMAND_LIST_ITEM
  };

  private LayoutInflater inflater;

  /**
   * Items appear in the list order given; this adapter does not sort them.
   */
  public InstalledAppAdapter(Context context, int resource, List<ListRow> items) {
    super(context, resource, items);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getItemViewType(int position) {
    // Each row reports its own type, so the list only hands back a recycled view inflated for the
    // same type.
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
    // Header rows build and fill their own view and may reuse the recycled header view.
    if (getItem(position) instanceof HeaderItem) {
      // special item
      convertView = getItem(position).inflateView(inflater, convertView);
    } else if (getItem(position) instanceof InstalledAppItem) {
      ViewHolder holder;
      InstalledAppItem item = (InstalledAppItem) getItem(position);
      // A recycled view has a holder tag only if it was built by this branch; that holds because
      // view types keep layouts apart.
      if (convertView == null) {
        // create a new view of my layout and inflate it in the row
        convertView = inflater.inflate(R.layout.listview_install_pkg_item, null);

        // define the view holder
        holder = new ViewHolder();

        // store the holder with the view
        holder.icon = (ImageView) convertView.findViewById(R.id.app_image);
        holder.title = (TextView) convertView.findViewById(R.id.app_text);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Every field is set on each call, so a recycled row never shows a previous item's icon,
      // title or checked state.
      holder.icon.setImageDrawable(item.getIcon());
      holder.title.setText(item.getTitle());
      holder.checkBox.setChecked(item.isChecked());

    } else if (getItem(position) instanceof RecommendedAppItem) {
      ViewHolder holder;
      RecommendedAppItem item = (RecommendedAppItem) getItem(position);
      if (convertView == null) {
        // create a new view of my layout and inflate it in the row
        convertView = inflater.inflate(R.layout.listview_recommand_pkg_item, null);

        // define the view holder
        holder = new ViewHolder();

        // store the holder with the view
        holder.icon = (ImageView) convertView.findViewById(R.id.app_image);
        holder.title = (TextView) convertView.findViewById(R.id.app_text);
        // Only the recommended layout sets subtitle, so this branch is the only one that may write
        // to it.
        holder.subtitle = (TextView) convertView.findViewById(R.id.app_subtext);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      holder.icon.setImageDrawable(item.getIcon());
      holder.title.setText(item.getTitle());
      holder.subtitle.setText(item.getSubtitle());
      holder.checkBox.setChecked(item.isChecked());

    } else {
      // Any other ListRow supplies its own view through inflateView.
      convertView = getItem(position).inflateView(inflater, convertView);
    }

    return convertView;
  }

  @Override
  public int getViewTypeCount() {
    // Must be at least as large as the largest ordinal returned by getItemViewType, or the list
    // can fail on a type out of range.
    return ItemType.values().length;
  }

  @Override
  public boolean isEnabled(int position) {
    // Headers cannot be clicked or selected.
    if (getItem(position) instanceof HeaderItem) {
      return false;
    } else {
      return super.isEnabled(position);
    }
  }

}
