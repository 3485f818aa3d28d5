// Stand-in for the EasyPhotos picker (com.huantansheng.easyphotos; not servable here: no registry here serves it):
// the builder returned by EasyPhotos.createCamera / createAlbum.
package com.huantansheng.easyphotos.Builder;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

/**
 * Options of one picker run; {@link #start(int)} opens it for a result.
 */
public class AlbumBuilder {
    private final Activity activity;
    private final boolean camera;

    public AlbumBuilder(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    /** Opens the picker; the result arrives in the activity's onActivityResult with this request code. */
    public void start(int requestCode) {
        Intent intent = new Intent(activity, EasyPhotosActivity.class);
        intent.putExtra(EasyPhotosActivity.EXTRA_CAMERA, camera);
        activity.startActivityForResult(intent, requestCode);
    }
}
