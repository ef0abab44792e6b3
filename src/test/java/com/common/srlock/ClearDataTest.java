/*
 * Checks that clearing data first asks for the stored PIN when one exists and shows its
 * confirmation only after the right PIN. With no PIN, the confirmation comes at once. Success is
 * read from ClearDataActivity's log line, not from the data itself.
 */
package com.common.srlock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClearDataTest extends AppTest {

    private boolean cleared() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ClearDataActivity")) {
            if (item.msg.equals("cmdReturn : Success")) return true;
        }
        return false;
    }

    @Test
    public void withAPinTheLockComesFirstAndOnlyTheRightPinLeadsToTheClear() {
        store("1", "2468");
        start(LockActivity.class);
        ClearDataActivity clear = start(ClearDataActivity.class);
        Intent auth = shadowOf(clear).getNextStartedActivity();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        LockActivity lock = start(LockActivity.class, auth);
        tapPin(lock, "13571357");
        assertFalse(lock.isFinishing());
        tapPin(lock, "2468");
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(lock.isFinishing());

        // The lock's result is handed to the clearing screen by hand, since the two activities
        // were built separately.
        shadowOf(clear).receiveResult(auth, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.clear_data_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(cleared());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(cleared());
    }

    @Test
    public void withoutALockTheConfirmationComesAtOnceAndCancelClosesIt() {
        ClearDataActivity clear = start(ClearDataActivity.class);
        // No PIN is stored in this test, so no lock screen is started and the confirmation is the
        // latest dialog.
        assertNull(shadowOf(clear).getNextStartedActivity());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(clear.isFinishing());
        assertFalse(cleared());
    }
}
