/*
 * True only for a non-null value that Android's e-mail address pattern matches as a whole.
 */
package com.common.srlock.util;

import android.util.Patterns;

public class EmailValid {

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
