/*
 * Lets the user store a recovery email address, or a security question and answer, in LockDatabase
 * rows keyed by three column-name strings. onCreate must run initStore before initViews, because
 * initViews needs those keys to prefill each field through loadValue. The radio group shows either
 * the email pair or the question/answer pair, and hidden fields keep their text. The save button
 * checks any non-empty email, writes each value through saveValue's insert-or-update, stores the
 * answer encrypted, and closes the screen.
 */
package com.common.srlock;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.common.srlock.storage.LockDatabase;
import com.common.srlock.util.EmailValid;
import com.common.srlock.util.Encryption;

/**
 * Fields are filled in onCreate, keys by initStore and views by initViews, and the listener fields
 * below read them only after that.
 */
public class RetrievePasswordActivity extends AppCompatActivity {
    Button saveButton;
    EditText emailEdit,questionEdit,answerEdit;
    /**
     * Row keys for passwordStore, read from string resources in initStore; each value is stored
     * and looked up under the resource text itself.
     */
    String emailKey,questionKey,answerKey;
    TextView emailLabel,questionLabel,answerLabel;
    LockDatabase passwordStore;
    RadioGroup radioGroup;

    /**
     * load the value according to the key from data base
     * @param key
     * @return value
     */
    private String loadValue(String key){
        // Opens the store for this one lookup and closes it again, so each call stands alone.
        // Callers call length() on the result and treat an empty string as nothing stored.
        passwordStore.open();
        String data[] = {key};
        String value = passwordStore.selectPwText(data);
        passwordStore.close();
        return value;
    }

    /**
     * save the value according to the key to database
     * @param key
     * @param value
     */
    private void saveValue(String key,String value){
        passwordStore.open();
        String primaryKey[] = {key};
        // An empty row number from selectPwNo means no row exists for this key yet, so the value
        // is inserted. Otherwise that row's text is updated, so saving the same key twice does not
        // add a second row.
        String pwPrimaryKey = passwordStore.selectPwNo(primaryKey);
        if (pwPrimaryKey.length() == 0) {
            passwordStore.insertPin(key, value);
        } else {
            passwordStore.updatePinText(primaryKey, value);
        }
        passwordStore.close();
    }

    /**
     * initialize the database and data label text
     */
    private void initStore(){
        // The keys must be set here before initViews runs, since initViews passes them to
        // loadValue.
        passwordStore = new LockDatabase(this);
        emailKey = getString(R.string.db_password_col_3);
        questionKey = getString(R.string.db_password_col_4);
        answerKey = getString(R.string.db_password_col_5);
    }

    /**
     * initialize the view elements
     * */
    private void initViews(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        radioGroup = (RadioGroup)findViewById(R.id.retrieve_password_r_group);
        radioGroup.setOnCheckedChangeListener(groupCheckListener);

        emailLabel = (TextView)findViewById(R.id.retrieve_password_email_text);
        emailEdit = (EditText)findViewById(R.id.retrieve_password_email_edit);
        // Prefill with any saved email; an empty result leaves the field as the layout defines it.
        String emailTextFromDb = loadValue(emailKey);
        if (emailTextFromDb.length() > 0) {
            emailEdit.setText(emailTextFromDb);
        }

        questionLabel = (TextView)findViewById(R.id.retrieve_password_question_text);
        // The question and answer controls start hidden, so only the email pair shows until the
        // second radio option is checked.
        questionLabel.setVisibility(View.GONE);
        questionEdit = (EditText)findViewById(R.id.retrieve_password_question_edit);
        questionEdit.setVisibility(View.GONE);
        String questionTextFromDb = loadValue(questionKey);
        if (questionTextFromDb.length() > 0) {
            questionEdit.setText(questionTextFromDb);
        }

        answerLabel = (TextView)findViewById(R.id.retrieve_password_answer_text);
        answerLabel.setVisibility(View.GONE);
        answerEdit = (EditText)findViewById(R.id.retrieve_password_answer_edit);
        answerEdit.setVisibility(View.GONE);
        String answerTextFromDb = loadValue(answerKey);
        if (answerTextFromDb.length() > 0) {
            // The answer is stored encrypted by the save listener, so it is decrypted before it is
            // shown.
            answerEdit.setText(Encryption.getDecryptString(answerTextFromDb));
        }

        saveButton = (Button)findViewById(R.id.retrieve_password_save_button);
        saveButton.setOnClickListener(saveClickListener);
    }

    /**
     * save the entered email, question and answer, stopping if the email is malformed
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.retrieve_password_save_button:
                    // email stays true when the field is empty or valid. Only a non-empty,
                    // malformed address sets it false, which skips the rest of the save and keeps
                    // the screen open after the toast.
                    boolean email = true;
                    String emailText = emailEdit.getText().toString();
                    // An empty email field is not saved, so any address stored earlier is kept.
                    if (emailText.length() > 0) {
                        if (EmailValid.isValidEmail(emailText)) {
                            saveValue(emailKey, emailText);
                        } else {
                            email = false;
                            Toast.makeText(getApplicationContext(),
                                    getResources()
                                            .getString(R.string.retrieve_password_email_format_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    if (email) {
                        String questionText = questionEdit.getText().toString();
                        // The question is saved even when empty and then overwrites any earlier
                        // question, unlike the email and the answer.
                        saveValue(questionKey, questionText);

                        String answerText = answerEdit.getText().toString();
                        // An empty answer is skipped, so the stored encrypted answer stays; a
                        // non-empty one is encrypted before saving.
                        if (answerText.length() > 0) {
                            String answerTextEncryption = Encryption.getEncryptString(answerText);
                            saveValue(answerKey, answerTextEncryption);
                        }

                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * check the radio button logic
     */
    RadioGroup.OnCheckedChangeListener groupCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Each option shows one pair and hides the other. The hidden fields are not cleared,
            // so a save still writes both pairs.
            switch (checkedId){
                case R.id.retrieve_password_r_group_1:
                    emailLabel.setVisibility(View.VISIBLE);
                    emailEdit.setVisibility(View.VISIBLE);
                    questionLabel.setVisibility(View.GONE);
                    questionEdit.setVisibility(View.GONE);
                    answerLabel.setVisibility(View.GONE);
                    answerEdit.setVisibility(View.GONE);
                    break;
                case R.id.retrieve_password_r_group_2:
                    emailLabel.setVisibility(View.GONE);
                    emailEdit.setVisibility(View.GONE);
                    questionLabel.setVisibility(View.VISIBLE);
                    questionEdit.setVisibility(View.VISIBLE);
                    answerLabel.setVisibility(View.VISIBLE);
                    answerEdit.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        initStore();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen without saving anything.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
