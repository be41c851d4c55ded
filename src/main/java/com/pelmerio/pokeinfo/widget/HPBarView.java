/*
 * Draws a draggable health bar from a bitmap resource: a coloured gradient fill is painted into a
 * copy of the bitmap, and the copy is then scaled to the view's measured size. Touches are mapped
 * back into bitmap pixels through mScale, which onMeasure computes. A drag passes the result to
 * setValue, which clamps it, notifies the listener and redraws. The fill colour pair is chosen
 * from three tiers by the current value.
 */
package com.pelmerio.pokeinfo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelmerio.globallib.util.BitmapUtils;
import com.pelmerio.pokeinfo.R;

// TODO: Implementar a quantidade de HP, normalmente visualizada ao lado da barra.
public class HPBarView extends View implements View.OnTouchListener {

    /**
     * Lowest value setValue accepts, so a touch at or left of the bar's start gives 1, not 0, and
     * a 1 px sliver stays drawn.
     */
    public static final int	MIN_VALUE		 		= 1;
    public static final int	IMAGE_RES_ID	 		= R.drawable.hp_bar;
    /**
     * The INNER_BAR_* constants are pixel coordinates inside the unscaled bitmap, which is why the
     * constructor decodes it with inScaled off.
     */
    public static final int	INNER_BAR_START_X 		= 45;
    public static final int	INNER_BAR_START_Y 		= 10;
    public static final int	INNER_BAR_WIDTH 		= 100;
    public static final int	INNER_BAR_HEIGHT 		= 8;

    private OnValueChangedListener	onValueChangedListener;
    /**
     * Each colour pair is {top, bottom} of the vertical gradient; onDraw reads indices 0 and 1, so
     * arrays given to the setters need at least two entries.
     */
    private int[] 	highHPColor 		= new int[] { 0xFF70F8A8, 0xFF58D080 };
    private int[] 	mediumHPColor 		= new int[] { 0xFFF8E038, 0xFFC8A808 };
    private int[] 	lowHPColor 			= new int[] { 0xFFFF5027, 0xFFDC3E19 };
    private Bitmap  bitmap				= null;
    private int		viewWidth			= 0;
    private int		viewHeight		 	= 0;
    private int		currentValue 		= 100;
    private boolean mDragging 			= false;
    /**
     * Bitmap pixels per view pixel along x, set in onMeasure and used to map touch x into bitmap
     * coordinates.
     */
    private float	mScale				= 1.0f;
    /**
     * With filtering and anti-aliasing off, the scaled bitmap keeps hard pixel edges instead of
     * blurring.
     */
    private Paint	paint 				= new Paint() {
        {
            setAntiAlias(false);
            setFilterBitmap(false);
            setDither(false);
        }
    };

    /**
     * Calcula e atualiza o valor da barra relativo a posição X informada;
     *
     * @param x - A posição x.
     */
    private void updateValueFromX(float x) {
        // Example: mScale 0.5 and x 190 give 95 - 45 = 50 bitmap pixels into the bar, so 50 / 100
        // * 100 = 50; the division is done in float because Math.min returns a float here.
        setValue((int)(Math.min(INNER_BAR_WIDTH, Math.max(0, x * mScale - INNER_BAR_START_X)) / INNER_BAR_WIDTH * 100));
    }

    public HPBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(this);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        bitmap = BitmapFactory.decodeResource(context.getResources(), IMAGE_RES_ID, options);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateValueFromX(event.getX());
                mDragging = true;
                // Stops a scrolling parent from taking over the gesture, so drags keep updating
                // the value until release.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) updateValueFromX(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mDragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // With no measured size the bitmap's own size is used; otherwise BitmapUtils.getScaledSize
        // derives it from the bitmap and measured dimensions.
        if (viewWidth == 0 && viewHeight == 0) {
            viewWidth = bitmap.getWidth();
            viewHeight = bitmap.getHeight();
        } else {
            int[] newSize = BitmapUtils.getScaledSize(bitmap.getWidth(), bitmap.getHeight(), viewWidth, viewHeight);
            viewWidth = newSize[0];
            viewHeight = newSize[1];

        }
        invalidate();
        // Computed once the size is final; a 200 px wide bitmap shown 400 px wide gives 0.5.
        mScale = (float)(bitmap.getWidth()) / viewWidth;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    public int[] getHighHPColor() {
        return highHPColor;
    }

    public void setHighHPColor(int[] color) {
        this.highHPColor = color;
    }

    public int[] getMediumHPColor() {
        return mediumHPColor;
    }

    public void setMediumHPColor(int[] color) {
        this.mediumHPColor = color;
    }

    public int[] getLowHPColor() {
        return lowHPColor;
    }

    public void setLowHPColor(int[] color) {
        this.lowHPColor = color;
    }

    public int getValue() {
        return currentValue;
    }

    public void setValue(int value) {
        int lastValue = this.currentValue;
        this.currentValue = Math.max(MIN_VALUE, Math.min(100, value));
        // Fires on every call, including touch moves that leave the value unchanged.
        if (onValueChangedListener != null) onValueChangedListener.onValueChange(currentValue, lastValue);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewWidth == 0 || viewHeight == 0) return;

        // Drawing into a mutable copy leaves the decoded bitmap unfilled, so each frame starts
        // from the empty bar art.
        Bitmap barBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvasBitmap = new Canvas(barBitmap);
        Paint paintBar = new Paint();

        int gradUpColor;
        int gradBottomColor;
        // Tiers: 50 to 100 high, 20 to 49 medium, 1 to 19 low.
        if (currentValue >= 50) {
            gradUpColor = highHPColor[0];
            gradBottomColor = highHPColor[1];
        } else if (currentValue >= 20 && currentValue < 50) {
            gradUpColor = mediumHPColor[0];
            gradBottomColor = mediumHPColor[1];
        } else {
            gradUpColor = lowHPColor[0];
            gradBottomColor = lowHPColor[1];
        }

        paintBar.setShader(new LinearGradient(0, INNER_BAR_START_Y, 0,
                INNER_BAR_START_Y + INNER_BAR_HEIGHT, gradUpColor,
                gradBottomColor, Shader.TileMode.CLAMP));
        // The fill is value percent of 100 px; at 35 the rect spans x 45 to 80 in bitmap pixels.
        canvasBitmap.drawRect(INNER_BAR_START_X, INNER_BAR_START_Y,
                INNER_BAR_START_X + (int)(currentValue / 100f * INNER_BAR_WIDTH),
                INNER_BAR_START_Y + INNER_BAR_HEIGHT, paintBar);

        // Scales the whole composed bitmap into the measured view size with the unfiltered paint.
        canvas.drawBitmap(barBitmap, new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight()), new Rect(0, 0,
                    viewWidth, viewHeight), paint);
    }

    public OnValueChangedListener getOnValueChangedListener() {
        return onValueChangedListener;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.onValueChangedListener = listener;
    }

    public interface OnValueChangedListener {
        void onValueChange(int currentValue, int lastValue);
    }
}
