/*
 * Plain stand-in for Tencent X5's TbsReaderView (a document renderer). The real class in tbssdk 44286,
 * which is otherwise used as it is, refuses every construction ("Current SDK not support
 * TbsReaderView."), on any device and under Robolectric, and the X5 core it would render with is not in
 * the jar. This class takes its place on the classpath (compiled sources come before the jar) with the
 * members the app calls; it shows which file was opened, and the text of plain-text files, so that the
 * document screen runs. It does not render documents.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private final TextView textView;

    /**
     * The callback is never called here, unlike the X5 reader, which reports its actions through
     * it.
     */
    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        textView = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(textView);
        addView(scroll);
    }

    /** Opens the file named by the "filePath" entry of the bundle. */
    public void openFile(Bundle bundle) {
        // The X5 reader's "tempPath" entry is ignored here.
        File file = new File(String.valueOf(bundle.getString("filePath")));
        StringBuilder text = new StringBuilder(file.getName());
        if (!file.isFile()) {
            text.append("\n\n文件不存在");
        } else if (file.getName().toLowerCase().endsWith(".txt")) {
            try {
                text.append("\n\n").append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                text.append("\n\n文件无法读取");
            }
        } else {
            text.append("\n\n").append(file.length()).append(" 字节，此处不能预览该类型的文件");
        }
        textView.setText(text);
    }
}
