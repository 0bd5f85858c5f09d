package com.galmetor.sportsdaytalk.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ProportionalImageView extends ImageView {

    public ProportionalImageView(Context context) {
        super(context);
    }

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProportionalImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    // Keeps the drawable's aspect ratio at the measured width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Drawable drawable = getDrawable();

        // A drawable without an intrinsic width, such as an unsized shape, has no ratio to keep.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = drawable.getIntrinsicHeight() * width / drawable.getIntrinsicWidth();
            setMeasuredDimension(width,height);
        }

    }

}
