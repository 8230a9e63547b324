/*
 * Provides two promotion helpers: a cache file named "promotion-" plus the URL's hash code in hex,
 * and a stream copy.
 */
package com.mivazo.screw.promotion;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    public static File getCacheFile(Context context, String url) {
        return new File(context.getCacheDir(), "promotion-" + Integer.toHexString(url.hashCode()));
    }

    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // Copies 8 KB at a time until read() returns -1, and closes neither stream.
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }
    }
}
