// Stand-in for the AMap 3D map SDK (not available here): makes marker images.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Marker images.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {}

    /** The image of the bitmap, or null when there is no bitmap. */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }
}
