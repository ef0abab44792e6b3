/*
 * Drives LockAppActivity against a shadow package manager. Each installed package gets both an
 * application entry and a launcher entry. Taps go through the choice list's item click, and
 * results are read from the database and from the rebuilt lists.
 */
package com.common.srlock;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.common.srlock.list.InstalledAppItem;
import com.common.srlock.list.LockedAppItem;
import com.common.srlock.list.LockedHeaderItem;
import com.common.srlock.list.RecommendedAppItem;
import com.common.srlock.storage.LockDatabase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockAppTest extends AppTest {

    @Test
    public void theLockedListShowsWhatIsStoredHeaderFirstThenByTitle() {
        // Only zebra is installed, so apple has no label and keeps its package name as title;
        // case-blind order puts com.example.apple before Zebra.
        install("com.example.zebra", "Zebra");
        LockDatabase db = new LockDatabase(app).open();
        db.insertLockApp("com.example.zebra");
        db.insertLockApp("com.example.apple");
        db.close();

        ListView locked = start(LockAppActivity.class).findViewById(R.id.lock_app_locked_list);
        assertEquals(3, locked.getCount());
        assertTrue(locked.getItemAtPosition(0) instanceof LockedHeaderItem);
        assertEquals("com.example.apple", ((LockedAppItem) locked.getItemAtPosition(1)).getTitle());
        assertEquals("Zebra", ((LockedAppItem) locked.getItemAtPosition(2)).getTitle());
    }

    @Test
    public void choosingTwoAppsAndDroppingOneKeepsTheOther() {
        install("com.android.settings", "Settings");
        install("com.example.mail", "Mail");
        LockAppActivity screen = start(LockAppActivity.class);
        ListView choice = screen.findViewById(R.id.lock_app_installed_list);

        tap(choice, "com.android.settings");
        tap(choice, "com.example.mail");
        // The second tap on Settings unlocks it, which leaves only mail stored and the locked list
        // as the header plus Mail.
        tap(choice, "com.android.settings");

        LockDatabase db = new LockDatabase(app).open();
        assertEquals(Arrays.asList("com.example.mail"), db.listLockedApps());
        db.close();
        ListView locked = screen.findViewById(R.id.lock_app_locked_list);
        assertEquals(2, locked.getCount());
        assertEquals("Mail", ((LockedAppItem) locked.getItemAtPosition(1)).getTitle());
        // Position 0 is the recommended header, so this is the first recommended row; the test
        // relies on Settings being first in recommended_packages and its reason first in
        // recommended_reasons.
        RecommendedAppItem recommended = (RecommendedAppItem) choice.getItemAtPosition(1);
        assertEquals("com.android.settings", recommended.getDescription());
        assertEquals(app.getResources().getStringArray(R.array.recommended_reasons)[0], recommended.getSubtitle());
    }

    @Test
    public void theSettingsOpen() {
        LockAppActivity screen = start(LockAppActivity.class);
        screen.findViewById(R.id.lock_app_setting_button).performClick();
        follow(screen, SettingPreferenceActivity.class);
    }

    /** An installed app with a launcher activity. */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The application entry serves getApplicationInfo for the locked and recommended rows.
        shadowOf(app.getPackageManager()).installPackage(info);

        ResolveInfo launcher = new ResolveInfo();
        launcher.nonLocalizedLabel = label;
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        // The launcher entry is what queryIntentActivities returns for the launchable section;
        // nonLocalizedLabel makes loadLabel return the given label.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** The last row for the package: the launchable apps follow the recommended ones. */
    private Object row(ListView list, String packageName) {
        Object found = null;
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof RecommendedAppItem && packageName.equals(((RecommendedAppItem) row).getDescription())
                    || row instanceof InstalledAppItem && packageName.equals(((InstalledAppItem) row).getSubtitle())) {
                // Keeps overwriting, so a package listed in both sections resolves to its
                // launchable row.
                found = row;
            }
        }
        return found;
    }

    private void tap(ListView list, String packageName) {
        List<Object> rows = new ArrayList<>();
        // Rows are read fresh on each tap, because every tap replaces the list's adapter.
        for (int i = 0; i < list.getCount(); i++) rows.add(list.getItemAtPosition(i));
        int position = rows.indexOf(row(list, packageName));
        // The position doubles as the id, and a null view is enough because the listener only
        // reads the row at that position.
        list.performItemClick(null, position, position);
    }
}
