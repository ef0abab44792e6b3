/*
 * Reads the lock flag and the widget style from the shared preferences each time a widget is
 * drawn, so every widget of this provider shows the same state. Clicks come back as broadcasts
 * carrying the widget click action. onReceive then either opens LockActivity or switches the lock
 * on, posts the new state and redraws every instance itself.
 */
package com.common.srlock.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.widget.RemoteViews;

import com.common.srlock.LockActivity;
import com.common.srlock.R;
import com.common.srlock.event.LockStateEvent;
import com.common.srlock.storage.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

/**
 * Home-screen widget: its image shows whether the lock is on, in the style chosen in
 * WidgetDialogActivity. A tap turns the lock on; when it is on, the tap asks for the PIN or pattern
 * in LockActivity, which turns it off.
 */
public class SRWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        PreferenceStore prefs = new PreferenceStore(context, context.getString(R.string.setting_preference));
        boolean lockOn = prefs.getDefaultBoolean(R.string.setting_lock_key, false);
        // An index into both the on and the off image arrays, so the two arrays must list the
        // styles in the same order.
        int widgetNumber = prefs.getInt(R.string.widget_number, 0);
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, buildViews(context, appWidgetId, lockOn, widgetNumber));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lets the base class dispatch the standard widget broadcasts, such as updates, before the
        // custom action is checked.
        super.onReceive(context, intent);
        if (!context.getString(R.string.widget_click_action).equals(intent.getAction())) return;

        PreferenceStore prefs = new PreferenceStore(context, context.getString(R.string.setting_preference));
        if (prefs.getDefaultBoolean(R.string.setting_lock_key, false)) {
            Intent lockIntent = new Intent(context, LockActivity.class);
            // Tells LockActivity that the widget opened it; a receiver context has no task, hence
            // the new-task flag.
            lockIntent.putExtra(context.getString(R.string.previousClass), context.getString(R.string.sr_widget_provider));
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lockIntent);
        } else {
            prefs.setDefaultBoolean(R.string.setting_lock_key, true);
            // Listeners registered on the default bus learn of the change, and then every placed
            // widget is redrawn with the on image.
            EventBus.getDefault().post(new LockStateEvent(true));
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, SRWidgetProvider.class)));
        }
    }

    private RemoteViews buildViews(Context context, int appWidgetId, boolean lockOn, int widgetNumber) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

        Intent intent = new Intent(context, SRWidgetProvider.class);
        intent.setAction(context.getString(R.string.widget_click_action));
        // Using the widget id as the request code keeps one pending intent per widget rather than
        // one shared by all.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_main_layout, pendingIntent);

        TypedArray images = context.getResources().obtainTypedArray(lockOn ? R.array.widget_on_image : R.array.widget_off_image);
        views.setImageViewResource(R.id.widget_image_view, images.getResourceId(widgetNumber, 0));
        images.recycle();
        return views;
    }
}
