package com.common.srlock.list;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Common interface for all views in a list
 * 
 */
public interface ListRow {
  /**
   * Must be below the adapter's getViewTypeCount.
   */
  int getViewType();

  /**
   * May return the given convertView, which may be null.
   */
  View inflateView(LayoutInflater inflater, View convertView);
}
