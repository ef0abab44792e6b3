/*
 * Configuration screen for the app widget: shows a dialog over a transparent window listing icon
 * styles, with each row pairing a label with an on and an off drawable taken from parallel
 * resource arrays. OK applies the chosen style to every SRWidgetProvider instance, picks the on or
 * off image from the stored lock flag, saves the index and returns RESULT_OK with the widget id.
 * Cancel, back or dismissal finish with the RESULT_CANCELED set up at start. The image arrays are
 * kept as fields because the OK handler reads resource ids from them and onDestroy recycles them.
 */
package com.common.srlock;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.common.srlock.list.WidgetAdapter;
import com.common.srlock.list.WidgetItem;
import com.common.srlock.storage.PreferenceStore;
import com.common.srlock.widget.SRWidgetProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetDialogActivity extends AppCompatActivity {

    int appWidgetId;
    PreferenceStore preferenceStore;
    TypedArray onImages, offImages;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("Recycle")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // With no extras the id stays 0, the int default. With extras but no id key it becomes
            // INVALID_APPWIDGET_ID.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Cancelled is set first so that every exit other than OK tells the widget host not to add
        // the widget.
        setResult(RESULT_CANCELED, intent);

        preferenceStore = new PreferenceStore(this, getString(R.string.setting_preference));

        ContextThemeWrapper wrappedContext = new ContextThemeWrapper(this, R.style.AppTheme_Dialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(wrappedContext);
        dialogBuilder.setTitle(getString(R.string.widget_dialog_title));

        String[] labels = getResources().getStringArray(R.array.widget_item_text);
        // obtainTypedArray results must be recycled, which onDestroy does; hence the Recycle lint
        // suppression.
        onImages = getResources().obtainTypedArray(R.array.widget_on_image);
        offImages = getResources().obtainTypedArray(R.array.widget_off_image);

        // Sized by the label array. Item i pairs label i with on image i and off image i, so the
        // two image arrays follow the same order.
        WidgetItem[] widgetItems = new WidgetItem[labels.length];
        for (int i = 0; i < widgetItems.length; i++) {
            widgetItems[i] = new WidgetItem();
            widgetItems[i].setOnIcon(onImages.getDrawable(i));
            widgetItems[i].setOffIcon(offImages.getDrawable(i));
            widgetItems[i].setLabel(labels[i]);
        }

        List<WidgetItem> itemList = new ArrayList<>(Arrays.asList(widgetItems));

        WidgetAdapter adapter = new WidgetAdapter(wrappedContext, 0, itemList);

        ListView listView = new ListView(wrappedContext);
        listView.setAdapter(adapter);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter keeps the chosen row so it can draw the selection and so the OK
                // handler can read the index back.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        });

        dialogBuilder.setView(listView);

        dialogBuilder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        dialogBuilder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
                RemoteViews rv = new RemoteViews(getBaseContext().getPackageName(), R.layout.widget);

                Intent clickIntent = new Intent(getString(R.string.widget_click_action));
                PendingIntent clickPendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, clickIntent, 0);
                rv.setOnClickPendingIntent(R.id.widget_main_layout, clickPendingIntent);

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // Reads the default SharedPreferences, not preferenceStore. For example, with row
                // 2 chosen and the lock flag true, the image is the on array's resource id at
                // index 2; a missing id gives 0.
                if (sharedPreferences.getBoolean(getString(R.string.setting_lock_key), false)) {
                    rv.setImageViewResource(R.id.widget_image_view, onImages.getResourceId(adapter.getSelectedPosition(), 0));
                } else {
                    rv.setImageViewResource(R.id.widget_image_view, offImages.getResourceId(adapter.getSelectedPosition(), 0));
                }

                // Every widget instance of this provider gets the same views, not only the one
                // being configured.
                int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(getBaseContext(), SRWidgetProvider.class));

                for (int widgetID : ids) {
                    appWidgetManager.updateAppWidget(widgetID, rv);
                }

                // Stores the chosen row index under widget_number in the settings store.
                preferenceStore.setInt(R.string.widget_number, adapter.getSelectedPosition());

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
            }
        });

        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        dialogBuilder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onImages.recycle();
        offImages.recycle();
    }
}
