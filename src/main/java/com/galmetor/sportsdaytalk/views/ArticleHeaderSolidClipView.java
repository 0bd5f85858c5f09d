/*
 * Fills a trapezoid across the view in the overlay colour. Its top edge slants down from the
 * top-left corner to the slant height at the right edge. The paint is set up after inflation, and
 * the path is rebuilt whenever layout changes the bounds. Until both exist, the view draws as a
 * plain View.
 */
package com.galmetor.sportsdaytalk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.galmetor.sportsdaytalk.R;

public class ArticleHeaderSolidClipView extends View {
    protected Path clipPath;
    protected Paint paint;

    public ArticleHeaderSolidClipView(Context context) {
        super(context);
    }

    public ArticleHeaderSolidClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleHeaderSolidClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Created only in onFinishInflate, so a view built in code without inflation keeps a null
        // paint and draws nothing extra.
        paint = new Paint();
        paint.setAntiAlias(true);

        int color = getContext().getResources().getColor(R.color.galvestonSolidClipOverlayBackground);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // The dimension resource gives the slant height in pixels.
            float slantHeight = getResources().getDimension(R.dimen.galveston_feed_cell_slant_height);

            // Create the clip path, which is shaped as a trapezoid cut from the top-right corner.
            clipPath = new Path();
            // The bounds are in the parent's coordinates; the path is in the view's own, as drawn.
            clipPath.moveTo(0, 0);
            // Example: with a width of 300 and a slant of 40, the path runs (0,0), (300,40),
            // (300,h), (0,h) and closes.
            clipPath.lineTo(right - left, slantHeight);
            clipPath.lineTo(right - left, bottom - top);
            clipPath.lineTo(0, bottom - top);
            clipPath.close();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipPath == null || paint == null) {
            super.onDraw(canvas);
            return;
        }

        canvas.drawPath(clipPath, paint);
    }
}
