/*
 * Image view in MATRIX scale type whose matrix is fitted to the image on each size change and then
 * altered in place by one-finger drags and pinches; after each change keepInBounds shifts the
 * image so it stays centred or keeps the view covered. Zoom is tracked apart from the matrix,
 * relative to the fitted size, and clamped to 1 through 4. touchToImagePoint inverts the current
 * image matrix so a touch can be turned into image pixels.
 */
package elrorio.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView that zooms by pinching and pans by dragging, keeping the image within the view.
 * Single and double taps go to the OnDoubleTapListener.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    /**
     * Scale relative to the fitted image, so 1 is the size set by onSizeChanged.
     */
    private float zoom = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (e2.getPointerCount() > 1) {
                    return false; // two fingers zoom
                }
                // distanceX is the previous position minus the current one, so negating it moves
                // the image with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // With no listener set, taps are reported as not handled.
                return doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onDoubleTap(e);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: zoom 3.5 and scale factor 1.5 give 5.25, clamped to 4, so factor is 4 /
                // 3.5 ≈ 1.14 and the matrix grows only to the limit; further pinches at the limit
                // give factor 1.
                float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                // Scaling about the focus point keeps the spot between the fingers still.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInBounds();
                return true;
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    /**
     * Maps a touch in view coordinates to a point in image pixels; with clipToBitmap the point is
     * kept inside the image.
     */
    public PointF touchToImagePoint(float x, float y, boolean clipToBitmap) {
        float[] point = {x, y};
        Matrix inverse = new Matrix();
        // If the matrix cannot be inverted, inverse stays the identity and the view point comes
        // back unchanged.
        getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        Drawable drawable = getDrawable();
        if (clipToBitmap && drawable != null) {
            // Example: a point mapping to x = -12 becomes 0, and one past the right edge becomes
            // the intrinsic width.
            point[0] = Math.max(0f, Math.min(drawable.getIntrinsicWidth(), point[0]));
            point[1] = Math.max(0f, Math.min(drawable.getIntrinsicHeight(), point[1]));
        }
        return new PointF(point[0], point[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; onScroll ignores multi-finger moves so pinches do not
        // also pan.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always true, so the view keeps receiving the whole gesture stream.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Starts with the whole image fitted and centred in the view.
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            // Fitting again makes this the new baseline, so a resize drops any pan and zoom.
            zoom = 1f;
            setImageMatrix(matrix);
        }
    }

    // Centres the image along an axis where it is smaller than the view, else keeps the view covered.
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(bounds);
            matrix.postTranslate(shift(bounds.left, bounds.right, getWidth()), shift(bounds.top, bounds.bottom, getHeight()));
        }
        // The matrix is applied even with no drawable, so a pan without an image still takes
        // effect.
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        // Image no wider than the view: 300 wide with left edge 20 in a 400 view shifts by 50 - 20
        // = 30, centring it.
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        // Wider image: left edge 50 shifts by -50, right edge 300 in a 400 view shifts by 100, and
        // edges at -100 and 900 need no shift.
        return start > 0 ? -start : (end < size ? size - end : 0f);
    }
}
