// Stand-in for the EasyPhotos picker (com.huantansheng.easyphotos; not servable here: no registry here serves it):
// the entry points the app calls, launching the small picker activity below.
package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;

/**
 * Starts the camera or the album; the result comes back to the activity's onActivityResult with
 * {@link #RESULT_PHOTOS} (ArrayList of Photo) and {@link #RESULT_SELECTED_ORIGINAL}.
 */
public class EasyPhotos {
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";
    public static final String RESULT_SELECTED_ORIGINAL = "keyOfEasyPhotosResultSelectedOriginal";

    private EasyPhotos() {
    }

    /** Takes one photo with the system camera. */
    public static AlbumBuilder createCamera(Activity activity) {
        return new AlbumBuilder(activity, true);
    }

    /** Picks photos with the system image picker. */
    public static AlbumBuilder createAlbum(Activity activity) {
        return new AlbumBuilder(activity, false);
    }
}
