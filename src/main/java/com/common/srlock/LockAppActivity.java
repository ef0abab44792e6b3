/*
 * Builds two lists from the lock database and the package manager. The first shows the locked
 * packages with their labels and icons. The second shows the installed recommended packages, then
 * each launcher activity, and each row is checked when its package is stored as locked. A tap on a
 * choice row inserts or deletes that package in the database and rebuilds both lists through
 * showLists, which onResume also calls. The database is opened and closed around each access
 * rather than held open.
 */
package com.common.srlock;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.srlock.list.HeaderItem;
import com.common.srlock.list.InstalledAppAdapter;
import com.common.srlock.list.InstalledAppItem;
import com.common.srlock.list.ListRow;
import com.common.srlock.list.LockedAppAdapter;
import com.common.srlock.list.LockedAppItem;
import com.common.srlock.list.LockedHeaderItem;
import com.common.srlock.list.RecommendedAppItem;
import com.common.srlock.storage.LockDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps to lock: the locked ones above, the choice of recommended and launchable apps below. A
 * tap on a choice locks or unlocks that app. The database keeps the package names.
 */
public class LockAppActivity extends AppCompatActivity {
    LockDatabase database;
    PackageManager packageManager;
    /**
     * Only installedList gets the item click listener; the locked list only displays rows.
     */
    ListView lockedList, installedList;

    /**
     * flip the lock of the tapped app and show the lists again
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row comes from the adapter that showLists built last, so its checked flag is the
            // lock state at that moment.
            ListRow row = (ListRow) parent.getItemAtPosition(position);
            String packageName;
            boolean locked;
            // The package name sits in a different field per row type, matching how showLists
            // fills them: the description for recommended rows and the subtitle for launchable
            // ones.
            if (row instanceof RecommendedAppItem) {
                packageName = ((RecommendedAppItem) row).getDescription();
                locked = ((RecommendedAppItem) row).isChecked();
            } else {
                packageName = ((InstalledAppItem) row).getSubtitle();
                locked = ((InstalledAppItem) row).isChecked();
            }
            database.open();
            // A checked row is unlocked and an unchecked one is locked; for example, tapping a
            // checked Settings row deletes its package.
            if (locked) {
                database.deleteLockApp(packageName);
            } else {
                database.insertLockApp(packageName);
            }
            database.close();
            // Replaces both adapters, so a package shown in both sections gets the same new
            // checked state in each.
            showLists();
        }
    };

    View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(LockAppActivity.this, SettingPreferenceActivity.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_app);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.lock_app_title);

        database = new LockDatabase(this);
        packageManager = getPackageManager();
        lockedList = (ListView) findViewById(R.id.lock_app_locked_list);
        installedList = (ListView) findViewById(R.id.lock_app_installed_list);
        installedList.setOnItemClickListener(itemClickListener);
        findViewById(R.id.lock_app_setting_button).setOnClickListener(settingClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLists();
    }

    private void showLists() {
        database.open();
        List<String> lockedApps = database.listLockedApps();
        database.close();

        List<ListRow> lockedRows = new ArrayList<>();
        lockedRows.add(new LockedHeaderItem(getString(R.string.lock_app_locked_header)));
        for (String packageName : lockedApps) {
            LockedAppItem item = new LockedAppItem();
            // The package name serves as the title until a label is found, so an uninstalled
            // package stays listed under its name with the default icon.
            item.setTitle(packageName);
            item.setSubtitle(packageName);
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                item.setTitle(packageManager.getApplicationLabel(info).toString());
                item.setIcon(packageManager.getApplicationIcon(info));
            } catch (PackageManager.NameNotFoundException e) {
                item.setIcon(packageManager.getDefaultActivityIcon());
            }
            lockedRows.add(item);
        }
        lockedList.setAdapter(new LockedAppAdapter(this, 0, lockedRows));

        List<ListRow> choiceRows = new ArrayList<>();
        choiceRows.add(new HeaderItem(getString(R.string.lock_app_recommended_header)));
        // The two arrays are paired by index, so reasons needs at least as many entries as
        // recommended.
        String[] recommended = getResources().getStringArray(R.array.recommended_packages);
        String[] reasons = getResources().getStringArray(R.array.recommended_reasons);
        for (int i = 0; i < recommended.length; i++) {
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(recommended[i], 0);
                RecommendedAppItem item = new RecommendedAppItem();
                item.setTitle(packageManager.getApplicationLabel(info).toString());
                item.setIcon(packageManager.getApplicationIcon(info));
                item.setSubtitle(reasons[i]);
                item.setDescription(recommended[i]);
                // The checked state comes from the list read at the top of this method, not from a
                // new database query.
                item.setChecked(lockedApps.contains(recommended[i]));
                choiceRows.add(item);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: not offered
            }
        }

        choiceRows.add(new HeaderItem(getString(R.string.lock_app_installed_header)));
        // Each launcher activity matches, so a package with two launcher activities gives two
        // rows.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo app : packageManager.queryIntentActivities(launcher, 0)) {
            InstalledAppItem item = new InstalledAppItem();
            item.setTitle(app.loadLabel(packageManager).toString());
            item.setIcon(app.loadIcon(packageManager));
            item.setSubtitle(app.activityInfo.packageName);
            item.setChecked(lockedApps.contains(app.activityInfo.packageName));
            choiceRows.add(item);
        }
        installedList.setAdapter(new InstalledAppAdapter(this, 0, choiceRows));
    }
}
