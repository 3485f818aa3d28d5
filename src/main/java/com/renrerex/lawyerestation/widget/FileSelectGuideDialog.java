/*
 * Shows a bottom-anchored list of attachment sources and starts the matching picker from the host
 * activity with that entry's request code. showGuide stores the host and the requested codes in
 * the arguments, then shows the dialog. onCreateDialog builds the list in a fixed order (camera,
 * album, file), skips codes that were not requested, and maps the tapped position back to its code
 * through a parallel list. start uses the fragment's own activity when the host is missing or
 * finishing, and turns a missing picker app or a security error into a toast.
 */
package com.renrerex.lawyerestation.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.huantansheng.easyphotos.EasyPhotos;
import com.renrerex.lawyerestation.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bottom list of the ways to attach a file. The chosen picker is started by the host activity, so the
 * result arrives in the host's onActivityResult with the entry's request code:
 * 3001 camera and 3002 album through EasyPhotos (extra "keyOfEasyPhotosResult", a list of Photo),
 * 3004 system file picker (Uri in data). 3003 (documents of the app) is not offered: the document
 * screen has no picking mode.
 */
public class FileSelectGuideDialog extends DialogFragment {
    /**
     * These codes also identify the entries stored in the arguments, so the list and the host's
     * onActivityResult use the same values.
     */
    private static final int REQUEST_CAMERA = 3001;
    private static final int REQUEST_ALBUM = 3002;
    private static final int REQUEST_FILE = 3004;

    private static final String ARG_CODES = "codes";

    /**
     * Not stored in the arguments, so a recreated fragment has it as null, and start then uses
     * getActivity.
     */
    private Activity host;

    /**
     * Camera, album and system file picker.
     */
    public void show(FragmentManager manager, FragmentActivity host) {
        showGuide(manager, host, new Integer[]{REQUEST_CAMERA, REQUEST_ALBUM, REQUEST_FILE});
    }

    /**
     * Only the entries whose request codes are given.
     */
    public void showGuide(FragmentManager manager, Activity host, Integer[] requestCodes) {
        this.host = host;
        // A null array gives an empty list that shows only the cancel button; null entries become
        // 0, which matches no entry.
        int[] codes = new int[requestCodes == null ? 0 : requestCodes.length];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = requestCodes[i] == null ? 0 : requestCodes[i];
        }
        Bundle args = new Bundle();
        args.putIntArray(ARG_CODES, codes);
        setArguments(args);
        show(manager, "FileSelectGuideDialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Iterating the fixed code order sets the display order no matter how the codes were
        // passed; duplicate codes show once and unknown codes are ignored.
        int[] codes = getArguments() == null ? null : getArguments().getIntArray(ARG_CODES);
        final List<Integer> offered = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int code : new int[]{REQUEST_CAMERA, REQUEST_ALBUM, REQUEST_FILE}) {
            if (codes != null && contains(codes, code)) {
                offered.add(code);
                labels.add(label(code));
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // which is the position in labels, and offered was filled in the same
                        // order, so get(which) yields the code of the tapped entry.
                        start(offered.get(which));
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        // Bottom gravity and full width make the list sit like a bottom sheet.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Applies the full width again each time the fragment starts, after the dialog has
            // been shown.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static boolean contains(int[] codes, int code) {
        return Arrays.stream(codes).anyMatch(c -> c == code);
    }

    /**
     * The default branch covers REQUEST_FILE and any other code.
     */
    private static String label(int code) {
        switch (code) {
            case REQUEST_CAMERA:
                return "拍照";
            case REQUEST_ALBUM:
                return "从相册选择";
            default:
                return "选择文件";
        }
    }

    private void start(int code) {
        Activity activity = host != null && !host.isFinishing() ? host : getActivity();
        if (activity == null) {
            return;
        }
        try {
            if (code == REQUEST_CAMERA) {
                // Started from the activity, so the result goes to the activity's
                // onActivityResult, not to this fragment.
                EasyPhotos.createCamera(activity).start(code);
            } else if (code == REQUEST_ALBUM) {
                EasyPhotos.createAlbum(activity).start(code);
            } else {
                // GET_CONTENT with any MIME type and CATEGORY_OPENABLE limits choices to content
                // that can be opened as a stream.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                activity.startActivityForResult(intent, code);
            }
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(activity, "没有可用的应用");
        } catch (SecurityException e) {
            ToastUtils.showToast(activity, "无法打开：" + e.getMessage());
        }
    }
}
