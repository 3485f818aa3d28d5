/*
 * Handles the server response for a photo upload. On success the returned "url" and the photo's
 * file name go into valueItems. The local path goes into displayItems as type "img", so
 * refreshItems decodes the thumbnail from the device instead of fetching it. On failure the server
 * message is shown, and the HUD is dismissed in every outcome.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.close.cell;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.ResponseListener;

import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class ImageUploadCallback implements ResponseListener {
    final FilePickCallback parent;

    ImageUploadCallback(FilePickCallback parent) {
        this.parent = parent;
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
            if (request.data != null) {
                String[] parts = request.data.toString().split("/");
                map.put("name", (parts.length > 0 ? parts[parts.length - 1] : "文件"));
            }

            parent.cell.valueItems.add(map);
            parent.cell.data.putOpt("value", GsonUtil.toJson(parent.cell.valueItems));


            Map<String, Object> display = new HashMap<>();
            display.put("type", "img");
            display.put("path", request.data);
            parent.cell.displayItems.add(display);
            // The redraw rebuilds every thumbnail and the add button, so in a single-file cell the
            // add button is gone once this first entry is added.
            parent.cell.refreshItems(parent.cell.displayItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LXProgressHUD.dismiss();
    }
}
