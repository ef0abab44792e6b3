/*
 * Base for the Robolectric tests. It writes and reads encrypted lock values through LockDatabase
 * and starts activities through their full setup. It follows the intents that one screen starts,
 * and drives the PIN pad, the pattern grid and alert dialogs the way a user would. Views are found
 * by resource name, so helpers can loop over numbered ids.
 */
package com.common.srlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.common.srlock.storage.LockDatabase;
import com.common.srlock.storage.PreferenceStore;
import com.common.srlock.util.Encryption;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stored lock, the lock screens' input and the screens started. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final PreferenceStore prefs = new PreferenceStore(app, app.getString(R.string.setting_preference));

    protected void store(String column, String plain) {
        LockDatabase db = new LockDatabase(app).open();
        // The plain text is encrypted before insertion; stored() returns the value as the table
        // holds it, with no decryption.
        db.insertPin(column, Encryption.getEncryptString(plain));
        db.close();
    }

    protected String stored(String column) {
        LockDatabase db = new LockDatabase(app).open();
        String value = db.selectPwText(new String[] {column});
        db.close();
        return value;
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist on return.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(app, activity));
    }

    /** Starts the screen that the given one started last, as the system would. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails the test unless the last started screen is the expected class; its intent, extras
        // included, then starts the new one.
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    /** Taps the keys that show these digits, wherever the pad puts them. */
    protected void tapPin(Activity lock, String digits) {
        for (char digit : digits.toCharArray()) {
            // The key labels are searched for each digit, so a shuffled pad works: if key 3 shows
            // 7, the digit 7 clicks pin_number_3, and a digit shown on no label is skipped.
            for (int key = 0; key < 10; key++) {
                TextView top = lock.findViewById(id("pin_number_top_" + key));
                if (top.getText().toString().equals(String.valueOf(digit))) {
                    lock.findViewById(id("pin_number_" + key)).performClick();
                    break;
                }
            }
        }
    }

    /** Draws a pattern over the cells prefix1..prefix9 with one finger, then lifts it. */
    protected void draw(Activity activity, String prefix, int... cells) {
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            android.graphics.Rect bounds = new android.graphics.Rect();
            activity.findViewById(id(prefix + cells[i])).getGlobalVisibleRect(bounds);
            x = bounds.centerX();
            y = bounds.centerY();
            // Events go to the activity's onTouchEvent at the on-screen centre of each cell, and
            // the lift repeats the last point.
            touch(activity, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    private void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    protected int id(String name) {
        // Returns 0 for an unknown name, and findViewById then gives null.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Presses a button of the dialog shown last, and lets its handler run. */
    protected void press(int which) {
        press(dialog(), which);
    }

    protected void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs what the click posted to the main looper before the test checks its effects.
        ShadowLooper.idleMainLooper();
    }

    protected AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }
}
