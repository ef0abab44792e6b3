/*
 * Settings screen for the lock-screen background: no image, the system wallpaper, or a gallery
 * image, with a brightness applied as drawable alpha and a scale mode, all previewed in one
 * ImageView. onCreate loads the saved type, brightness and scale from PreferenceStore and draws
 * the matching preview. The dialogs change only the in-memory fields and the preview. The commit
 * button then saves everything, posts a BackgroundEvent with the type and closes the screen. A
 * gallery pick goes through the storage permission check, pickImage and onActivityResult, which
 * decodes it at the size that onWindowFocusChanged records.
 */
package com.common.srlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.srlock.display.BackgroundImageHelper;
import com.common.srlock.event.BackgroundEvent;
import com.common.srlock.storage.PreferenceStore;
import com.common.srlock.util.AppDataBackground;

import org.greenrobot.eventbus.EventBus;

/**
 * The permission callback receives the result of the storage request made with request code 1.
 */
public class SettingLockScreenActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    ImageView backgroundView;
    SeekBar brightSeekBar;
    AlertDialog.Builder permissionDialog;
    PreferenceStore prefs;
    /**
     * 1 means do not use background, 2 means from system wallpaper 3 means from select image
     */
    private int backgroundType;
    /**
     * SeekBar progress chosen in the brightness dialog, used as the preview drawable's alpha
     * (Drawable.setAlpha takes 0 to 255) and saved as a string.
     */
    private int brightness;
    /**
     * Index of the chosen row in the scale dialog: 0 fit phone, 1 center zoom, 2 fit image. It
     * also preselects that dialog's row.
     */
    private int scaleMode;
    /**
     * Target size for decoding gallery images: the display size from onCreate at first, then the
     * preview view's size each time window focus changes.
     */
    private int screenWidth=0,screenHeight=0;
    /**
     * Content URI string of the last gallery image decoded in this session. It stays null until a
     * pick succeeds, and commit writes it only when it is set.
     */
    private String wallpaperPath;
    private TextView brightValueText;

    /**
     * the interface listener to all button click
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.change_button:
                    CharSequence items[] = {
                            getString(R.string.background_dialog_none),
                            getString(R.string.background_dialog_wallpaper),
                            getString(R.string.background_dialog_gallery)
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingLockScreenActivity.this);
                    builder.setTitle(R.string.background_dialog_title);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case 0:
                                    // Choosing none clears the preview but keeps brightness and
                                    // scale mode, which are still saved at commit.
                                    backgroundView.setImageBitmap(null);
                                    backgroundType = 1;
                                    break;
                                case 1: {
                                    //default wallpaper
                                    Drawable drawable = getWallpaper();
                                    // The wallpaper preview uses the brightness and scale of
                                    // this session, which commit saves.
                                    BackgroundImageHelper.apply(backgroundView,
                                            drawable, brightness, scaleMode, 2);
                                    backgroundType = 2;
                                    break;
                                }
                                case 2:
                                    // Without storage read permission, the request's result goes
                                    // to onRequestPermissionsResult, which opens the picker only
                                    // if access is granted. With the permission, the picker opens
                                    // at once.
                                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                            android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(SettingLockScreenActivity.this,
                                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                                1);
                                    }else {
                                        pickImage();
                                    }
                                    break;
                            }
                        }
                    }).setPositiveButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
                    break;
                case R.id.bright_button:
                    LayoutInflater inflater = (LayoutInflater)
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The layout is inflated again on each click, so the label and seek bar start
                    // from the current brightness.
                    View brightDialogView = inflater.inflate(R.layout.dialog_bright,
                            (ViewGroup)findViewById(R.id.bright_dialog_linearlayout));
                    brightValueText = (TextView)brightDialogView.
                            findViewById(R.id.bright_dialog_text);
                    brightValueText.setText(String.valueOf(brightness));

                    brightSeekBar = (SeekBar)brightDialogView
                            .findViewById(R.id.bright_dialog_seekbar);
                    brightSeekBar.setProgress(brightness);
                    brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Only the label follows the slider. brightness itself changes when OK
                            // is pressed, by reading the number back from this label.
                            brightValueText.setText(String.valueOf(progress));
                        }
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    AlertDialog.Builder brightDialog = new AlertDialog.Builder(SettingLockScreenActivity.this);
                    brightDialog.setTitle(R.string.bright_dialog_title);
                    brightDialog.setView(brightDialogView);
                    brightDialog.setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    brightDialog.setPositiveButton(
                            getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pressing OK without moving the slider keeps the old value,
                                    // since the label still shows it. The alpha goes to whatever
                                    // drawable the preview holds, and nothing is applied when the
                                    // preview is empty.
                                    brightness = Integer.valueOf(brightValueText.getText().toString());
                                    if (backgroundView.getDrawable() != null) {
                                        backgroundView.getDrawable().setAlpha(brightness);
                                    }
                                }
                            });
                    AlertDialog bright = brightDialog.create();
                    bright.show();
                    break;
                case R.id.scale_button:
                    CharSequence scaleItems[] = {
                            getString(R.string.scale_dialog_fit_phone),
                            getString(R.string.scale_dialog_center_zoom),
                            getString(R.string.scale_dialog_fit_image)
                    };
                    AlertDialog.Builder scaleDialog = new AlertDialog.Builder(SettingLockScreenActivity.this);
                    scaleDialog.setTitle(R.string.scale_dialog_title);
                    // Each choice is applied to the preview at once and closes the dialog, while
                    // scaleMode waits for commit to be saved.
                    scaleDialog.setSingleChoiceItems(scaleItems, scaleMode, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case 0:
                                    scaleMode = 0;
                                    // For the wallpaper type, mode 0 centers the image unscaled;
                                    // for the other types it stretches to fill the view.
                                    if (backgroundType == 2)
                                        backgroundView.setScaleType(ImageView.ScaleType.CENTER);
                                    else
                                        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    dialog.cancel();
                                    break;
                                case 1:
                                    scaleMode = 1;
                                    backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    dialog.cancel();
                                    break;
                                case 2:
                                    scaleMode = 2;
                                    backgroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    dialog.cancel();
                            }
                        }
                    });
                    scaleDialog.setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    scaleDialog.show();
                    break;
                case R.id.commit_button:
                    // Types 1 and 2 store only the type. For type 3, when nothing new was decoded
                    // this session, the previously saved image path is left as it was.
                    switch (backgroundType){
                        case 1:
                            prefs.setInt(R.string.lock_background_image_type, 1);
                            break;
                        case 2:
                            prefs.setInt(R.string.lock_background_image_type, 2);
                            break;
                        case 3:
                            if (wallpaperPath != null)
                                prefs.setString(R.string.wallpaper,wallpaperPath);
                            prefs.setInt(R.string.lock_background_image_type, 3);
                            break;
                    }
                    // Brightness and scale are saved for every type, as strings, because onCreate
                    // reads them back with getString and parses them.
                    prefs.setString(R.string.bright_value,String.valueOf(brightness));
                    prefs.setString(R.string.scale_value,String.valueOf(scaleMode));

                    // Subscribers get the new type on the default EventBus, and finish then closes
                    // the screen.
                    EventBus.getDefault().post(new BackgroundEvent(backgroundType));
                    finish();
                    break;
            }
        }
    };

    private void buildPermissionDialog(){
        // Shown after a denial when the system will not show a permission rationale. OK opens this
        // app's details page in system settings, where the permission can be granted by hand.
        permissionDialog = new AlertDialog.Builder(this);
        permissionDialog.setTitle(R.string.notifications);
        permissionDialog.setMessage(R.string.require_permission_dialog_msg);
        permissionDialog.setPositiveButton(R.string.require_permission_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package",getPackageName(),null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        permissionDialog.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * recycle bitmap
     * @param b
     */
    private void recycleBitmap(Bitmap b) {
        if (b != null) {
            b.recycle();
        }
    }

    /**
     * this can release bitmaps which are get from drawable
     * @param d
     */
    private void recycleDrawable(Drawable d) {
        if (d != null) {
            // Any non-null drawable passed here is cast to BitmapDrawable, and its bitmap is
            // recycled, so that bitmap must not be drawn again.
            BitmapDrawable bd = (BitmapDrawable) d;
            recycleBitmap(bd.getBitmap());
        }
    }

    /**
     * this can release image view
     * @param i
     */
    private void releaseImage(ImageView i) {
        if (i != null) {
            Drawable d = i.getDrawable();
            if (d != null) {
                // The drawable is detached from the view before its bitmap is recycled, so the
                // view never draws a recycled bitmap.
                i.setImageDrawable(null);
                recycleDrawable(d);
            }
        }
    }

    /**
     * choose image/* type to continue
     */
    private void pickImage(){
        Intent intent = new Intent();
        intent.setType("image/*");
        // The picker's result reaches onActivityResult with request code 0.
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            // Request code 0 matches pickImage. Any exception from decoding is printed, and the
            // previous preview and type stay.
            if (requestCode == 0 && resultCode == RESULT_OK &&
                    data.getDataString()!=null){
                // The path is kept only once its image is decoded, so commit never saves a
                // skipped or unreadable URI.
                String pickedPath = data.getDataString();
                // URIs containing this content-provider name are ignored, leaving the preview, the
                // path and the type unchanged.
                if (!pickedPath.
                        contains("com.google.android.apps.photos.contentprovider")){
                    Bitmap bitmap = AppDataBackground.decodeSampledBitmapFromFile(
                            this, pickedPath, screenWidth, screenHeight);
                    // An image that can't be decoded leaves the preview, path and type as they were.
                    if (bitmap == null) return;
                    wallpaperPath = pickedPath;
                    backgroundView.setImageBitmap(bitmap);
                    // The new image gets the current brightness and the scale type for scaleMode.
                    // Here mode 0 stretches with FIT_XY, as onCreate does for type 3.
                    backgroundView.getDrawable().setAlpha(brightness);
                    switch (scaleMode){
                        case 0:
                            backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
                            break;
                        case 1:
                            backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            break;
                        case 2:
                            backgroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            break;
                    }
                    // Type 3 is set only after a successful decode, so a cancelled, skipped or
                    // failed pick keeps the earlier type.
                    backgroundType = 3;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_lock_screen);

        prefs = new PreferenceStore(this,
                getString(R.string.setting_preference));
        backgroundView = (ImageView)findViewById(R.id.background_image);
        // Defaults when nothing is saved: brightness 150, scale mode 0 and type 2 (system
        // wallpaper).
        brightness = Integer.valueOf(prefs.getString(R.string.bright_value,"150"));
        scaleMode = Integer.valueOf(prefs.getString(R.string.scale_value,"0"));
        backgroundType = prefs.getInt(R.string.lock_background_image_type,2);
        // The display size is the first decode target; onWindowFocusChanged replaces it with the
        // preview view's size.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Type 1, or any value other than 2 and 3, leaves the preview empty with the layout's
        // scale type.
        switch (backgroundType){
            case 2: {
                Drawable drawable = getWallpaper();
                if (drawable != null) {
                    BackgroundImageHelper.apply(backgroundView,
                            drawable, brightness, scaleMode, backgroundType);
                }
                break;
            }
            case 3:
                String imagePath = prefs.getString(
                        R.string.wallpaper, "");
                // An empty saved path means no gallery image was ever committed, so only the scale
                // type is applied below.
                if(!imagePath.equals("")) {
                    Bitmap bitmap = AppDataBackground.decodeSampledBitmapFromFile(
                            this,imagePath, screenWidth, screenHeight);
                    if (bitmap!=null) {
                        backgroundView.setImageBitmap(bitmap);
                        backgroundView.getDrawable().setAlpha(brightness);
                    }else
                        Log.e("SettingLockScreen", "onCreate: bitmap null");
                }
                // Same mapping from scale mode to scale type as in onActivityResult.
                switch (scaleMode){
                    case 0:
                        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case 1:
                        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                    case 2:
                        backgroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        break;
                }
                break;
        }
        Button change = (Button)findViewById(R.id.change_button);
        change.setOnClickListener(clickListener);
        Button bright = (Button)findViewById(R.id.bright_button);
        bright.setOnClickListener(clickListener);
        Button scale = (Button)findViewById(R.id.scale_button);
        scale.setOnClickListener(clickListener);
        Button commit = (Button)findViewById(R.id.commit_button);
        commit.setOnClickListener(clickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The preview image is detached when the screen is destroyed.
        backgroundView.setImageDrawable(null);
        releaseImage(backgroundView);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without committing, so every unsaved choice is dropped. Other keys return
        // false and are not passed on to the superclass.
        boolean handled = true;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 1:
                // A grant opens the picker. On a denial, the settings dialog appears only when the
                // system reports that no rationale should be shown; otherwise nothing is shown and
                // the user can pick the gallery option again.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    pickImage();
                }else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE)){
                        buildPermissionDialog();
                        permissionDialog.show();
                    }
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs whenever focus is gained or lost. The preview view's current size is saved to
        // preferences and read back into the decode target, and it is 0 while the view has not yet
        // been laid out.
        prefs.setInt(R.string.wllpaper_width,backgroundView.getWidth());
        prefs.setInt(R.string.wllpaper_height,backgroundView.getHeight());
        screenWidth = prefs.getInt(R.string.wllpaper_width,0);
        screenHeight = prefs.getInt(R.string.wllpaper_height,0);
    }
}
