/*
 * Drives the settings screen and the screens it opens. It covers choosing and drawing a pattern
 * lock, changing the PIN in a dialog, the device-admin entry, and picking, dimming and scaling a
 * lock-screen background. open starts one SettingPreferenceActivity lazily and keeps it in
 * settings, so every lookup and click within a test goes through the same instance. Results from
 * sub-screens are fed back to that instance with receiveResult. Each flow ends by starting
 * LockActivity or reading preferences to check what was stored.
 */
package com.common.srlock;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.srlock.util.Blowfish;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * Stays null until open first runs in a test, then is shared by open, click and the checks on
     * started activities.
     */
    private SettingPreferenceActivity settings;

    /**
     * Finds the preference by its key string in the fragment held by content_frame. The first call
     * starts the settings screen.
     */
    private Preference open(int key) {
        if (settings == null) settings = start(SettingPreferenceActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        return fragment.findPreference(app.getString(key));
    }

    private void click(int key) {
        Preference preference = open(key);
        // performClick needs the preference screen that holds the preference, so it is taken from
        // the same fragment.
        preference.performClick(((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame)).getPreferenceScreen());
    }

    @Test
    public void choosingThePatternWithoutOneRunsItsSetupAndTheNextStartShowsIt() throws Exception {
        store("1", "2468");
        ListPreference lockType = (ListPreference) open(R.string.setting_lock_type_list_key);
        // With no pattern stored, choosing "2" returns false, so the value is not applied yet.
        // Instead the pattern setup starts, and its intent is reused to start
        // ChangePatternActivity.
        assertFalse(lockType.getOnPreferenceChangeListener().onPreferenceChange(lockType, "2"));
        Intent setup = shadowOf(settings).getNextStartedActivity();
        ChangePatternActivity change = start(ChangePatternActivity.class, setup);

        // The same path is drawn twice, once to enter it and once to confirm it. The setup screen
        // then finishes with 1-2-3-6 Blowfish-encrypted in row "2".
        draw(change, "change_pattern_parts_", 1, 2, 3, 6);
        change.findViewById(R.id.change_pattern_right_button).performClick();
        draw(change, "change_pattern_parts_", 1, 2, 3, 6);
        change.findViewById(R.id.change_pattern_right_button).performClick();
        assertTrue(change.isFinishing());
        assertEquals("1236", Blowfish.decrypt(Blowfish.KEY, stored("2")));
        // Once the setup result is handed back, the lock type reads "2", the next lock screen
        // shows the grid, and the new pattern unlocks it.
        shadowOf(settings).receiveResult(setup, Activity.RESULT_OK, shadowOf(change).getResultIntent());

        assertEquals("2", prefs.getDefaultString(R.string.setting_lock_type_list_key, ""));
        LockActivity lock = start(LockActivity.class);
        assertNotNull(lock.findViewById(R.id.pattern_circle_layout));
        draw(lock, "pattern_parts_", 1, 2, 3, 6);
        follow(lock, LockAppActivity.class);
    }

    @Test
    public void aShortPatternIsRefusedAndAMismatchedConfirmationSaysSo() {
        ChangePatternActivity change = start(ChangePatternActivity.class);
        TextView message = change.findViewById(R.id.change_pattern_text_view);
        Button right = change.findViewById(R.id.change_pattern_right_button);

        // Three cells are too few: text4 shows and the right button stays disabled. A fourth cell
        // enables it.
        draw(change, "change_pattern_parts_", 1, 2, 5);
        assertEquals(app.getString(R.string.change_pattern_layout_text4), message.getText().toString());
        assertFalse(right.isEnabled());

        draw(change, "change_pattern_parts_", 1, 2, 5, 9);
        assertTrue(right.isEnabled());
        right.performClick();
        // The confirmation path differs in one cell (4 instead of 2). It shows the mismatch text,
        // disables the button again and leaves row "2" empty.
        draw(change, "change_pattern_parts_", 1, 4, 5, 9);
        assertEquals(app.getString(R.string.change_pattern_layout_text6), message.getText().toString());
        assertFalse(right.isEnabled());
        assertEquals("", stored("2"));
    }

    @Test
    public void thePinChangedInItsDialogUnlocksTheNextStartAndAnEmptyOneIsRefused() {
        store("1", "2468");
        click(R.string.setting_change_pin_key);
        // The dialog opens with the current PIN already decrypted into the field. An empty entry
        // is refused with a toast and no change.
        EditText input = dialog().findViewById(R.id.change_pin_input);
        assertEquals("2468", input.getText().toString());
        input.setText("");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.retrieve_password_toast), ShadowToast.getTextOfLatestToast());

        click(R.string.setting_change_pin_key);
        ((EditText) dialog().findViewById(R.id.change_pin_input)).setText("5791");
        press(DialogInterface.BUTTON_POSITIVE);

        // The PIN saved through the dialog must unlock the next lock screen.
        LockActivity lock = start(LockActivity.class);
        tapPin(lock, "5791");
        follow(lock, LockAppActivity.class);
    }

    @Test
    public void theLockScreenDisplayAndRecoveryDataEntriesOpenTheirScreens() {
        // Each of these two entries must start its own screen.
        click(R.string.setting_setting_lock_display_key);
        follow(settings, SettingLockScreenActivity.class);
        click(R.string.setting_retrieve_password_key);
        follow(settings, RetrievePasswordActivity.class);
    }

    @Test
    public void deviceAdminIsAskedForOnlyOnceRecoveryDataExists() {
        // With no answer in row "5", the entry only shows a dialog and starts nothing. Once row
        // "5" holds a value, the same click asks the system to add a device admin.
        click(R.string.setting_device_admin_key);
        assertEquals(app.getString(R.string.setting_device_admin_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(settings).getNextStartedActivity());

        store("5", "Rex");
        click(R.string.setting_device_admin_key);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void aCommittedBackgroundIsStoredAndShownByTheLockScreen() throws Exception {
        store("1", "2468");
        File picture = new File(app.getFilesDir(), "background.png");
        // A 40×30 PNG in app files serves as the picked image. The read permission is granted so
        // the picker result can be loaded.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingLockScreenActivity screen = start(SettingLockScreenActivity.class);

        screen.findViewById(R.id.change_button).performClick();
        // Item 2 of the change menu starts an ACTION_PICK intent, and its result is returned with
        // the file's URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        screen.findViewById(R.id.bright_button).performClick();
        ((SeekBar) dialog().findViewById(R.id.bright_dialog_seekbar)).setProgress(100);
        press(DialogInterface.BUTTON_POSITIVE);
        screen.findViewById(R.id.scale_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        screen.findViewById(R.id.commit_button).performClick();

        // For a picked image, commit stores type 3 and the URI, and keeps brightness and scale as
        // strings ("100" and "1").
        assertEquals(3, prefs.getInt(R.string.lock_background_image_type, 0));
        assertEquals(Uri.fromFile(picture).toString(), prefs.getString(R.string.wallpaper, ""));
        assertEquals("100", prefs.getString(R.string.bright_value, ""));
        assertEquals("1", prefs.getString(R.string.scale_value, ""));

        ImageView background = start(LockActivity.class).findViewById(R.id.pin_background);
        // The lock screen applies the stored values: brightness 100 becomes the drawable's alpha,
        // and scale "1" becomes CENTER_CROP.
        assertEquals(100, background.getDrawable().getAlpha());
        assertEquals(ImageView.ScaleType.CENTER_CROP, background.getScaleType());
    }

    @Test
    public void theSystemWallpaperWithNoneReadableLeavesAnEmptyPreviewAndIsStored() {
        store("1", "2468");
        SettingLockScreenActivity screen = start(SettingLockScreenActivity.class);

        screen.findViewById(R.id.change_button).performClick();
        // Item 1 selects the system wallpaper. With none readable here, the preview stays empty
        // and the screen stays open, yet commit still stores type 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(screen.isFinishing());
        assertNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());

        screen.findViewById(R.id.commit_button).performClick();
        assertEquals(2, prefs.getInt(R.string.lock_background_image_type, 0));
    }
}
