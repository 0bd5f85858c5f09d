// Stand-in for androidx.percentlayout:percentlayout (not served here): only what the app uses, not the real library.
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.percentlayout.R;

/**
 * Sizes the children of a percent layout from their {@code app:layout_widthPercent},
 * {@code app:layout_heightPercent} and {@code app:layout_aspectRatio} before the layout measures
 * them, and puts their own sizes back after layout.
 */
public class PercentLayoutHelper {

    /** Implemented by the layout params of the percent layouts. */
    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    /**
     * Reads the percent attributes; null when none is set. Fractions are given as "50%" (0.5).
     */
    public static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
        float width = array.getFraction(R.styleable.PercentLayout_Layout_layout_widthPercent, 1, 1, -1f);
        float height = array.getFraction(R.styleable.PercentLayout_Layout_layout_heightPercent, 1, 1, -1f);
        float aspectRatio = array.getFraction(R.styleable.PercentLayout_Layout_layout_aspectRatio, 1, 1, -1f);
        array.recycle();

        if (width < 0 && height < 0 && aspectRatio < 0) {
            return null;
        }
        PercentLayoutInfo info = new PercentLayoutInfo();
        info.widthPercent = width;
        info.heightPercent = height;
        info.aspectRatio = aspectRatio < 0 ? 0 : aspectRatio;
        return info;
    }

    /** Sets each child's width and height from its percents of the host's size less padding. */
    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int widthHint = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int heightHint = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.fillLayoutParams(params, widthHint, heightHint);
                }
            }
        }
    }

    /** Puts back the sizes the children had before {@link #adjustChildren}. */
    public void restoreOriginalParams() {
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.restoreLayoutParams(params);
                }
            }
        }
    }

    public static class PercentLayoutInfo {
        /** Fraction of the parent's width, or -1 when not set. */
        public float widthPercent = -1f;
        /** Fraction of the parent's height, or -1 when not set. */
        public float heightPercent = -1f;
        /** Width divided by height, or 0 when not set. */
        public float aspectRatio;

        private boolean adjusted;
        private int preservedWidth;
        private int preservedHeight;

        /**
         * A side with no percent is computed from the other side and the aspect ratio when its
         * own size is 0. The child's own sizes are kept until {@link #restoreLayoutParams}, so
         * measuring again before layout starts from them.
         */
        void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            if (!adjusted) {
                preservedWidth = params.width;
                preservedHeight = params.height;
                adjusted = true;
            }
            params.width = preservedWidth;
            params.height = preservedHeight;
            boolean widthNotSet = preservedWidth == 0 && widthPercent < 0;
            boolean heightNotSet = preservedHeight == 0 && heightPercent < 0;

            if (widthPercent >= 0) {
                params.width = Math.round(widthHint * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            }
            if (aspectRatio > 0) {
                if (widthNotSet) {
                    params.width = Math.round(params.height * aspectRatio);
                }
                if (heightNotSet) {
                    params.height = Math.round(params.width / aspectRatio);
                }
            }
        }

        void restoreLayoutParams(ViewGroup.LayoutParams params) {
            if (adjusted) {
                params.width = preservedWidth;
                params.height = preservedHeight;
                adjusted = false;
            }
        }
    }
}
