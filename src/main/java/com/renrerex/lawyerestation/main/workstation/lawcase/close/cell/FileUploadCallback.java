/*
 * Handles the server response for an upload started from a file path. On success it reads the
 * returned "url", then appends an {attr, name} value entry and a "file" display entry to the cell.
 * It then rewrites the cell's "value" JSON and redraws. On failure it shows the server message,
 * and the progress HUD is dismissed in both cases.
 */
package com.renrerex.lawyerestation.main.workstation.lawcase.close.cell;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.ResponseListener;

import com.renrerex.lawyerestation.util.LogUtil;

import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class FileUploadCallback implements ResponseListener {
    final FilePickCallback parent;

    FileUploadCallback(FilePickCallback parent) {
        this.parent = parent;
    }

    @Override
    public void requestFail(BaseRequest request, String msg, int errorCode) {
        ToastUtils.showToast(parent.cell.activity, msg);
        LXProgressHUD.dismiss();
    }

    @Override
    public void requestSuccess(BaseRequest request, String response) {
        LogUtil.log(response);
        try {
            JSONObject resObj = new JSONObject(response);
            String url = resObj.optString("url");
            Map<String, Object> map = new HashMap<>();
            map.put("attr", url);
            if (request.data != null) {
                // The name is the last "/" segment of the path held in request.data, so
                // "/sdcard/Download/brief.pdf" gives "brief.pdf". When the data is null, the entry
                // is stored without a name.
                String[] parts = request.data.toString().split("/");
                map.put("name", (parts.length > 0 ? parts[parts.length - 1] : "文件"));
            }

            parent.cell.valueItems.add(map);
            parent.cell.data.putOpt("value", GsonUtil.toJson(parent.cell.valueItems));


            Map<String, Object> display = new HashMap<>();
            display.put("type", "file");
            display.put("path", request.data);
            parent.cell.displayItems.add(display);
            parent.cell.refreshItems(parent.cell.displayItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LXProgressHUD.dismiss();
    }
}
