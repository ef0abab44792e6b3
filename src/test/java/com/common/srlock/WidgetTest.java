/*
 * Tests the home-screen widget through Robolectric's ShadowAppWidgetManager. It covers configuring
 * a widget's style in WidgetDialogActivity, cancelling that dialog, and toggling the lock with
 * taps on the widget. The widgets shadow creates widgets and gives back the view the provider last
 * set, which image and tapWidget read. tapWidget clicks the main layout and then runs the main
 * looper, so work posted by the click is done before the test checks state. Turning the lock off
 * goes through LockActivity, started from the intent the widget sends.
 */
package com.common.srlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.common.srlock.widget.SRWidgetProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends AppTest {
    /**
     * One shadow of the app's widget manager per test instance. Each test creates its widgets
     * through it.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private int image(int widgetId) {
        ImageView image = widgets.getViewFor(widgetId).findViewById(R.id.widget_image_view);
        // Gives the drawable resource the widget image was built from, so it can be compared with
        // R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private void tapWidget(int widgetId) {
        widgets.getViewFor(widgetId).findViewById(R.id.widget_main_layout).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void configuringStoresTheChosenStyleAndSetsItsImage() {
        int widgetId = widgets.createWidget(SRWidgetProvider.class, R.layout.widget);
        WidgetDialogActivity configure = start(WidgetDialogActivity.class,
                new Intent(app, WidgetDialogActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        AlertDialog dialog = dialog();
        ListView styles = (ListView) shadowOf(dialog).getView();
        // Style position 1 is picked and confirmed. This stores widget_number 1, sets the square
        // off image and finishes the configure screen.
        styles.performItemClick(null, 1, 1);
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, prefs.getInt(R.string.widget_number, 0));
        assertEquals(R.drawable.widget_off_square, image(widgetId));
        assertTrue(configure.isFinishing());
    }

    @Test
    public void backOrATouchOutsideLeavesTheDialogAndTheWidgetUnconfigured() {
        int widgetId = widgets.createWidget(SRWidgetProvider.class, R.layout.widget);
        WidgetDialogActivity configure = start(WidgetDialogActivity.class,
                new Intent(app, WidgetDialogActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // Cancelling the dialog, as back or a touch outside would, finishes the configure screen
        // with RESULT_CANCELED and stores nothing.
        dialog().cancel();
        ShadowLooper.idleMainLooper();

        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
    }

    @Test
    public void aTapTurnsTheLockOnAndTheNextAsksForThePinThatTurnsItOff() {
        store("1", "2468");
        int widgetId = widgets.createWidget(SRWidgetProvider.class, R.layout.widget);
        // A widget that was never configured shows the round off image.
        assertEquals(R.drawable.widget_off_round, image(widgetId));

        // The first tap turns the lock on directly, without asking for the PIN.
        tapWidget(widgetId);
        assertTrue(prefs.getDefaultBoolean(R.string.setting_lock_key, false));
        assertEquals(R.drawable.widget_on_round, image(widgetId));

        tapWidget(widgetId);
        // The second tap asks for the PIN instead. Its intent names the widget provider as
        // previousClass, and the right PIN then turns the lock off, restores the off image, shows
        // the stop toast and finishes the lock screen.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.sr_widget_provider), ask.getStringExtra(app.getString(R.string.previousClass)));
        LockActivity lock = start(LockActivity.class, ask);
        tapPin(lock, "2468");

        assertFalse(prefs.getDefaultBoolean(R.string.setting_lock_key, true));
        assertEquals(R.drawable.widget_off_round, image(widgetId));
        assertEquals(app.getString(R.string.setting_lock_stop), ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isFinishing());
    }
}
