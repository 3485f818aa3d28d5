/*
 * Opens the file the user picks from the multi-file list dialog that
 * TemplateFormBuilder.openFilePreview builds. Each entry is a JSON object with "name", "url" and
 * optional "oos". The whole array and the picked index are passed along to the DocumentOpener
 * web-page calls.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import android.view.View;

import com.renrerex.lawyerestation.util.FileUtils;

import app.shared.DocumentOpener;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;

class FilePreviewItemClickListener implements MaterialDialog.ListCallback {
    final TemplateFormBuilder builder;
    final JSONArray files;

    FilePreviewItemClickListener(TemplateFormBuilder builder, JSONArray files) {
        this.builder = builder;
        this.files = files;
    }

    @Override
    public void onSelection(MaterialDialog dialog, View view, int index, CharSequence text) {
        JSONObject file = files.optJSONObject(index);
        String url = file.optString("url");
        String oos = file.optString("oos");
        DocumentOpener documentOpener = new DocumentOpener(builder.activity);
        // Without an "oos" link the URL extension decides the route. Images open as a web page
        // with "#inline" appended to the URL, and everything else goes to openDocumentFromLink.
        // The test is a substring search in "png|jpg|jpeg|gif", so "jpg" matches at index 4.
        if (oos == null || "".equals(oos)) {
            if ("png|jpg|jpeg|gif".indexOf(FileUtils.getExtensionFromUrl(url).toLowerCase()) != -1) {
                documentOpener.openWebPageWithFiles(file.optString("name"), url + "#inline",files,index);
            } else {
                documentOpener.openDocumentFromLink(url);
            }
        } else {
            documentOpener.openWebPageWithFiles(file.optString("name"), oos,files,index);
        }
    }
}
