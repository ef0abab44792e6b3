package com.common.srlock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a lock screen background, sampled down to about the size it is shown at.
 */
public class AppDataBackground {

    /**
     * @param pathOrUri a file path or a content URI string
     * @return the bitmap, or null when it can't be read
     */
    public static Bitmap decodeSampledBitmapFromFile(Context context, String pathOrUri, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, pathOrUri, options);
        options.inSampleSize = 1;
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(context, pathOrUri, options);
    }

    private static Bitmap decode(Context context, String pathOrUri, BitmapFactory.Options options) {
        if (!pathOrUri.contains("://")) return BitmapFactory.decodeFile(pathOrUri, options);
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(pathOrUri))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
