package com.galmetor.sportsdaytalk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * A drawable that can fade in the contained image and/or rescale it.
 */
public class FadeInDrawable extends BitmapDrawable {
    private static final float FADE_DURATION = 200f;  // ms
    private static final int MAX_BITMAP_SIZE_IN_BYTES = 5 * 1024 * 1024; // 5 MB
    /**
     * Stays false when animate is false, so the drawable then draws like a plain BitmapDrawable.
     */
    boolean animating;
    int alpha = 0xFF;
    long startTimeMillis;
    Drawable placeholder;

    /**
     * The placeholder is kept only while animating. It is drawn beneath the fading bitmap and
     * released once the fade ends.
     */
    FadeInDrawable(Context context, Bitmap bitmap, Drawable placeholder, boolean animate) {
        super(context.getResources(), bitmap);

        if (animate) {
            this.placeholder = placeholder;
            animating = true;
            startTimeMillis = SystemClock.uptimeMillis();
        }
    }

    /**
     * Sets the contained image to the provided bitmap, optionally using a fade-in
     * animation to transition to it. If the bitmap is too large, it will be rescaled
     * to be smaller.
     *
     * @param view    The ImageView in which the bitmap should be rendered.
     * @param context The context used to get resources.
     * @param bitmap  The new Bitmap for the image.
     */
    static void setBitmap(ImageView view, Context context, Bitmap bitmap, boolean animate) {
        Drawable existing = view.getDrawable();

        // Before configuring a different image, stop the current animation.
        if (existing instanceof AnimationDrawable) {
            ((AnimationDrawable) existing).stop();
        }

        // The current drawable becomes the placeholder that the new bitmap fades in over.
        view.setImageDrawable(new FadeInDrawable(context, adjustedBitmap(bitmap), existing, animate));
    }

    /**
     * Sets the contained image to the provided placeholder drawable.
     *
     * @param view        The ImageView in which the drawable should be rendered.
     * @param placeholder The new placeholder to apply.
     */
    static void setPlaceholder(ImageView view, Drawable placeholder) {
        view.setImageDrawable(placeholder);

        // Animated placeholders are started here. setBitmap stops them before they are replaced.
        if (view.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) view.getDrawable()).start();
        }

    }

    /**
     * Checks to see if the bitmap is too large, and scales it if necessary.
     *
     * @param bitmap  The bitmap to check.
     *
     * @return  A Bitmap instance that is sized correctly to be rendered within an ImageView.
     */
    private static Bitmap adjustedBitmap(Bitmap bitmap) {
        int sizeInBytes = bitmap.getByteCount();

        // Scale the bitmap down to fit within the maximum size, if necessary.
        if (sizeInBytes > MAX_BITMAP_SIZE_IN_BYTES) {
            // Square root because byte count grows with width times height. A 2048x1280 ARGB_8888
            // bitmap is 10,485,760 bytes, giving a factor of about 0.707 and a 1448x905 result.
            // Rounding can leave the result slightly above or below the limit.
            double scaleFactor = Math.sqrt((double)MAX_BITMAP_SIZE_IN_BYTES / (double)sizeInBytes);

            int newWidth = (int) Math.round(bitmap.getWidth() * scaleFactor);
            int newHeight = (int) Math.round(bitmap.getHeight() * scaleFactor);
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }

        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!animating) {
            super.draw(canvas);
        } else {
            // Fraction of the 200 ms fade that has elapsed. At 50 ms it is 0.25, which gives an
            // alpha of 63 out of 255.
            float normalized = (SystemClock.uptimeMillis() - startTimeMillis) / FADE_DURATION;
            if (normalized >= 1f) {
                animating = false;
                placeholder = null;
                super.draw(canvas);
            } else {
                if (placeholder != null) {
                    placeholder.draw(canvas);
                }
                // super.setAlpha bypasses the override, so the stored alpha and the placeholder's
                // alpha are untouched. The stored alpha is restored right after drawing.
                super.setAlpha((int) (alpha * normalized));
                super.draw(canvas);
                super.setAlpha(alpha);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored so the fade scales toward the caller's alpha rather than toward full opacity.
        this.alpha = alpha;
        if (placeholder != null) {
            placeholder.setAlpha(alpha);
        }
        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Forwarded so the placeholder matches the bitmap's filter during the fade.
        if (placeholder != null) {
            placeholder.setColorFilter(cf);
        }
        super.setColorFilter(cf);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (placeholder != null) {
            // Forwarded so the placeholder fills the same bounds as the bitmap during the fade.
            placeholder.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }
}
