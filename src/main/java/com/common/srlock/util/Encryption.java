package com.common.srlock.util;

/**
 * Blowfish with the app's key, for callers that only want the text: a failure gives "".
 */
public class Encryption {

    public static String getEncryptString(String text) {
        try {
            return Blowfish.encrypt(Blowfish.KEY, text);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDecryptString(String hex) {
        try {
            return Blowfish.decrypt(Blowfish.KEY, hex);
        } catch (Exception e) {
            return "";
        }
    }
}
