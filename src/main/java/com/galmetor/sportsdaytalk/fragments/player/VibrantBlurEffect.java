package com.galmetor.sportsdaytalk.fragments.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.galmetor.sportsdaytalk.GalvestonApplication;

/**
 * Blurred, lightened copies of images, used as frosted backgrounds behind dark text. The image is
 * scaled down first, then box blurred, so the work stays small for any source size.
 */
public class VibrantBlurEffect {

    /**
     * The blur runs on a copy 1/8 of the source size; scaling the result back up smooths it further.
     */
    private static final int DOWNSCALE_FACTOR = 8;
    private static final int BLUR_RADIUS = 3;
    private static final int BLUR_PASSES = 2;
    /**
     * Each colour channel moves this share of the way to white, so dark text stays readable on a
     * dark image.
     */
    private static final float WHITE_WASH = 0.5f;

    public static Drawable doBlur(Bitmap bitmap) {
        int width = Math.max(1, bitmap.getWidth() / DOWNSCALE_FACTOR);
        int height = Math.max(1, bitmap.getHeight() / DOWNSCALE_FACTOR);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);

        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < BLUR_PASSES; pass++) {
            // Horizontal into the buffer, then vertical back into pixels.
            blurLines(pixels, buffer, height, width, width, 1);
            blurLines(buffer, pixels, width, height, 1, width);
        }

        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = wash((p >> 16) & 0xFF);
            int g = wash((p >> 8) & 0xFF);
            int b = wash(p & 0xFF);
            pixels[i] = (p & 0xFF000000) | (r << 16) | (g << 8) | b;
        }

        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return new BitmapDrawable(GalvestonApplication.getInstance().getResources(), blurred);
    }

    /**
     * Blurs whatever the view currently shows, so the drawable must be set on it first.
     */
    public static Drawable doBlur(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return doBlur(((BitmapDrawable) drawable).getBitmap());
        }

        // Other drawables (shapes, colours) are drawn into a bitmap of their own size first.
        int width = Math.max(1, drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : imageView.getWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : imageView.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return doBlur(bitmap);
    }

    /**
     * One box-blur pass along each of lineCount lines of lineLength pixels. step is the distance
     * between neighbours on a line and lineStep the distance between line starts, so the same code
     * does rows (1, width) and columns (width, 1). Edges repeat the border pixel.
     */
    private static void blurLines(int[] in, int[] out, int lineCount, int lineLength, int lineStep, int step) {
        int window = 2 * BLUR_RADIUS + 1;

        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;

            for (int k = -BLUR_RADIUS; k <= BLUR_RADIUS; k++) {
                int p = in[start + clamp(k, lineLength) * step];
                a += (p >>> 24);
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }

            for (int i = 0; i < lineLength; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);

                // Slide the window one pixel: drop the leftmost, add the next.
                int leaving = in[start + clamp(i - BLUR_RADIUS, lineLength) * step];
                int entering = in[start + clamp(i + BLUR_RADIUS + 1, lineLength) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int wash(int channel) {
        return channel + (int) ((255 - channel) * WHITE_WASH);
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }
}
