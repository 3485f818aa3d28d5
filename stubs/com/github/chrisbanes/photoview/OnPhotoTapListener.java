// Replacement for PhotoView (com.github.chrisbanes.photoview; not servable here: no registry here serves it): the tap callback.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Called when the photo of a PhotoView is tapped; x and y are the tap's position on the photo as
 * fractions (0 to 1) of its width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
