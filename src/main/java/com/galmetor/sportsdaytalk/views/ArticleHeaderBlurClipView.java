package com.galmetor.sportsdaytalk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmetor.sportsdaytalk.R;

/**
 * ImageView that shows its drawable only inside a trapezoid whose top-right corner is cut off by
 * the feed slant height.
 */
public class ArticleHeaderBlurClipView extends ImageView {
    protected Path clipPath;
    protected Paint paint;

    public ArticleHeaderBlurClipView(Context context) {
        super(context);
    }

    public ArticleHeaderBlurClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleHeaderBlurClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        if (drawable != null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the pixels already drawn only where the path is painted, so the path
            // acts as an alpha mask.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        } else {
            paint = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // The slant is an absolute y offset, and the path is rebuilt only when bounds change.
            float slantHeight = getResources().getDimension(R.dimen.galveston_feed_cell_slant_height);

            // Create the clip path, which is shaped as a trapezoid cut from the top-right corner.
            clipPath = new Path();
            // The bounds are in the parent's coordinates; the path is in the view's own, as drawn.
            clipPath.moveTo(0, 0);
            clipPath.lineTo(right - left, slantHeight);
            clipPath.lineTo(right - left, bottom - top);
            clipPath.lineTo(0, bottom - top);
            clipPath.close();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Paint exists only while a drawable is set, so with no drawable the view draws unmasked.
        if (paint == null) {
            super.onDraw(canvas);
            return;
        }

        // Create an offscreen layer to restrict drawing to the clipped area.
        int savedCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        super.onDraw(canvas);

        // Draw the clipped area as an alpha mask, so we only see inside its shape.
        canvas.drawPath(clipPath, paint);

        canvas.restoreToCount(savedCount);
    }
}
