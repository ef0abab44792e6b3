/*
 * Two-step PIN setup: the user types a PIN and then types it again to confirm. On a match the PIN
 * is encrypted, inserted into LockDatabase under a key read from a string resource, and
 * LockAppActivity is started in place of this screen. The step field (1 or 2) holds the current
 * stage. The text watcher, the keyboard Done action and the continue button all read it, and only
 * advanceStep moves it from 1 to 2. A mismatch keeps step 2 with a message, and the clear button
 * only empties the field.
 */
package com.common.srlock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.srlock.storage.LockDatabase;
import com.common.srlock.util.Encryption;

public class SetPinActivity extends AppCompatActivity{
    EditText pinEdit;
    Button clearButton,continueButton;
    TextView infoText;
    String pinKey;
    LockDatabase passwordStore;
    String firstPin,secondPin;
    /**
     * 1 while the first PIN is being entered, 2 while it is being confirmed; nothing sets it back
     * to 1.
     */
    int step = 1;

    /**
     * input editor listener
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;

            // The keyboard Done key acts like the continue button for the current step. Other
            // actions return false, so the default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                switch (step){
                    case 1:
                        advanceStep(1);
                        break;
                    case 2:
                        advanceStep(2);
                        break;
                }
                handled =  true;
            }
            return handled;
        }
    };

    /**
     * edit text watcher
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Continue is enabled only while the field holds text. At step 2 a non-empty field
            // leaves the message alone, so a mismatch notice stays while the user retypes, until
            // the field is emptied.
            if (step == 1 && s.length() == 0){
                infoText.setText(R.string.set_pin_choose_pin);
                continueButton.setEnabled(false);
            }else if (step == 1 && s.length() >= 1){
                infoText.setText(R.string.set_pin_continue_done);
                continueButton.setEnabled(true);
            }else if (step == 2 && s.length() == 0){
                infoText.setText(R.string.set_pin_confirm_pin);
                continueButton.setEnabled(false);
            }else if (step == 2 && s.length() >= 1){
                continueButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.set_pin_clear_btn:
                    resetInput();
                    break;
                case R.id.set_pin_continue_btn:
                    // Passes the current step, so the same button accepts the first PIN and then
                    // checks the confirmation.
                    advanceStep(step);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pin);
        initViews();
    }

    /**
     * initialize the view elements
     * */
    private void initViews(){
        passwordStore = new LockDatabase(this);
        pinKey = getString(R.string.db_password_col_1);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        infoText = (TextView)findViewById(R.id.set_pin_info_text);
        pinEdit = (EditText)findViewById(R.id.set_pin_edit_text);
        pinEdit.setOnEditorActionListener(editorActionListener);
        pinEdit.addTextChangedListener(textWatcher);
        clearButton = (Button)findViewById(R.id.set_pin_clear_btn);
        clearButton.setOnClickListener(clickListener);
        continueButton = (Button)findViewById(R.id.set_pin_continue_btn);
        continueButton.setOnClickListener(clickListener);
    }

    /**
     * step management
     * @param step
     */
    private void advanceStep(int step){
        // The parameter shadows the field; this.step is the stage that changes.
        switch (step){
            case 1:
                firstPin = pinEdit.getText().toString();
                // An empty field at step 1 does nothing, so the stage stays at 1.
                if (firstPin.length() >= 1) {
                    this.step = 2;
                    // Clearing fires the text watcher with step already 2, which shows the confirm
                    // message and disables continue; the lines below then set the message, the
                    // button label and the disabled state explicitly.
                    clearInput();
                    infoText.setText(R.string.set_pin_confirm_pin);
                    continueButton.setText(R.string.set_pin_done);
                    continueButton.setEnabled(false);
                }
                break;
            case 2:
                secondPin = pinEdit.getText().toString();
                if (secondPin.length() >= 0) {
                    // firstPin was set in step 1, so it is non-null here. On a match the PIN is
                    // saved before the lock screen starts, and finish removes this screen.
                    if (firstPin.equals(secondPin)) {
                        clearInput();
                        savePin(secondPin);
                        startActivity(new Intent(this, LockAppActivity.class));
                        finish();
                    } else {
                        infoText.setText(R.string.set_pin_do_not_match);
                    }
                }
                break;
        }
    }

    /**
     * save pin to the data base by key
     * @param pinNumber
     */
    private void savePin(String pinNumber){
        passwordStore.open();
        // Only the encrypted form is stored, and it is always inserted, without checking for an
        // existing row under pinKey.
        String encryptValue = Encryption.getEncryptString(pinNumber);
        passwordStore.insertPin(pinKey,encryptValue);
        passwordStore.close();
    }

    /**
     * clear the text of the pin input field
     */
    private void clearInput(){
        // Edits the field's current text buffer in place, and the cast requires that buffer to be
        // a SpannableStringBuilder. An empty field is left untouched, so no text-change callback
        // fires.
        SpannableStringBuilder ssb = (SpannableStringBuilder) pinEdit.getText();
        if (ssb.length() > 0)
            ssb.delete(0,ssb.length());
    }

    /**
     * reset the input
     */
    private void resetInput(){
        // Emptying the field triggers the watcher, which restores the prompt for the current step
        // and disables continue.
        clearInput();
    }
}
