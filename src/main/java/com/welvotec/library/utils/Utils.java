package com.welvotec.library.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Utils {

    /**
     * Converts density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int pixelsFromDp(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Converts pixels to density-independent pixels, rounded to the nearest dp.
     */
    public static int dpFromPixels(int pixels, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(pixels / density);
    }

    /**
     * @return the raw resource's text read as UTF-8, or null when reading fails
     */
    public static String loadStringFromRawId(int rawId, Context context) {
        try (InputStream inputStream = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return outputStream.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return null;
        }
    }
}
