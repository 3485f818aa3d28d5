/*
 * Shows one image full screen in a zoomable PhotoView and closes when the photo is tapped. The
 * caller passes the image address through show, which stores it for onCreateView to load with
 * Glide.
 */
package com.renrerex.lawyerestation.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.renrerex.lawyerestation.R;

import com.github.chrisbanes.photoview.OnPhotoTapListener;

public class PreviewPhotoDialog extends DialogFragment {

    private String imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With this style, onCreateDialog drops the title bar and stretches the window over the
        // whole screen.
        setStyle(STYLE_NORMAL, R.style.full_screen_dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_fragment_show_photo, null);

        PhotoView photoView = rootView.findViewById(R.id.dialog_fragment_show_photo_view);
        // Glide loads imageUrl asynchronously into the PhotoView, which handles pinch zoom.
        Glide.with(getActivity()).load(imageUrl).into(photoView);

        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                dismiss();
            }
        });

        return rootView;
    }

    // the second argument is the image url; the fragment tag is always empty
    @Override
    public void show(FragmentManager fragmentManager, String imageUrl) {
        // imageUrl is stored after show() returns. The view that reads it is built later, when the
        // show transaction runs.
        super.show(fragmentManager,"");

        this.imageUrl = imageUrl;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
