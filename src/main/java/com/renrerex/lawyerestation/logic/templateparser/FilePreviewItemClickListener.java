package com.renrerex.lawyerestation.logic.templateparser;

import android.view.View;

import com.renrerex.lawyerestation.util.FileUtils;

import app.shared.DocumentOpener;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opens one file from the list. Image and oos viewers receive the whole array and the index, so
 * paging among files is possible.
 */
class FilePreviewItemClickListener implements MaterialDialog.ListCallback {
    final TemplateFormBuilder builder;
    final JSONArray files;

    FilePreviewItemClickListener(TemplateFormBuilder templateFormBuilder, JSONArray jSONArray) {
        this.builder = templateFormBuilder;
        this.files = jSONArray;
    }

    @Override
    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
        JSONObject optJSONObject = files.optJSONObject(i);
        String optString = optJSONObject.optString("url");
        String optString2 = optJSONObject.optString("oos");
        DocumentOpener documentOpener = new DocumentOpener(builder.activity);
        if (optString2 == null || "".equals(optString2)) {
            if ("png|jpg|jpeg|gif".indexOf(FileUtils.getExtensionFromUrl(optString).toLowerCase()) != -1) {
                // The "#inline" suffix is added only in this multi-file path, not in the
                // single-file preview.
                documentOpener.openWebPageWithFiles(optJSONObject.optString("name"), optString + "#inline",files,i);
            } else {
                documentOpener.openDocumentFromLink(optString);
            }
        } else {
            documentOpener.openWebPageWithFiles(optJSONObject.optString("name"), optString2,files,i);
        }
    }
}
