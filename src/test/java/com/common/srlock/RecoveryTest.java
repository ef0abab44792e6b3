/*
 * Covers recovery of a forgotten lock. The recovery screen saves an address, a question and an
 * answer. From the lock screen's forgot button, the user can then either answer the question or
 * enter a six-digit number mailed to a local GreenMail SMTP server. registerAndLock seeds the rows
 * the recovery dialog reads. openRecovery presses a forgot button and confirms the first prompt
 * before handing back the recovery dialog. assertReset checks a successful recovery: the PIN and
 * pattern rows are emptied, locked apps are cleared, the lock type goes back to "1" and the PIN
 * setup starts.
 */
package com.common.srlock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.common.srlock.storage.LockDatabase;
import com.common.srlock.util.Encryption;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RecoveryTest extends AppTest {

    @Test
    public void savedRecoveryDataComesBackAndTheAnswerIsStoredEncrypted() {
        RetrievePasswordActivity screen = start(RetrievePasswordActivity.class);
        ((EditText) screen.findViewById(R.id.retrieve_password_email_edit)).setText("me@example.com");
        ((EditText) screen.findViewById(R.id.retrieve_password_question_edit)).setText("First pet?");
        ((EditText) screen.findViewById(R.id.retrieve_password_answer_edit)).setText("Rex");
        screen.findViewById(R.id.retrieve_password_save_button).performClick();
        // Valid fields close the screen, and the answer row "5" decrypts to the typed answer.
        // Reopening the screen fills all three fields again, with the answer shown in plain text.
        assertTrue(screen.isFinishing());
        assertEquals("Rex", Encryption.getDecryptString(stored("5")));

        RetrievePasswordActivity again = start(RetrievePasswordActivity.class);
        assertEquals("me@example.com", ((EditText) again.findViewById(R.id.retrieve_password_email_edit)).getText().toString());
        assertEquals("First pet?", ((EditText) again.findViewById(R.id.retrieve_password_question_edit)).getText().toString());
        assertEquals("Rex", ((EditText) again.findViewById(R.id.retrieve_password_answer_edit)).getText().toString());
    }

    @Test
    public void aMalformedAddressIsRefused() {
        RetrievePasswordActivity screen = start(RetrievePasswordActivity.class);
        ((EditText) screen.findViewById(R.id.retrieve_password_email_edit)).setText("me@");
        screen.findViewById(R.id.retrieve_password_save_button).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.retrieve_password_email_format_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", stored("3"));
    }

    @Test
    public void forgotWithNothingRegisteredSaysSo() {
        store("1", "2468");
        LockActivity lock = start(LockActivity.class);
        lock.findViewById(R.id.pin_forgot_password).performClick();
        // With only a PIN stored and no recovery data, confirming the forgot prompt gives the "no
        // registered" toast rather than a recovery dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.retrieve_password_no_registered), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRightAnswerResetsTheLockAndAWrongOneSaysSo() {
        registerAndLock();
        LockActivity lock = start(LockActivity.class);
        AlertDialog recovery = openRecovery(lock, R.id.pin_forgot_password);
        // With r_group_2 picked, a wrong answer ("Max" against "Rex") gives the failure toast and
        // leaves the PIN "2468" in place. That is why the dialog can be opened a second time for
        // the right answer.
        recovery.findViewById(R.id.dialog_retrieve_password_r_group_2).performClick();
        ((EditText) recovery.findViewById(R.id.dialog_retrieve_password_answer_edit)).setText("Max");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.retrieve_password_init_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("2468", Encryption.getDecryptString(stored("1")));

        recovery = openRecovery(lock, R.id.pin_forgot_password);
        recovery.findViewById(R.id.dialog_retrieve_password_r_group_2).performClick();
        ((EditText) recovery.findViewById(R.id.dialog_retrieve_password_answer_edit)).setText("Rex");
        press(DialogInterface.BUTTON_POSITIVE);
        assertReset(lock);
    }

    @Test
    public void theAuthNumberMailedToALocalServerResetsTheLock() throws Exception {
        // Port 0 lets the server take any free port, which is then read back into
        // srlock.mail.port. Authentication is disabled and SSL is turned off so the app can send
        // plain SMTP without credentials.
        GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        server.start();
        System.setProperty("srlock.mail.host", "127.0.0.1");
        System.setProperty("srlock.mail.port", String.valueOf(server.getSmtp().getPort()));
        System.setProperty("srlock.mail.ssl", "false");
        try {
            registerAndLock();
            // Lock type "2" puts the pattern screen up, so the pattern screen's forgot button is
            // the one used here.
            prefs.setDefaultString(R.string.setting_lock_type_list_key, "2");
            LockActivity lock = start(LockActivity.class);
            AlertDialog recovery = openRecovery(lock, R.id.pattern_forgot_password);
            recovery.findViewById(R.id.dialog_retrieve_password_email_button).performClick();
            // The test waits up to 10000 ms for one message. It must be addressed to the
            // registered address, and the first run of six digits in its body is taken as the
            // number.
            assertTrue(server.waitForIncomingEmail(10000, 1));
            assertEquals("me@example.com", server.getReceivedMessages()[0].getAllRecipients()[0].toString());
            Matcher number = Pattern.compile("\\d{6}").matcher(GreenMailUtil.getBody(server.getReceivedMessages()[0]));
            assertTrue(number.find());

            ((EditText) recovery.findViewById(R.id.dialog_retrieve_password_auth_edit)).setText(number.group());
            // The positive button is pressed on this recovery dialog by name, since the mail step
            // has passed in between.
            press(recovery, DialogInterface.BUTTON_POSITIVE);
            assertReset(lock);
        } finally {
            server.stop();
            System.clearProperty("srlock.mail.host");
            System.clearProperty("srlock.mail.port");
            System.clearProperty("srlock.mail.ssl");
        }
    }

    /**
     * Fills row "1" with the PIN and row "2" with the pattern through store. It adds the address
     * and question as plain text, the answer encrypted, and one locked app so that a reset can be
     * seen to empty the list.
     */
    private void registerAndLock() {
        store("1", "2468");
        store("2", "12369");
        LockDatabase db = new LockDatabase(app).open();
        db.insertPin("3", "me@example.com");
        db.insertPin("4", "First pet?");
        db.insertPin("5", Encryption.getEncryptString("Rex"));
        db.insertLockApp("com.example.mail");
        db.close();
    }

    /**
     * The first positive press confirms the forgot prompt. The dialog showing after it is the
     * recovery dialog that gets returned.
     */
    private AlertDialog openRecovery(LockActivity lock, int forgotButton) {
        lock.findViewById(forgotButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        return dialog();
    }

    /**
     * Expects the success toast, empty PIN and pattern rows, no locked apps, lock type back to
     * "1", and the PIN setup as the next screen.
     */
    private void assertReset(LockActivity lock) {
        assertEquals(app.getString(R.string.retrieve_password_init_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", stored("1"));
        assertEquals("", stored("2"));
        LockDatabase db = new LockDatabase(app).open();
        assertTrue(db.listLockedApps().isEmpty());
        db.close();
        assertEquals("1", prefs.getDefaultString(R.string.setting_lock_type_list_key, ""));
        follow(lock, SetPinActivity.class);
    }
}
