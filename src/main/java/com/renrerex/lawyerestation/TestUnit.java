/*
 * Debug screen that shows the stored debug server address in an editable field, and on the save
 * button stores the field's trimmed text back through DebugUtils and confirms with a toast.
 */
package com.renrerex.lawyerestation;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.util.DebugUtils;
import com.renrerex.lawyerestation.util.ToastUtils;

/**
 * Debug screen (settings menu id -1): edits the debug server address the requests go to.
 */
public class TestUnit extends TitleLayoutActivity {
    private EditText urlEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_unit);
        setTitleText(null, "调试");
        showBackButton(null);

        urlEdit = findViewById(R.id.test_unit_debug_url);
        String url = DebugUtils.getDebugUrl(this);
        if (url != null) {
            urlEdit.setText(url);
            // Puts the cursor after the loaded address so editing continues at its end; skipped
            // when nothing is stored.
            urlEdit.setSelection(url.length());
        }
        findViewById(R.id.test_unit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so spaces around the address are not saved; an empty field is passed on
                // as an empty string.
                DebugUtils.setDebugUrl(TestUnit.this, urlEdit.getText().toString().trim());
                ToastUtils.showToast(TestUnit.this, "已保存");
            }
        });
    }
}
