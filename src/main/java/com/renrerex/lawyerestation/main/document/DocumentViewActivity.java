/*
 * Displays a local file inside a reader view that fills the root layout, using the intent's title
 * and path extras.
 */
package com.renrerex.lawyerestation.main.document;

import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.tencent.smtt.sdk.TbsReaderView;

public class DocumentViewActivity extends TitleLayoutActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_document_view);

        setTitleText(null, getIntent().getStringExtra("title"));

        ViewGroup layout = (LinearLayout)findViewById(R.id.rootLayout);

        // 通过bundle把文件信息传给x5内核
        TbsReaderView tbsReaderView = new TbsReaderView(this, new TbsReaderView.ReaderCallback() { @Override public void onCallBackAction(Integer integer, Object o, Object o1) { } });
        // The reader, whose callback ignores every action, is added to fill the layout before the
        // file is opened.
        layout.addView(tbsReaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        String path = getIntent().getStringExtra("path");

        Bundle bundle = new Bundle();
        // The path from the intent goes in under the filePath key, and the reader's scratch
        // directory is the temp folder under the external storage root.
        bundle.putString("filePath", path);
        bundle.putString("tempPath", Environment.getExternalStorageDirectory() + "/" + "temp"); //加载临时文件
        tbsReaderView.openFile(bundle);
    }
}
