/*
 * Displays a map drawable through an image matrix that the user pans by dragging and zooms by
 * pinching. The scale is held between 1 and 3, and the translation is clamped so the map stays
 * against the view edges. Location coordinates are in pixels of the original map resource. They
 * become view positions through the ratio of the drawable's intrinsic size to that decoded size,
 * the current scale and the matrix translation, and taps are mapped back the same way to find the
 * location hit. Labels for all locations appear above scale 1.5 or when forced, and the selected
 * location gets a bobbing marker bitmap. Selecting a location starts an animated zoom that centres
 * it, and touch input is ignored while that animation runs. setImageResource is the only path that
 * records the resource size, resets the matrix and, the first time a drawable is present, attaches
 * the touch listener and starts the marker animation.
 */
package com.pelmerio.pokeinfo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * View to show the map and locations.
 *
 */
@SuppressWarnings("unused")
public class MapImageView extends ImageView implements View.OnTouchListener {

    /**
     * DRAG covers any finger being down, whether or not it has moved; ANIMATE_ZOOM blocks all
     * touch handling until AnimationZoom sets NONE again.
     */
    private enum State {
        NONE,
        DRAG,
        ANIMATE_ZOOM
    }

    public static class Location {
        public final String id, name, subregionID;
        public final Point coords;

        /**
         * Note the argument order is name then id. coords must be two comma-separated integers
         * such as "120,48", in pixels of the original map resource; anything else throws from the
         * split indexing or parseInt. An empty or null subregionID is stored as null.
         */
        public Location(String name, String id, String coords, String subregionID) {
            this.id = id;
            this.name = name;
            this.subregionID = (subregionID == null || subregionID.equals("") ? null : subregionID);
            String[] split = coords.split(",");
            this.coords = new Point(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
        }
    }

    /**
     * Called from fixScaleConstraints on every scale update, including ones that leave the scale
     * unchanged; onSetMinScale or onSetMaxScale follows onScaleChange when the clamped scale sits
     * exactly on a bound.
     */
    public interface OnScaleChangeListener {
        void onSetMinScale();
        void onSetMaxScale();
        void onScaleChange(float newScale, float previousScale);
    }

    /**
     * Returning true lets the tapped location become the selection, false leaves the selection as
     * it was; index is the location's position in the list given to setLocations.
     */
    public interface OnLocationClickListener {
        boolean onClick(Location loc, int index);
    }

    /**
     * Runs forever once started: it moves markerAnimateY from 0 to 5 pixels over 200 ms, then back
     * from 5 to 0, and so on, invalidating and reposting itself every frame so the selected marker
     * bobs.
     */
    private class AnimationMarker implements Runnable {

        private static final short DURATION = 200;
        private AccelerateDecelerateInterpolator interpolator;
        private long startTime;
        private float startValue;
        private float endValue;
        private boolean reverse;
        private final float MIN_VALUE;
        private final float MAX_VALUE;

        private AnimationMarker() {
            interpolator = new AccelerateDecelerateInterpolator();
            startTime = 0;
            startValue = MIN_VALUE = 0.f;
            endValue = MAX_VALUE = 5.f;
            reverse = false;
        }

        @Override
        public void run() {
            // A zero startTime marks the start of a new half-cycle, whose direction comes from
            // reverse as flipped by the previous half-cycle.
            if (startTime == 0) {
                startTime = SystemClock.elapsedRealtime();
                if (reverse) {
                    startValue = MAX_VALUE;
                    endValue = MIN_VALUE;
                } else {
                    startValue = MIN_VALUE;
                    endValue = MAX_VALUE;
                }
            }
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            if (elapsed <= DURATION) {
                markerAnimateY = calculateDeltaValue();
            } else {
                // Past the duration the last computed offset stays for this frame and the next run
                // starts the opposite half-cycle.
                reverse = !reverse;
                startTime = 0;
            }
            invalidate();
            runPostOnAnimation(this);
        }

        private float calculateDeltaValue() {
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            // t is clamped to 1 so a late frame cannot overshoot; 100 ms into a 200 ms half-cycle
            // gives t = 0.5, which the accelerate-decelerate curve maps to 0.5, an offset of 2.5
            // on the way up.
            float t = Math.min(1f, ((float) elapsed / (float) DURATION));
            return startValue + interpolator.getInterpolation(t) * (endValue - startValue);
        }
    }

    /**
     * Interpolates from the scale at construction to targetScale over 300 ms, re-centring on the
     * focus point each frame through zoomTo, then returns the view to State.NONE.
     */
    private class AnimationZoom implements Runnable {

        private static final short DURATION = 300;
        private AccelerateDecelerateInterpolator interpolator;
        private long startTime;
        private float startScale;
        private float targetScale;
        private float focusX;
        private float focusY;

        public AnimationZoom(float targetScale, float focusX, float focusY) {
            interpolator = new AccelerateDecelerateInterpolator();
            startScale = currentScale;
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;
            startTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void run() {
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            float dScale = calculateDeltaScale();
            zoomTo(dScale, focusX, focusY);
            // zoomTo runs before the duration check, so the frame past the deadline applies t = 1
            // and lands exactly on targetScale before the state is released.
            if (elapsed <= DURATION) {
                runPostOnAnimation(this);
            } else {
                setState(State.NONE);
            }
        }

        private float calculateDeltaScale() {
            float elapsed = SystemClock.elapsedRealtime() - startTime;
            float t = Math.min(1f, elapsed / DURATION);
            return startScale + interpolator.getInterpolation(t) * (targetScale - startScale);
        }

    }

    /**
     * Pinch handling: scales the existing matrix about the gesture focus and also pans by how far
     * the focus moved since the previous event, so a two-finger drag moves the map too.
     */
    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private float lastFocusX;
        private float lastFocusY;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Matrix transformationMatrix = new Matrix();
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            // Moving the focus to the origin, scaling, then moving it back plus the focus shift
            // keeps the point under the fingers in place apart from that shift.
            transformationMatrix.postTranslate(-focusX, -focusY);
            transformationMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor());
            float focusShiftX = focusX - lastFocusX;
            float focusShiftY = focusY - lastFocusY;
            transformationMatrix.postTranslate(focusX + focusShiftX, focusY + focusShiftY);
            matrix.postConcat(transformationMatrix);

            // This local shadows the field: it is the matrix scale after the gesture, before
            // clamping. The correcting postScale calls bring it back into 1 to 3, e.g. 3.6 is
            // multiplied by 3 / 3.6 to give 3.
            float currentScale = getMScale();
            if (currentScale < MIN_SCALE) {
                matrix.postScale(MIN_SCALE / currentScale, MIN_SCALE / currentScale);
            }
            if (currentScale > MAX_SCALE) {
                matrix.postScale(MAX_SCALE / currentScale, MAX_SCALE / currentScale);
            }

            // Synchronises the currentScale field with the clamped value and notifies the
            // listener.
            fixScaleConstraints(currentScale);

            lastFocusX = focusX;
            lastFocusY = focusY;

            updateImageMatrix();

            // A pinch must not end as a tap, so the next up event skips checkClickPoint.
            cancelClick = true;
            return true;
        }

    }

    /**
     * CLICK_RADIUS is in pixels of the original map resource, because checkClickPoint converts the
     * tap into those units before testing; labels are drawn only when the scale exceeds
     * SHOW_LOCATIONS_MIN_SCALE.
     */
    private static final float
            CLICK_RADIUS = 18.f,
            MAX_SCALE = 3.f,
            MIN_SCALE = 1.f,
            SHOW_LOCATIONS_MIN_SCALE = 1.5f;

    private static final short TEXT_SIZE = 10;

    private final Pattern routePattern;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Context context;
    private ArrayList<Location> locations;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Kept in step with the matrix scale by fixScaleConstraints; updateImageMatrix,
     * getScaledCoords and checkClickPoint read this field rather than the matrix.
     */
    private float currentScale = 1.f;
    private Matrix matrix;
    private Bitmap markerBitmap;
    /**
     * The intrinsic sizes are the drawable's, the units the matrix works in; the out sizes are the
     * resource's pixel size decoded in setImageResource, the units of Location.coords.
     */
    private int intrinsicWidth, intrinsicHeight, outWidth, outHeight;
    private Location selectedLocation = null;

    /**
     * Scratch buffer reused by getMValue on every matrix read.
     */
    private final float[] matrixValues = new float[9];

    private float prevMoveX, prevMoveY;

    private State state;

    private int viewWidth = 0, viewHeight = 0;

    private OnScaleChangeListener onScaleChangeListener;
    private OnLocationClickListener onLocationClickListener;
    private float markerAnimateY = 0;
    /**
     * cancelClick is set by any drag movement or pinch and cleared on finger up; initialized lets
     * init attach the listener and start the marker animation only once.
     */
    private boolean cancelClick = false, initialized = false, alwaysShowLocations = false;

    private final RectF rect = new RectF();

    public MapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Matches, ignoring case, names ending in "route" followed by optional spaces and a
        // number, such as "Route 12" or "sea route5"; drawLocations colours those labels
        // differently.
        routePattern = Pattern.compile("(?i).*route *([0-9]+)");
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only reads the resource's pixel dimensions without allocating a bitmap;
        // these may differ from the drawable's intrinsic size, which can be scaled for screen
        // density.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        outWidth = options.outWidth;
        outHeight = options.outHeight;
        init();
    }

    public void setLocations(ArrayList<Location> locs) {
        locations = locs;
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
        setState(State.NONE);
        matrix = new Matrix();
        Drawable d = getDrawable();
        if (d != null) {
            intrinsicWidth = d.getIntrinsicWidth();
            intrinsicHeight = d.getIntrinsicHeight();
            // Only the first call with a drawable attaches the touch listener and starts the
            // endless marker animation, so repeated image changes don't stack animations.
            if (!initialized) {
                setOnTouchListener(this);
                runPostOnAnimation(new AnimationMarker());
            }
        }
        initialized = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // zoomTo does nothing until the first layout fills in these sizes.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    /**
     * Clamps a scale to 1..3, reports it with the previous value before storing it, then fires the
     * min or max callback when it sits on a bound; e.g. 3.4 is stored and returned as 3 and
     * onSetMaxScale follows.
     */
    private float fixScaleConstraints(float scale) {
        if (scale <= MIN_SCALE) {
            scale = MIN_SCALE;
        }
        if (scale >= MAX_SCALE) {
            scale = MAX_SCALE;
        }
        if (onScaleChangeListener != null) {
            onScaleChangeListener.onScaleChange(scale, currentScale);
        }
        currentScale = scale;
        if (currentScale == MIN_SCALE && onScaleChangeListener != null) {
            onScaleChangeListener.onSetMinScale();
        }
        if (currentScale == MAX_SCALE && onScaleChangeListener != null) {
            onScaleChangeListener.onSetMaxScale();
        }
        return currentScale;
    }

    /**
     * Replaces the matrix with one at the clamped scale that puts drawable point (x, y) at the
     * view's centre, then lets updateImageMatrix pull it back to the edges. With a view width of
     * 1000, scale 2 and x = 300, the x translation is -(2000 - 1000) / 2 - (300 - 500) * 2 = -100,
     * so 300 * 2 - 100 = 500, the centre.
     */
    public void zoomTo(float scale, float x, float y) {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        scale = fixScaleConstraints(scale);
        matrix.setScale(scale, scale);
        matrix.postTranslate(-(viewWidth * scale - viewWidth) * 0.5f, -(viewHeight * scale - viewHeight) * 0.5f);
        matrix.postTranslate(-(x - viewWidth * 0.5f) * scale, 0);
        matrix.postTranslate(0, -(y - viewHeight * 0.5f) * scale);
        updateImageMatrix();
    }

    /**
     * Setting ANIMATE_ZOOM first makes onTouch ignore input until the animation sets NONE.
     */
    public void animatedZoomTo(float scale, float x, float y) {
        setState(State.ANIMATE_ZOOM);
        runPostOnAnimation(new AnimationZoom(scale, x, y));
    }

    /**
     * Converts the selected location from resource pixels to drawable units before zooming on it;
     * does nothing when no location is selected.
     */
    public void animatedZoomTo(float scale) {
        if (selectedLocation != null) {
            float markX = selectedLocation.coords.x * ((float) intrinsicWidth / (float) outWidth);
            float markY = selectedLocation.coords.y * ((float) intrinsicHeight / (float) outHeight);
            animatedZoomTo(scale, markX, markY);
        }
    }

    public static boolean isPointInCircle(
            float point_x,
            float point_y,
            float center_x,
            float center_y,
            float radius) {
        float dx = center_x - point_x;
        float dy = center_y - point_y;
        // Strictly inside: a point exactly radius away is a miss.
        return (Math.sqrt(dx * dx + dy * dy) < radius);
    }

    public float getCurrentScale() {
        return currentScale;
    }

    private float getMValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    private float getMTransX() {
        return getMValue(matrix, Matrix.MTRANS_X);
    }

    /**
     * MSCALE_X serves as the scale because the matrix is only ever scaled uniformly.
     */
    private float getMScale() {
        return getMValue(matrix, Matrix.MSCALE_X);
    }

    private float getMTransY() {
        return getMValue(matrix, Matrix.MTRANS_Y);
    }

    /**
     * Keeps each translation between -(mapSize - viewSize) and 0 so the map edges never pull
     * inside the view, then applies the matrix. When the map is smaller than the view, the first
     * check moves it right and the second moves it back: an 800-wide map in a 1000-wide view ends
     * at translation 0, not 200.
     */
    public void updateImageMatrix() {
        // Map size comes from the currentScale field, so it must already match the matrix when
        // this runs.
        int mapWidth = (int)(intrinsicWidth * currentScale);
        int mapHeight = (int)(intrinsicHeight * currentScale);
        if (getMTransX() < -(mapWidth - viewWidth)) {
            matrix.postTranslate(-(getMTransX() + mapWidth - viewWidth), 0);
        }
        if (getMTransX() > 0) {
            matrix.postTranslate(-getMTransX(), 0);
        }
        if (getMTransY() < -(mapHeight - viewHeight)) {
            matrix.postTranslate(0, -(getMTransY() + mapHeight - viewHeight));
        }
        if (getMTransY() > 0) {
            matrix.postTranslate(0, -getMTransY());
        }
        setImageMatrix(matrix);
    }

    public void setMarkerResource(int resId) {
        // onDraw draws this bitmap whenever a location is selected, so it has to be set before any
        // selection.
        markerBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    private void drawLocations(Canvas canvas) {
        if (locations == null) {
            return;
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Text size, padding and corner radius are converted from dp to pixels on every draw.
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                TEXT_SIZE,
                displayMetrics
        ));
        float paddingX = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                5,
                displayMetrics
        );
        float paddingY = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1,
                displayMetrics
        );
        float radius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3,
                displayMetrics
        );

        for (Location loc : locations) {
            String text = loc.name;
            Matcher matcher = routePattern.matcher(loc.name);
            // Route names get one semi-transparent background colour and all other names another.
            if (matcher.matches()) {
                textPaint.setColor(0xb025639e);
            } else {
                textPaint.setColor(0xb092362b);
            }

            float textWidth  = textPaint.measureText(text);
            PointF coords    = getScaledCoords(loc.coords);
            // The label is centred horizontally on the location, with its baseline at the
            // location's y.
            float textX      = coords.x - textWidth * .5f;
            float textY      = coords.y;
            float rectLeft   = textX     - paddingX;
            // ascent is negative, so subtracting its magnitude lifts the top above the baseline by
            // the text height there.
            float rectTop    = textY     - (-textPaint.ascent()) - paddingY;
            float rectRight  = textX     + textWidth             + paddingX;
            float rectBottom = textY     + textPaint.descent()   + paddingY;
            rect.set(rectLeft, rectTop, rectRight, rectBottom);

            canvas.drawRoundRect(rect, radius, radius, textPaint);

            // The same paint is reused for the white text, which is why each iteration sets the
            // background colour again.
            textPaint.setColor(0xffffffff);
            canvas.drawText(text, textX, textY, textPaint);
        }
    }

    private PointF getScaledCoords() {
        return getScaledCoords(selectedLocation.coords);
    }

    /**
     * Maps resource pixels to view pixels: the resource-to-drawable ratio times the current scale,
     * plus the matrix translation. With a 2000-pixel resource, intrinsic width 1000, scale 2 and
     * translation -300, x = 500 maps to -300 + 500 * 1 = 200.
     */
    private PointF getScaledCoords(Point coords) {
        float scaleX = intrinsicWidth * currentScale / outWidth;
        float scaleY = intrinsicHeight * currentScale / outHeight;

        float x          = getMTransX() + coords.x * scaleX;
        float y          = getMTransY() + coords.y * scaleY;

        return new PointF(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Labels need a scale strictly above 1.5 unless alwaysShowLocations is set.
        if (alwaysShowLocations || currentScale > SHOW_LOCATIONS_MIN_SCALE) {
            drawLocations(canvas);
        }

        if (selectedLocation != null) {
            PointF coords = getScaledCoords();
            // The marker's bottom centre sits on the location, lowered by the current bounce
            // offset.
            canvas.drawBitmap(
                    markerBitmap,
                    coords.x - markerBitmap.getWidth() * .5f,
                    coords.y - markerBitmap.getHeight() + markerAnimateY,
                    null
            );
        }
    }

    private void runPostOnAnimation(Runnable runnable) {
        // postOnAnimation runs on the next display frame from API 16; older versions fall back to
        // a 16 ms delay, about one frame at 60 fps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postOnAnimation(runnable);
        } else {
            postDelayed(runnable, 16);
        }
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Reverses getScaledCoords to turn a tap in view pixels into resource pixels, then tests each
     * location in list order against CLICK_RADIUS. updateImageMatrix keeps translations at or
     * below 0, so adding their magnitude equals subtracting them: tap x 200, translation -300,
     * scale 2 and ratio 2000 / 1000 give (200 + 300) / 2 * 2 = 500.
     */
    private void checkClickPoint(float x, float y) {
        if (locations == null) {
            return;
        }

        float scaleX = (float) outWidth / (float) intrinsicWidth;
        float scaleY = (float) outHeight / (float) intrinsicHeight;

        float clickX = (x + Math.abs(getMTransX())) / currentScale * scaleX;
        float clickY = (y + Math.abs(getMTransY())) / currentScale * scaleY;

        for(int t = 0; t < locations.size(); t++){
            Location location = locations.get(t);
            if(isPointInCircle(clickX, clickY, location.coords.x, location.coords.y, CLICK_RADIUS)){
                boolean changeSelection = true;
                if (onLocationClickListener != null) {
                    changeSelection = onLocationClickListener.onClick(location, t);
                }
                // With a listener its answer decides; without one every hit becomes the selection.
                // The loop stops at the first hit either way.
                if (changeSelection) {
                    setSelectedLocation(location);
                }
                return;
            }
        }
    }

    public Location getSelectedLocation() {
        return selectedLocation;
    }

    /**
     * Redraws, then animates at the current scale so the new location is centred; with null the
     * marker disappears and no zoom starts.
     */
    public void setSelectedLocation(Location loc) {
        selectedLocation = loc;
        invalidate();
        animatedZoomTo(currentScale);
    }

    public OnScaleChangeListener getOnScaleChangeListener() {
        return onScaleChangeListener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener l) {
        onScaleChangeListener = l;
    }

    public OnLocationClickListener getOnLocationClickListener() {
        return onLocationClickListener;
    }

    public void setOnLocationClickListener(OnLocationClickListener l) {
        onLocationClickListener = l;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While an animated zoom runs, events are dropped, the pinch detector's included, yet
        // still consumed.
        if (state == State.NONE || state == State.DRAG) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    prevMoveX = event.getX();
                    prevMoveY = event.getY();
                    setState(State.DRAG);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (state == State.DRAG) {
                        float X = event.getX();
                        float Y = event.getY();
                        float deltaX = prevMoveX - X;
                        float deltaY = prevMoveY - Y;
                        prevMoveX = event.getX();
                        prevMoveY = event.getY();
                        // Any real movement turns the gesture into a drag, so lifting the finger
                        // won't count as a tap.
                        if (deltaX != 0 || deltaY != 0) {
                            cancelClick = true;
                        }
                        // delta is previous minus current, so its negation moves the map with the
                        // finger.
                        matrix.postTranslate(-deltaX, -deltaY);
                        updateImageMatrix();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Reset before the click check, whose new selection may start an animated
                    // zoom that must keep its own state.
                    setState(State.NONE);
                    if (!cancelClick) {
                        checkClickPoint(event.getX(), event.getY());
                    }
                    cancelClick = false;
                    break;
            }
            // The pinch detector sees every event after the drag handling, so a two-finger gesture
            // both drags and scales.
            scaleGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    public boolean isAlwaysShowLocations() {
        return alwaysShowLocations;
    }

    public void setAlwaysShowLocations(boolean alwaysShowLocations) {
        this.alwaysShowLocations = alwaysShowLocations;
    }

}
