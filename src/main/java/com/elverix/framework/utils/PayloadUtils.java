package com.elverix.framework.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Codec of the server's "data" field: Base64 (no line breaks) of the UTF-8 text. decode and unwrap
 * turn the field back into its JSON text; encode is the inverse.
 */
public final class PayloadUtils {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static String unwrap(String data) {
        return decode(data);
    }
}
