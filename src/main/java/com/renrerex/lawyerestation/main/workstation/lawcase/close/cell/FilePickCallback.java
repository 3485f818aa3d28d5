/*
 * Takes the user's attachment choice, which is a file path, a photo or a content Uri, and checks
 * it against a 100 MB limit. It then reads the bytes and starts an upload through LawyerApi. Each
 * route registers its own response listener: FileUploadCallback, ImageUploadCallback or
 * UriUploadCallback. On success, that listener appends the result to the shared cell's valueItems
 * and displayItems. Only the first selected path or photo is used.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.close.cell;

import android.graphics.Bitmap;
import android.net.Uri;

import app.lawyer.api.LawyerApi;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.util.BitmapUtils;
import com.renrerex.lawyerestation.util.FileUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.io.IOException;
import java.util.ArrayList;

import com.renrerex.lawyerestation.logic.templateparser.AttachmentCallback;

class FilePickCallback implements AttachmentCallback {
    final InputFileCell cell;

    FilePickCallback(InputFileCell cell) {
        this.cell = cell;
    }

    @Override
    public void onFilesSelected(ArrayList<String> paths) {
        try {
            if (paths == null || paths.size() == 0) return;

            String file = paths.get(0);
            LawyerApi api = new LawyerApi(cell.activity);
            api.setListener(new FileUploadCallback(this));
            // 100 * 1024 * 1024 is 104,857,600 bytes. A larger file gets a toast asking the user
            // to upload it from a computer, and the method returns before any bytes are read.
            if (FileUtils.getFileLength(file) > 100 * 1024 * 1024) {  //限制能上传的文件大小  100M
                ToastUtils.showToast(cell.activity, "100M以上的文件请在电脑上上传");
                return;
            }
            // Ordering: the request data holds the file name, which FileUploadCallback splits on
            // "/" to get the display name, so it is set before the upload starts.
            api.setData(FileUtils.getFileName(file));
            api.uploadFile(FileUtils.readFileBytes(file), FileUtils.getExtensionFromUrl(file));

            // The current add button takes the file icon while the upload runs; the redraw after a
            // successful upload replaces this button with a new one.
            cell.addButton.setImageResource(R.mipmap.icon_input_file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPhotosSelected(ArrayList<Photo> photos) {
        try {
            if (photos == null || photos.size() == 0) return;
            // The progress HUD appears only on this path and is dismissed by the upload callback,
            // or here when the photo is refused or can't be read.
            LXProgressHUD.show(cell.activity.getSupportFragmentManager());

            Photo photo = photos.get(0);
            LawyerApi api = new LawyerApi(cell.activity);
            api.setListener(new ImageUploadCallback(this));

            // For photos the limit applies to the decoded bitmap's allocated memory, not the file
            // on disk. The bitmap is sent as PNG bytes, but the extension still comes from the
            // original path.
            Bitmap image = BitmapUtils.decodeScaledBitmap(photo.path);
            if (BitmapUtils.getAllocatedBytes(image) > 100 * 1024 * 1024) {  //限制能上传的文件大小  100M
                image.recycle();
                LXProgressHUD.dismiss();
                ToastUtils.showToast(cell.activity, "100M以上的文件请在电脑上上传");
                return;
            }
            // The local photo path becomes the request data. ImageUploadCallback takes the name
            // from its last "/" segment and uses the full path to draw the thumbnail.
            api.setData(photo.path);
            api.uploadFile(BitmapUtils.toPngBytes(image), FileUtils.getExtensionFromUrl(photo.path));
            image.recycle();
        } catch (Exception e) {
            LXProgressHUD.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public void onUriSelected(Uri uri) {
        try {
            // The size is checked first, so an oversized file is refused without being read.
            if (FileUtils.getUriFileSize(cell.activity, uri) > 100 * 1024 * 1024) {  //限制能上传的文件大小  100M
                ToastUtils.showToast(cell.activity, "100M以上的文件请在电脑上上传");
                return;
            }
            // The bytes are read through the content resolver and the name is queried from the
            // Uri, because this route has no file path to split.
            byte[] bytes = FileUtils.readAllBytes(cell.activity.getContentResolver().openInputStream(uri));
            String fileName = FileUtils.getDisplayName(cell.activity, uri);
            String extension = FileUtils.getExtensionFromUrl(fileName);
            LawyerApi api = new LawyerApi(cell.activity);
            // The name and Uri go straight to the listener, since this route sets no request data.
            api.setListener(new UriUploadCallback(this, fileName, uri));
            api.uploadFile(bytes, extension);
            cell.addButton.setImageResource(R.mipmap.icon_input_file);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast(cell.activity, "文件读取失败");
        }
    }
}
