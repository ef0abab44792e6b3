package com.common.srlock.display;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class BackgroundImageHelper {

    /**
     * Shows the background with the brightness as alpha (0-255). Scale mode 0 fits the phone
     * (the system wallpaper, type 2, unscaled), 1 zooms to the centre, 2 fits the image.
     */
    public static void apply(ImageView view, Drawable drawable, int brightness, int scaleMode, int backgroundType) {
        view.setImageDrawable(drawable);
        if (drawable != null) drawable.setAlpha(brightness);
        switch (scaleMode) {
            case 0:
                view.setScaleType(backgroundType == 2 ? ImageView.ScaleType.CENTER : ImageView.ScaleType.FIT_XY);
                break;
            case 1:
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case 2:
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }
    }
}
