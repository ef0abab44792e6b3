/*
 * Encrypts and decrypts UTF-8 text with Blowfish in ECB mode with PKCS5 padding, and writes each
 * cipher byte as two hex digits and reads them back. Both directions build a new Cipher from the
 * key's UTF-8 bytes, so no cipher state is shared between calls.
 */
package com.common.srlock.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish encryption of the stored PIN, pattern and recovery answer. The cipher text is written
 * as lower-case hex.
 */
public class Blowfish {
    public static final String KEY = "com.common.srlock";

    private static Cipher cipher(int mode, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "Blowfish"));
        return cipher;
    }

    public static String encrypt(String key, String text) throws InvalidKeyException, IllegalBlockSizeException, NoSuchAlgorithmException, UnsupportedEncodingException, BadPaddingException, NoSuchPaddingException {
        StringBuilder hex = new StringBuilder();
        // Padding rounds up to 8-byte blocks, so the 4-byte PIN 2468 becomes 8 cipher bytes and 16
        // hex characters; a byte of -1 prints as ff.
        for (byte b : cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static String decrypt(String key, String hex) throws InvalidKeyException, IllegalBlockSizeException, NoSuchAlgorithmException, UnsupportedEncodingException, BadPaddingException, NoSuchPaddingException {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Each pair is read as a value from 0 to 255 and then cast, so ff gives -1 again;
            // because the length is halved, an odd final character is dropped.
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
    }
}
