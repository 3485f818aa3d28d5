// Replacement for PhotoView (com.github.chrisbanes.photoview; not servable here: no registry here serves it): an ImageView reporting taps on its photo (no zooming: this app only uses the tap).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that tells its OnPhotoTapListener where on the shown photo a tap landed; taps
 * beside the photo are not reported.
 */
public class PhotoView extends ImageView {
    private final GestureDetector gestures;
    private OnPhotoTapListener photoTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return photoTapListener != null;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return onTap(e.getX(), e.getY());
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    private boolean onTap(float x, float y) {
        Drawable d = getDrawable();
        if (photoTapListener == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return false;
        }
        // View coordinates -> drawable coordinates through the inverse of the image matrix.
        Matrix inverse = new Matrix();
        if (!getImageMatrix().invert(inverse)) return false;
        float[] pt = {x - getPaddingLeft(), y - getPaddingTop()};
        inverse.mapPoints(pt);
        float rx = pt[0] / d.getIntrinsicWidth();
        float ry = pt[1] / d.getIntrinsicHeight();
        if (rx < 0 || rx > 1 || ry < 0 || ry > 1) return false;
        photoTapListener.onPhotoTap(this, rx, ry);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }
}
