/*
 * Measures as an ordinary LinearLayout, then may widen itself to a minimum share of the display
 * width. The share comes from one of two styled attributes read once in the constructor: the minor
 * weight when the display is taller than wide, the major weight otherwise. Widening happens only
 * when the parent passed an AT_MOST width, the chosen weight is positive and the first measurement
 * fell short. In that case the layout is measured a second time at that exact width and at its
 * first-pass height.
 */
package com.pelmerio.globallib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmerio.globallib.R;

public class WeightedLinearLayout extends LinearLayout {

    /**
     * Fraction of the display width to reach when the display is not portrait; the default of 0
     * turns widening off.
     */
    private final float majorWeight;
    /**
     * Same fraction, used when the display is taller than it is wide; 0 also disables widening.
     */
    private final float minorWeight;

    public WeightedLinearLayout(Context context) {
        this(context, null);
    }

    public WeightedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeightedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WeightedLinearLayout);
        majorWeight = typedArray.getFloat(R.styleable.WeightedLinearLayout_majorWeight, 0.0f);
        minorWeight = typedArray.getFloat(R.styleable.WeightedLinearLayout_minorWeight, 0.0f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        final int widthPixels = metrics.widthPixels;
        final int heightPixels = metrics.heightPixels;
        // A square display counts as not portrait, so it takes the major weight.
        final boolean isPortrait = widthPixels < heightPixels;
        final int widthMeasureSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();
        boolean widened = false;
        // Both specs are pinned to the first-pass size, so a second pass keeps the original height
        // and only the width can change.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        final float weight = isPortrait ? minorWeight : majorWeight;
        // Example: a 1080 by 1920 portrait display with minor weight 0.9 gives an ideal width of
        // 972. A first pass of 600 is below that, so the width spec becomes EXACTLY 972, and the
        // int cast drops any fraction. EXACTLY and UNSPECIFIED width modes never widen.
        if (widthMeasureSpecMode == MeasureSpec.AT_MOST && weight > 0) {
            final float idealWidth = widthPixels * weight;
            if (measuredWidth < idealWidth) {
                widened = true;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) idealWidth, MeasureSpec.EXACTLY);
            }
        }
        // The second pass is skipped when nothing changed, leaving the first measurement in place.
        if (widened) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
