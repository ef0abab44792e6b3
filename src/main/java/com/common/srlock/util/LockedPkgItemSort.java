/*
 * Comparator for the rows of the locked list; every row that is not the header must be a
 * LockedAppItem.
 */
package com.common.srlock.util;

import com.common.srlock.list.ListRow;
import com.common.srlock.list.LockedAppItem;
import com.common.srlock.list.LockedHeaderItem;

import java.util.Comparator;

/**
 * Orders the locked list: the header first, then the apps by title.
 */
public class LockedPkgItemSort implements Comparator<ListRow> {

    @Override
    public int compare(ListRow a, ListRow b) {
        if (a instanceof LockedHeaderItem || b instanceof LockedHeaderItem) {
            // A header sorts before any app and ties with another header: a header a and an app b
            // give 0 - 1 = -1.
            return (b instanceof LockedHeaderItem ? 1 : 0) - (a instanceof LockedHeaderItem ? 1 : 0);
        }
        return ((LockedAppItem) a).getTitle().compareToIgnoreCase(((LockedAppItem) b).getTitle());
    }
}
