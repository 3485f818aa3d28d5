/*
 * Handles the response for an upload read from a content Uri, using the display name and Uri
 * captured when the upload began. On success it appends {attr: url, name} to valueItems and a
 * "file" entry holding the Uri string to displayItems. It then rewrites "value" and redraws. On
 * failure it shows the server message, and the HUD is dismissed either way.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.close.cell;

import android.net.Uri;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.ResponseListener;

import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class UriUploadCallback implements ResponseListener {
    final FilePickCallback parent;
    final String fileName;
    final Uri uri;

    UriUploadCallback(FilePickCallback parent, String fileName, Uri uri) {
        this.parent = parent;
        this.fileName = fileName;
        this.uri = uri;
    }

    @Override
    public void requestFail(BaseRequest request, String msg, int errorCode) {
        ToastUtils.showToast(parent.cell.activity, msg);
        LXProgressHUD.dismiss();
    }

    @Override
    public void requestSuccess(BaseRequest request, String response) {
        try {
            JSONObject resObj = new JSONObject(response);
            String url = resObj.optString("url");
            Map<String, Object> map = new HashMap<>();
            map.put("attr", url);
            map.put("name", fileName);
            parent.cell.valueItems.add(map);
            parent.cell.data.putOpt("value", GsonUtil.toJson(parent.cell.valueItems));


            Map<String, Object> display = new HashMap<>();
            display.put("type", "file");
            // Entries of type "file" draw the generic icon, so refreshItems never reads this path;
            // it only records where the upload came from.
            display.put("path", uri.toString());
            parent.cell.displayItems.add(display);
            parent.cell.refreshItems(parent.cell.displayItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LXProgressHUD.dismiss();
    }
}
