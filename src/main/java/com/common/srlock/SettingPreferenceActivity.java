/*
 * Hosts the app's settings screen: the activity sets up a toolbar with an up button and puts a
 * PreferenceFragment, built from an XML resource, into its content frame. The fragment attaches
 * three shared listeners to its preferences and shows or hides the PIN or pattern entries to match
 * the chosen lock type. It stores a changed PIN encrypted in LockDatabase and posts relevant
 * changes as EventBus events (lock type, hidden mode, notification icon, decoded PIN) for other
 * components. Device admin activation goes through the system dialog, and the nested receiver then
 * ticks or clears the checkbox through a static reference that the fragment sets in onCreate and
 * clears in onDestroy.
 */
package com.common.srlock;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.common.srlock.event.HiddenModeEvent;
import com.common.srlock.event.LockTypeEvent;
import com.common.srlock.event.NotificationIconEvent;
import com.common.srlock.event.PinDecodeEvent;
import com.common.srlock.storage.LockDatabase;
import com.common.srlock.storage.PreferenceStore;
import com.common.srlock.util.Blowfish;
import com.common.srlock.util.Encryption;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NewApi")
public class SettingPreferenceActivity extends AppCompatActivity {

    /**
     * Must run after setContentView, because the toolbar is looked up in the inflated layout. The
     * title is hidden, and the home button acts as up navigation, which onOptionsItemSelected
     * handles.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_preference);

        setupToolbar();
        // replace, not add, so when onCreate runs again on recreation the frame ends up holding
        // one fresh fragment.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingPreferenceFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this activity directly. The call still goes on to super, whose return
                // value is passed back.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public static class SettingPreferenceFragment extends PreferenceFragment {

        /**
         * All of these are looked up in the fragment's onCreate. lockCategory is the parent from
         * which updateLockTypeVisibility adds and removes the PIN and pattern entries.
         */
        PreferenceCategory lockCategory;
        PreferenceScreen premiumUpgradePref, changePinPref, changePatternPref;
        ListPreference lockTypePref, notificationPositionPref;
        CheckBoxPreference randomPinPref, hiddenPatternPref, notificationPref, screenLockOffPref;

        /**
         * Static so the static receiver below can update the checkbox. It is null until a fragment
         * has created it and again once that fragment is destroyed.
         */
        private static CheckBoxPreference deviceAdminPref;
        /**
         * The lock type list value for the pattern lock, next to "1" for PIN in
         * updateLockTypeVisibility. listPrefChangeListener compares the new value with it, and
         * onActivityResult posts it as an int in a LockTypeEvent.
         */
        private final String patternLockValue = "2";

        private DevicePolicyManager devicePolicyManager;
        private ComponentName adminComponent;

        private PreferenceStore preferenceStore;
        private LockDatabase passwordDb;

        public SettingPreferenceFragment() {
            // Required empty public constructor
        }

        /**
         * Any non-empty stored premium value removes the upgrade entry from the lock category. An
         * empty value leaves the entry where it is.
         */
        private void updatePremiumVisibility(String value) {
            if (!value.equals("")) {
                lockCategory.removePreference(premiumUpgradePref);
            }
        }

        /**
         * "1" shows the change-PIN and random-PIN entries and hides the pattern ones, and "2" does
         * the reverse; any other number changes nothing. Integer.valueOf throws
         * NumberFormatException for a non-numeric string.
         */
        private void updateLockTypeVisibility(String value) {
            switch (Integer.valueOf(value)) {
                case 1:
                    lockCategory.removePreference(hiddenPatternPref);
                    lockCategory.removePreference(changePatternPref);
                    lockCategory.addPreference(changePinPref);
                    lockCategory.addPreference(randomPinPref);
                    break;
                case 2:
                    lockCategory.removePreference(changePinPref);
                    lockCategory.removePreference(randomPinPref);
                    lockCategory.addPreference(hiddenPatternPref);
                    lockCategory.addPreference(changePatternPref);
                    break;
            }
        }

        /**
         * The database is opened and closed around each query. A pattern counts as set when its
         * row number comes back non-empty.
         */
        private boolean isPatternSet() {
            passwordDb.open();
            String patternNo = passwordDb.selectPwNo(new String[]{getString(R.string.db_password_col_2)});
            passwordDb.close();

            return patternNo.length() > 0;
        }

        /**
         * Builds a dialog whose field is prefilled with the current PIN in plain text. OK with a
         * non-empty entry encrypts it, overwrites the stored PIN and posts the plain value. OK
         * with an empty entry only shows a toast, and Cancel does nothing.
         */
        private void showChangePinDialog() {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_change_pin,
                    (ViewGroup) getActivity().findViewById(R.id.change_pin_main));

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.setting_change_pin_title);
            builder.setView(dialogView);

            // pin decrypt
            passwordDb.open();
            // The stored PIN is Blowfish ciphertext kept under the col_1 name. It is read before
            // the buttons exist so the field can be prefilled.
            String encryptPin = passwordDb.selectPwText(new String[]{getString(R.string.db_password_col_1)});
            passwordDb.close();

            final EditText pinInput = dialogView.findViewById(R.id.change_pin_input);
            try {
                // A null or empty stored value leaves the field blank. A decryption exception is
                // only logged and also leaves the field blank.
                if (encryptPin != null && encryptPin.length() > 0) {
                    String pinText = Blowfish.decrypt(Blowfish.KEY, encryptPin);
                    pinInput.setText(pinText);
                }
            } catch (InvalidKeyException | IllegalBlockSizeException | NoSuchAlgorithmException | UnsupportedEncodingException | BadPaddingException | NoSuchPaddingException ex) {
                ex.printStackTrace();
            }

            builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (pinInput.getText().toString().length() > 0) {
                        // pin encrypt
                        String encryptedPin = null;
                        try {
                            encryptedPin = Blowfish.encrypt(Blowfish.KEY, pinInput.getText().toString());
                        } catch (InvalidKeyException | IllegalBlockSizeException | NoSuchAlgorithmException | UnsupportedEncodingException | BadPaddingException | NoSuchPaddingException ex) {
                            ex.printStackTrace();
                        }

                        passwordDb.open();
                        passwordDb.updatePinText(new String[]{getString(R.string.db_password_col_1)}, encryptedPin);
                        passwordDb.close();

                        // The event carries the typed plain PIN rather than the ciphertext, so
                        // listeners get the value without decrypting it.
                        EventBus.getDefault().post(new PinDecodeEvent(pinInput.getText().toString()));

                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.retrieve_password_toast), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Request code 2 is ChangePatternActivity, started either by the change-pattern entry
            // or by choosing the pattern type while no pattern is stored. Codes 1 and 3 have no
            // case here and go straight to super.
            switch (requestCode) {
                case 2:
                    if (resultCode == RESULT_OK) {
                        // listPrefChangeListener turned down the switch to pattern, so the switch
                        // is made here once the pattern activity reports success. setValueIndex
                        // does not call the change listener, so the visibility update and the
                        // event are done by hand.
                        lockTypePref.setValueIndex(1);
                        updateLockTypeVisibility(patternLockValue);
                        EventBus.getDefault().post(new LockTypeEvent(Integer.valueOf(patternLockValue)));
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences have to be inflated from XML before any findPreference call below
            // can find them.
            addPreferencesFromResource(R.xml.setting);

            passwordDb = new LockDatabase(getActivity().getApplicationContext());
            preferenceStore = new PreferenceStore(getActivity().getApplicationContext(), getString(R.string.setting_preference));

            // Names the nested receiver to DevicePolicyManager. Admin status checks, the
            // activation request and removeActiveAdmin all use this one component.
            adminComponent = new ComponentName(getActivity().getApplicationContext(), LockDeviceAdminReceiver.class);
            devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);

            lockCategory = (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.setting_category_key1));
            // The entry under setting_lock_key is taken off the screen right away. Its stored
            // boolean is still read below to decide whether the notification entries are enabled.
            lockCategory.removePreference(getPreferenceScreen().findPreference(getString(R.string.setting_lock_key)));

            // premium
            premiumUpgradePref = (PreferenceScreen) getPreferenceScreen().findPreference(getString(R.string.setting_premium_upgrade_key));
            premiumUpgradePref.setOnPreferenceClickListener(prefClickListener);

            // lock type preference
            lockTypePref = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.setting_lock_type_list_key));
            lockTypePref.setOnPreferenceChangeListener(listPrefChangeListener);

            // change pin preference
            changePinPref = (PreferenceScreen) getPreferenceScreen().findPreference(getString(R.string.setting_change_pin_key));
            changePinPref.setOnPreferenceClickListener(prefClickListener);

            // change pattern preference
            changePatternPref = (PreferenceScreen) getPreferenceScreen().findPreference(getString(R.string.setting_change_pattern_key));
            changePatternPref.setOnPreferenceClickListener(prefClickListener);

            // delay lock preference
            ListPreference delayLockPref = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.setting_delay_lock_list_key));
            delayLockPref.setOnPreferenceChangeListener(listPrefChangeListener);

            // random pin preference
            randomPinPref = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.setting_random_pin_key));
            randomPinPref.setOnPreferenceChangeListener(checkBoxChangeListener);

            // hidden pattern preference
            hiddenPatternPref = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.setting_hidden_pattern_key));
            hiddenPatternPref.setOnPreferenceChangeListener(checkBoxChangeListener);

            // lock screen setting
            updateLockTypeVisibility(preferenceStore.getDefaultString(R.string.setting_lock_type_list_key, ""));

            // notification preference
            notificationPref = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.setting_notification_key));
            notificationPref.setOnPreferenceChangeListener(checkBoxChangeListener);

            // On Android 8.0 (API 26) and above the notification entry is always disabled. Below
            // that it is enabled only when the stored lock flag is true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationPref.setEnabled(false);
            } else {
                if (preferenceStore.getDefaultBoolean(R.string.setting_lock_key, false)) {
                    // 잠금 화면이 설정되어 있는 경우
                    notificationPref.setEnabled(true);
                } else {
                    notificationPref.setEnabled(false);
                }
            }

            // notification position preference
            notificationPositionPref = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.setting_notification_position_key));
            notificationPositionPref.setOnPreferenceChangeListener(listPrefChangeListener);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationPositionPref.setEnabled(false);
            } else {

                // Below API 26 the position list is enabled only when both the lock flag and the
                // notification flag are true. This matches the enabling that
                // checkBoxChangeListener does when notification is toggled.
                if (preferenceStore.getDefaultBoolean(R.string.setting_lock_key, false)) {
                    // 잠금 화면이 설정되어 있는 경우
                    Log.d("SettingsPreference","onCreate: "+preferenceStore.getDefaultBoolean(R.string.setting_notification_key, false));

                    if (preferenceStore.getDefaultBoolean(R.string.setting_notification_key, false)) {
                        notificationPositionPref.setEnabled(true);
                    } else {
                        notificationPositionPref.setEnabled(false);
                    }
                } else {
                    notificationPositionPref.setEnabled(false);
                }
            }

            screenLockOffPref = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.setting_screen_lock_off_key));
            screenLockOffPref.setOnPreferenceChangeListener(checkBoxChangeListener);

            // Stored in the static field so LockDeviceAdminReceiver can reach it. Its checked
            // state comes from the system's real admin status each time the fragment is created,
            // not from the saved preference value.
            deviceAdminPref = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.setting_device_admin_key));
            if (devicePolicyManager.isAdminActive(adminComponent)) {
                deviceAdminPref.setChecked(true);
            } else {
                deviceAdminPref.setChecked(false);
            }
            deviceAdminPref.setOnPreferenceChangeListener(checkBoxChangeListener);

            // other app preference
            PreferenceScreen otherAppPref = (PreferenceScreen) getPreferenceScreen().findPreference(getString(R.string.setting_other_app_key));
            otherAppPref.setOnPreferenceClickListener(prefClickListener);
            getPreferenceScreen().findPreference(getString(R.string.setting_setting_lock_display_key)).setOnPreferenceClickListener(prefClickListener);
            getPreferenceScreen().findPreference(getString(R.string.setting_retrieve_password_key)).setOnPreferenceClickListener(prefClickListener);
        }

        @Override
        public void onStart() {
            super.onStart();

            // Read on every start, so returning from BuyPremiumActivity removes the upgrade entry
            // as soon as a non-empty premium value has been stored.
            String premiumCheck = preferenceStore.getString(R.string.premium_check_value, "");
            updatePremiumVisibility(premiumCheck);
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cleared so that a receiver callback arriving after this fragment is gone skips the
            // checkbox update.
            deviceAdminPref = null;
        }

        /**
         * Shared by the lock type, delay lock and notification position lists. Returning false
         * rejects the new value and the list keeps its old one. Delay lock matches neither branch,
         * so it is accepted with no side effect.
         */
        Preference.OnPreferenceChangeListener listPrefChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                boolean result = true;

                ListPreference listPreference = (ListPreference) preference;

                if (listPreference.getKey().equals(getResources().getString(R.string.setting_lock_type_list_key))) {
                    // For example, picking "2" with no stored pattern starts ChangePatternActivity
                    // with code 2 and returns false, and onActivityResult commits the choice
                    // later. Picking "1", or "2" when a pattern exists, updates visibility and
                    // posts the new type at once.
                    if (o.toString().equals(patternLockValue) && !isPatternSet()) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), ChangePatternActivity.class);
                        startActivityForResult(intent, 2);
                        result = false;

                    } else {
                        updateLockTypeVisibility(o.toString());
                        EventBus.getDefault().post(new LockTypeEvent(Integer.valueOf(o.toString())));
                    }
                } else if (listPreference.getKey().equals(getResources().getString(R.string.setting_notification_position_key))) {
                    // Posts an event with visible set to true and the newly chosen position
                    // string.
                    EventBus.getDefault().post(new NotificationIconEvent(true, o.toString()));
                }

                return result;
            }
        };

        /**
         * The change listener runs before the checkbox flips, so isChecked() returns the old state
         * and !isChecked() means the user is turning the option on. Returning true lets the
         * framework save the new state.
         */
        Preference.OnPreferenceChangeListener checkBoxChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;

                if (preference.getKey().equals(getResources().getString(R.string.setting_device_admin_key))) {
                    if (!checkBoxPreference.isChecked()) {
                        if (!devicePolicyManager.isAdminActive(adminComponent)) {
                            // Email is read as stored, while the answer is passed through
                            // Encryption.getDecryptString before its length is checked.
                            passwordDb.open();
                            String emailAddress = passwordDb.selectPwText(new String[]{getString(R.string.db_password_col_3)});
                            String answer = Encryption.getDecryptString(passwordDb.selectPwText(new String[]{getString(R.string.db_password_col_5)}));
                            passwordDb.close();
                            // Activation is offered only when a recovery mail address or answer
                            // is stored. When both are empty, a dialog points to
                            // RetrievePasswordActivity instead.
                            if (emailAddress.length() > 0 || answer.length() > 0) {
                                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.setting_device_admin_explanation));
                                // Request code 3 has no case in onActivityResult. The outcome
                                // arrives through the receiver's onEnabled instead.
                                startActivityForResult(intent, 3);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.setting_device_admin_dialog_title);
                                builder.setMessage(R.string.setting_device_admin_dialog_message);
                                builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.setPositiveButton(getString(R.string.setting_retrieve_password_title), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getActivity().getApplicationContext(), RetrievePasswordActivity.class);
                                        startActivity(intent);
                                    }
                                });

                                builder.show();
                            }
                        }
                        // the checkbox is updated by the device admin receiver
                        return false;
                    } else {
                        // Turning the option off: an active admin is removed and the change is
                        // accepted. When admin is not active, control reaches the final return
                        // true, so the box is cleared anyway.
                        if (devicePolicyManager.isAdminActive(adminComponent)) {
                            devicePolicyManager.removeActiveAdmin(adminComponent);
                            return true;
                        }
                    }
                } else if (preference.getKey().equals(getResources().getString(R.string.setting_random_pin_key))) {

                } else if (preference.getKey().equals(getResources().getString(R.string.setting_hidden_pattern_key))) {

                    // The old state was unchecked, so the user is enabling hidden mode and true is
                    // posted; otherwise false is posted.
                    if (!checkBoxPreference.isChecked()) {
                        EventBus.getDefault().post(new HiddenModeEvent(true));
                    } else {
                        EventBus.getDefault().post(new HiddenModeEvent(false));
                    }

                } else if (preference.getKey().equals(getResources().getString(R.string.setting_notification_key))) {

                    // Turning notification on enables the position list and posts a visible icon
                    // event. Turning it off disables the list and posts a hidden one. Both use the
                    // stored position, or "1" when none is stored.
                    if (!checkBoxPreference.isChecked()) {
                        notificationPositionPref.setEnabled(true);
                        EventBus.getDefault().post(new NotificationIconEvent(true, preferenceStore.getDefaultString(R.string.setting_notification_position_key, "1")));
                    } else {
                        notificationPositionPref.setEnabled(false);
                        EventBus.getDefault().post(new NotificationIconEvent(false, preferenceStore.getDefaultString(R.string.setting_notification_position_key, "1")));
                    }
                }

                // The random-PIN and screen-lock-off boxes reach here without side effects, so
                // their new state is simply saved.
                return true;
            }
        };

        /**
         * Picks the action by comparing the clicked key with each resource key. Request code 1 has
         * no case in onActivityResult. Returning true marks every click as handled.
         */
        Preference.OnPreferenceClickListener prefClickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (preference.getKey().equals(getString(R.string.setting_premium_upgrade_key))) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), BuyPremiumActivity.class);
                    startActivityForResult(intent, 1);

                } else if (preference.getKey().equals(getString(R.string.setting_setting_lock_display_key))) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), SettingLockScreenActivity.class);
                    startActivityForResult(intent, 1);

                } else if (preference.getKey().equals(getString(R.string.setting_change_pin_key))) {
                    showChangePinDialog();

                } else if (preference.getKey().equals(getString(R.string.setting_change_pattern_key))) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), ChangePatternActivity.class);
                    startActivityForResult(intent, 2);

                } else if (preference.getKey().equals(getString(R.string.setting_retrieve_password_key))) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), RetrievePasswordActivity.class);
                    startActivity(intent);

                } else if (preference.getKey().equals(getString(R.string.setting_other_app_key))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens a store search for the publisher name taken from resources.
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the market scheme.
                    intent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.app_publisher)));
                    startActivity(intent);

                }
                return true;
            }
        };

        /**
         * Must be a public static class so the system can create it without a fragment instance.
         * It reaches the fragment's UI only through the static deviceAdminPref, which it checks
         * for null.
         */
        public static class LockDeviceAdminReceiver extends DeviceAdminReceiver {
            void showToast(Context context, CharSequence msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPasswordChanged(Context context, Intent intent) {
            }

            @Override
            public void onEnabled(Context context, Intent intent) {
                // Called by the system once activation succeeds, including activation started from
                // the dialog that code 3 launched.
                showToast(context, context.getString(R.string.setting_device_admin_add));
                if (deviceAdminPref != null) {
                    deviceAdminPref.setChecked(true);
                }
            }

            @Override
            public CharSequence onDisableRequested(Context context, Intent intent) {
                // The system shows this text to the user when they ask to deactivate the admin.
                return "This is an optional message to warn the user about disabling.";
            }

            @Override
            public void onDisabled(Context context, Intent intent) {
                showToast(context, context.getString(R.string.setting_device_admin_remove));
                if (deviceAdminPref != null) {
                    deviceAdminPref.setChecked(false);
                }
            }

        }

    }

}
