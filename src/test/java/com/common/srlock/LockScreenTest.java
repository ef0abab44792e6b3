/*
 * Drives the lock screen under Robolectric, from the first start with no PIN to later unlocks by
 * number pad or pattern grid. On a first start the PIN setup asks for the same PIN twice and
 * stores it encrypted before the app list opens. Each later test first seeds the stored PIN, and
 * for patterns also the Blowfish-encrypted pattern row and the lock type preference, because
 * LockActivity reads these when it starts. Inherited helpers start activities, tap pad keys and
 * draw across grid cells named by a prefix and a number.
 */
package com.common.srlock;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.srlock.storage.LockDatabase;
import com.common.srlock.util.Blowfish;
import com.common.srlock.util.Encryption;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockScreenTest extends AppTest {

    @Test
    public void firstStartSetsAConfirmedPinAndOpensTheAppList() {
        LockActivity lock = start(LockActivity.class);
        // No PIN is stored yet, so the lock screen is expected to finish at once and start the PIN
        // setup instead of asking for a PIN.
        assertTrue(lock.isFinishing());
        SetPinActivity setPin = follow(lock, SetPinActivity.class);
        EditText pin = setPin.findViewById(R.id.set_pin_edit_text);
        Button next = setPin.findViewById(R.id.set_pin_continue_btn);
        TextView info = setPin.findViewById(R.id.set_pin_info_text);

        pin.setText("1234");
        next.performClick();
        assertEquals(app.getString(R.string.set_pin_confirm_pin), info.getText().toString());
        // A second entry that differs from the first ("1235" against "1234") gives the mismatch
        // message and starts no screen.
        pin.setText("1235");
        next.performClick();
        assertEquals(app.getString(R.string.set_pin_do_not_match), info.getText().toString());
        assertNull(shadowOf(setPin).getNextStartedActivity());

        pin.setText("1234");
        next.performClick();
        follow(setPin, LockAppActivity.class);
        // The stored value must differ from the typed PIN yet decrypt back to it, so the PIN is
        // not kept as plain text.
        assertNotEquals("1234", stored("1"));
        assertEquals("1234", Encryption.getDecryptString(stored("1")));
    }

    @Test
    public void pinPadClearsEightWrongDigitsAndOpensTheAppListForTheRightPin() {
        store("1", "2468");
        LockActivity lock = start(LockActivity.class);
        EditText input = lock.findViewById(R.id.pin_input_edit_text);

        // Seven digits that don't match stay in the field. The eighth clears it instead of growing
        // it to eight.
        tapPin(lock, "1357135");
        assertEquals("1357135", input.getText().toString());
        tapPin(lock, "7");
        assertEquals("", input.getText().toString());

        // The right PIN must still unlock after the field was wiped.
        tapPin(lock, "2468");
        follow(lock, LockAppActivity.class);
    }

    @Test
    public void deleteKeyRemovesOneDigitAndALongPressClearsAll() {
        store("1", "2468");
        LockActivity lock = start(LockActivity.class);
        EditText input = lock.findViewById(R.id.pin_input_edit_text);
        tapPin(lock, "135");
        // A click drops only the last digit ("135" becomes "13"), while a long press empties the
        // field.
        lock.findViewById(R.id.pin_delete_btn).performClick();
        assertEquals("13", input.getText().toString());
        lock.findViewById(R.id.pin_delete_btn).performLongClick();
        assertEquals("", input.getText().toString());
    }

    @Test
    public void randomPinShufflesTheKeysAndStillTakesThePin() {
        store("1", "2468");
        prefs.setDefaultBoolean(R.string.setting_random_pin_key, true);
        Set<String> orders = new HashSet<>();
        // Each of three fresh starts reads the ten key labels in slot order into one string. The
        // set must end up holding at least two different orders.
        for (int run = 0; run < 3; run++) {
            LockActivity lock = start(LockActivity.class);
            StringBuilder order = new StringBuilder();
            for (int key = 0; key < 10; key++) {
                order.append(((TextView) lock.findViewById(id("pin_number_top_" + key))).getText());
            }
            orders.add(order.toString());
            // The right PIN has to unlock whatever order the keys came in.
            tapPin(lock, "2468");
            follow(lock, LockAppActivity.class);
        }
        assertTrue(orders.size() > 1);
    }

    @Test
    public void patternLockOpensTheAppListForTheRightPatternAndTurnsRedForAWrongOne() throws Exception {
        store("1", "2468");
        // Row "2" gets the pattern 1-2-3-6-9 encrypted with the Blowfish key, and lock type "2"
        // makes the lock screen show the grid.
        new LockDatabase(app).open().insertPin("2", Blowfish.encrypt(Blowfish.KEY, "12369"));
        prefs.setDefaultString(R.string.setting_lock_type_list_key, "2");
        LockActivity lock = start(LockActivity.class);

        // A four-cell path that doesn't match starts nothing, and the first cell shows the failure
        // drawable.
        draw(lock, "pattern_parts_", 1, 2, 3, 4);
        assertNull(shadowOf(lock).getNextStartedActivity());
        ImageView first = lock.findViewById(R.id.pattern_parts_1);
        assertEquals(R.drawable.d_pattern_ng, shadowOf(first.getDrawable()).getCreatedFromResId());

        // 1 to 3 passes over 2, which is taken in
        draw(lock, "pattern_parts_", 1, 3, 6, 9);
        // Drawing 1, 3, 6, 9 therefore counts as 1, 2, 3, 6, 9, which is the stored pattern, so
        // the app list opens.
        follow(lock, LockAppActivity.class);
    }

    @Test
    public void hiddenPatternLeavesTheCellsAsTheyAre() throws Exception {
        // This uses the same wrong path as the test above, but with hidden pattern on. The first
        // cell keeps its default white drawable instead of the failure one, and the lock screen
        // stays open.
        store("1", "2468");
        new LockDatabase(app).open().insertPin("2", Blowfish.encrypt(Blowfish.KEY, "12369"));
        prefs.setDefaultString(R.string.setting_lock_type_list_key, "2");
        prefs.setDefaultBoolean(R.string.setting_hidden_pattern_key, true);
        LockActivity lock = start(LockActivity.class);
        draw(lock, "pattern_parts_", 1, 2, 3, 4);
        ImageView first = lock.findViewById(R.id.pattern_parts_1);
        assertEquals(R.drawable.d_pattern_default_white, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertFalse(lock.isFinishing());
    }
}
