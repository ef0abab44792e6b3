/*
 * Unit checks for helpers. They cover the Encryption and Blowfish cipher calls against each other,
 * the mail address check, and sampled background decoding by path or URI under native graphics.
 */
package com.common.srlock.util;

import android.graphics.Bitmap;
import android.net.Uri;

import com.common.srlock.AppTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UtilTest extends AppTest {

    @Test
    public void bothCipherNamesReadWhatTheOtherWroteAndAFailureGivesEmpty() throws Exception {
        // Output is lowercase hex, and each API must read what the other wrote. A different key
        // gives different output, and input that isn't valid hex, such as "zz" or the hex with its
        // first byte cut off, gives "" instead of throwing.
        String hex = Encryption.getEncryptString("2468");
        assertTrue(hex.matches("[0-9a-f]+"));
        assertEquals("2468", Blowfish.decrypt(Blowfish.KEY, hex));
        assertEquals("2468", Encryption.getDecryptString(Blowfish.encrypt(Blowfish.KEY, "2468")));
        assertNotEquals(hex, Blowfish.encrypt("another key", "2468"));
        assertEquals("", Encryption.getDecryptString("zz"));
        assertEquals("", Encryption.getDecryptString(hex.substring(2)));
    }

    @Test
    public void mailAddressesNeedAUserAndADomain() {
        // An address needs both a user and a domain, so "me@", "example.com" and the empty string
        // all fail.
        assertTrue(EmailValid.isValidEmail("me@example.com"));
        assertFalse(EmailValid.isValidEmail("me@"));
        assertFalse(EmailValid.isValidEmail("example.com"));
        assertFalse(EmailValid.isValidEmail(""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundsAreSampledDownByPathOrUriAndAMissingOneIsNull() throws Exception {
        File picture = new File(app.getFilesDir(), "big.png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);

        // A 0×0 request keeps the full 400 width. A 100×70 request, passed as a file URI, gives
        // 100, which is a quarter of 400.
        Bitmap full = AppDataBackground.decodeSampledBitmapFromFile(app, picture.getPath(), 0, 0);
        assertEquals(400, full.getWidth());
        Bitmap sampled = AppDataBackground.decodeSampledBitmapFromFile(app, Uri.fromFile(picture).toString(), 100, 70);
        assertEquals(100, sampled.getWidth());
        // A missing file path and an unreachable content URI both give null instead of a bitmap.
        assertNull(AppDataBackground.decodeSampledBitmapFromFile(app, new File(app.getFilesDir(), "none.png").getPath(), 100, 70));
        assertNull(AppDataBackground.decodeSampledBitmapFromFile(app, "content://nowhere/none.png", 100, 70));
    }
}
