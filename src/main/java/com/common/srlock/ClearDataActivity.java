/*
 * Clears the application's data after confirmation, and asks for authentication first when a lock
 * is configured. onCreate checks whether the lock type selected in preferences has a stored
 * password. If it does, LockActivity is started for a result and the confirmation dialog appears
 * only on RESULT_OK; otherwise the dialog is shown directly. Confirming runs the pm clear shell
 * command on the package name from resources and logs its output, while cancelling or pressing
 * back closes the screen.
 */
package com.common.srlock;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;

import com.common.srlock.storage.LockDatabase;
import com.common.srlock.storage.PreferenceStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ClearDataActivity extends AppCompatActivity {
    /**
     * The same request code starts LockActivity and identifies its result in onActivityResult.
     */
    int requestCode = 0;

    PreferenceStore settings;
    LockDatabase database;

    /**
     * 選択中のロック種別のパスワードが未設定かどうかを判定する。
     * @return ロックが未設定ならtrue
     */
    private boolean isLockMissing() {
            // The database is opened only for these two lookups; an empty string from selectPwNo
            // means no password row exists for lock type "1" or "2".
            database = new LockDatabase(this);
            database.open();
            boolean isFirstLockMissing = database.selectPwNo(new String[] {"1"}).equals("");
            boolean isSecondLockMissing = database.selectPwNo(new String[] {"2"}).equals("");
            database.close();

            settings = new PreferenceStore(this, getString(R.string.setting_preference));
            // Only types "1" and "2" map to a stored password; any other value, including the
            // empty default, counts as missing, so no authentication is asked for.
            String currentLockType = settings.getDefaultString(R.string.setting_lock_type_list_key, "");
            if (currentLockType.equals("1")) return isFirstLockMissing;
            else if (currentLockType.equals("2")) return isSecondLockMissing;
            else return true;
    }

    /**
     * アプリのデータ消去を確認するダイアログを表示する。
     */
    private void showClearDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // dialog title.
        alertDialogBuilder.setTitle(R.string.clear_data_dialog_title);
        alertDialogBuilder.setMessage(R.string.clear_data_dialog_msg);

        // positive button.
        alertDialogBuilder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // clear app data
                String cmd = "pm clear " + getString(R.string.app_package_name);
                try {
                    // Execute command
                    java.lang.Process process = Runtime.getRuntime().exec(cmd);
                    // waitFor blocks the UI thread until the command exits, and its standard
                    // output is read only afterwards.
                    process.waitFor() ;

                    // コマンドの出力をログに出す
                    BufferedReader ir = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    // Each output line is logged at error level; exceptions from exec or reading
                    // are only printed.
                    String cmdReturn;
                    while ((cmdReturn = ir.readLine()) != null) Log.e("ClearDataActivity", "cmdReturn : " + cmdReturn);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // negative button.
        alertDialogBuilder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes the whole screen, not just the dialog.
                finish();
                dialog.dismiss();
            }
        });

        // hard key
        alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // ダイアログ表示時のバックキー押下はダイアログキャンセル、画面遷移もキャンセルさせる
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back while the dialog is up closes both the dialog and the screen.
                    finish();
                    dialog.dismiss();
                }
                // Returning false leaves the key event unconsumed, so the dialog's own key
                // handling still runs.
                return false;
            }
        });

        alertDialogBuilder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with other request codes only reach super.
        if (requestCode == this.requestCode) {
            // Any result other than RESULT_OK from authentication closes the screen without
            // clearing data.
            if (resultCode == RESULT_OK) showClearDialog();
            else finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_data);

        final Toolbar clearDataToolBar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(clearDataToolBar);

        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle(R.string.clear_data_title);

        // Lockが設定されている場合は認証してから初期化処理を実行
        if (!isLockMissing()) {
            // The previousClass extra tells LockActivity which screen started it.
            Intent startAuth = new Intent(this, LockActivity.class);
            startAuth.putExtra(getString(R.string.previousClass), getString(R.string.clear_data_activity));
            startActivityForResult(startAuth, requestCode);
        } else {
            showClearDialog();
        }
    }
}
