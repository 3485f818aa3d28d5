/*
 * Shows a page in a WebView configured from intent extras, with a title bar, an optional back
 * button and an optional function button that jumps to a given activity. Navigation is filtered:
 * the custom "lsbj" scheme goes to DeepLinkRouter, http and https load in place, one prefix is
 * handed to an external app, and other schemes are dropped. Requests to URLs containing a fixed
 * host fragment are fetched directly and returned for inline display. When a "fileArr" JSON array
 * is passed, previous/next buttons page through its entries. Images and stored links load in the
 * WebView, and other files go to DocumentOpener.
 */
package com.renrerex.lawyerestation.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.util.FileUtils;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.MimeTypeMap;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.shared.DeepLinkRouter;
import app.shared.DocumentOpener;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用web浏览界面
 */
public class WebActivity extends TitleLayoutActivity {
    private WebView webView;
    /**
     * Read from the "viewAsPC" extra before configureWebSettings, which switches to a desktop user
     * agent when this is set.
     */
    private boolean viewAsPc = false;

    /**
     * Parsed from the "fileArr" extra, and each entry is read for "name", "url" and "oos". It
     * stays null when the extra is absent or fails to parse, and then the page buttons are never
     * wired.
     */
    private JSONArray fileArray = null;
    /**
     * Zero-based position in fileArray, taken from the "fileIndex" extra and moved one step at a
     * time by the page buttons.
     */
    private int fileIndex = 0;
    private Button prevButton;
    private Button nextButton;


    private String getMimeType(String url) {
        String fileExtension = "*/*";
        String mimeType = "*/*";
        try {
            fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mimeType == null) {
            mimeType = "*/*";
        }

        return mimeType;
    }


    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };


    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onLoadResource(WebView webView, String s) {
            super.onLoadResource(webView, s);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the progress overlay that onPageStarted showed.
            LXProgressHUD.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LXProgressHUD.show(getSupportFragmentManager());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);

            // Returning true means the WebView does not load the URL itself.
            if ("lsbj".equals(uri.getScheme())) {
                try {
                    new DeepLinkRouter(WebActivity.this).route(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                // Returning false lets the WebView load web links in place.
                return false;
            } else if (url.startsWith("mqqwpa")) {
                // Opened by whatever installed app handles the URL; a failure to start it is
                // caught and only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_VIEW);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Any other scheme is consumed and never loaded.
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest req) {
            String url = req.getUrl().toString();
            // Matching URLs are downloaded here with a plain URLConnection and served with the
            // guessed MIME type, UTF-8 and a "Content-Disposition: inline" header, so the WebView
            // displays the file rather than treating it as a download. Any failure falls through
            // to the default handling below.
            if (url.contains("aliyuncs.com")) {
                try {

                    URL u = new URL(url);
                    URLConnection c = u.openConnection();


                    InputStream inputStream = c.getInputStream();

                    WebResourceResponse resp = new WebResourceResponse(getMimeType(url), "UTF-8", inputStream);
                    Map<String, String> response_headers = new HashMap<>();
                    response_headers.put("Content-Disposition", "inline");
                    resp.setResponseHeaders(response_headers);
                    return resp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return super.shouldInterceptRequest(webView, req);
        }
    };


    private View.OnClickListener pageNavListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The view tag picks the direction: 1000 steps back and 1001 steps forward, and a step
            // is skipped at either end. For 3 files at index 2, "next" leaves the index at 2.
            int t = Integer.valueOf(view.getTag().toString());
            if (t == 1000) { // 上一个文件
                if (fileIndex > 0) {
                    fileIndex--;
                }

            } else if (t == 1001) { // 下一个文件
                if (fileIndex < fileArray.length() - 1) {
                    fileIndex++;
                }
            }

            if (fileIndex < fileArray.length()) {
                JSONObject file = fileArray.optJSONObject(fileIndex);
                if (file != null) {
                    // The title reads like "(2/3) name", with a one-based position.
                    setTitleText(null, String.format("(%d/%d) %s", fileIndex + 1, fileArray.length(), file.optString("name")));

                    String url = file.optString("url");
                    // optString returns "" for a missing key, so an entry without "oos" falls to
                    // the URL branch.
                    String local = file.optString("oos");

                    if (local != null && !"".equals(local)) {
                        webView.loadUrl(local);
                    } else {

                        String exts = "png|jpg|jpeg|gif";
                        String ext = FileUtils.getExtensionFromUrl(url);
                        // The lower-cased extension is tested as a substring of the pipe-joined
                        // list. "JPG" becomes "jpg" and loads in the WebView, while "pdf" is not
                        // found and goes to DocumentOpener.
                        if (exts.indexOf(ext.toLowerCase()) != -1) {
                            webView.loadUrl(url);
                        } else {
                            new DocumentOpener(WebActivity.this).openDocumentFromLink(url);
                        }
                    }
                }
            }

            // Both buttons are reset from the final index, so "previous" is off at the first file
            // and "next" is off at the last.
            prevButton.setEnabled(fileIndex > 0);
            nextButton.setEnabled(fileIndex < fileArray.length() - 1);
        }
    };


    private void configureWebSettings() {

        WebSettings webSettings = webView.getSettings();
        // This is the same settings object as webSettings.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportMultipleWindows(false);

        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);

        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);


        // The fixed desktop user-agent string makes sites serve their desktop layout. It must be
        // in place before the first load, which onCreate ensures.
        if (viewAsPc) {
            // 电脑
            String ua = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Safari/537.36";
            webSettings.setUserAgentString(ua);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        String title = this.getIntent().getStringExtra("title");
        String url = this.getIntent().getStringExtra("url");
        viewAsPc = this.getIntent().getBooleanExtra("viewAsPC", false);

        Log.e("webactivityurl:", url);
        try {
            String tmp = this.getIntent().getStringExtra("fileArr");
            if (tmp != null) {
                fileArray = new JSONArray(tmp);
            }

            // Defaults to 0 when absent, and it is not checked against the array length here.
            fileIndex = this.getIntent().getIntExtra("fileIndex", 0);
            if (fileArray != null && fileArray.length() > 0) {

                // The prefix has no space before the passed title, so index 0 of 3 with the title
                // "Contract" gives "(1/3)Contract".
                title = String.format("(%d/%d)", fileIndex + 1, fileArray.length()) + title;

                // The page box and its buttons are shown and wired only for a non-empty array, so
                // pageNavListener never runs with fileArray null.
                findViewById(R.id.fileListPageNaviBox).setVisibility(View.VISIBLE);

                prevButton = findViewById(R.id.prevButton);
                nextButton = findViewById(R.id.nextButton);
                prevButton.setOnClickListener(pageNavListener);
                nextButton.setOnClickListener(pageNavListener);

                prevButton.setEnabled(fileIndex > 0);
                nextButton.setEnabled(fileIndex < fileArray.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.setTitleText(null, title);
        // The back button shows unless the caller passes showBackButton as false.
        if (this.getIntent().getBooleanExtra("showBackButton", true)) {
            this.showBackButton(null);
        }
        String buttonTextString = this.getIntent().getStringExtra("funcButtonTextString");
        // The function button appears only when its text is non-empty.
        if (StringUtils.isNotEmpty(buttonTextString)) {
            Button button = findViewById(R.id.titleFuncButton);
            button.setVisibility(View.VISIBLE);
            button.setText(buttonTextString);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Serializable funcButtonTo = getIntent().getSerializableExtra("funcButtonTo");
                    // When a target class is given, it starts in a cleared task with the scheme
                    // extra forwarded. This page finishes either way.
                    if (funcButtonTo != null) {
                        Intent intent = new Intent(WebActivity.this, (Class<?>) funcButtonTo);
                        //清空其他Activity
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (getIntent().getStringExtra("scheme") != null) {
                            intent.putExtra("scheme", getIntent().getStringExtra("scheme"));
                        }
                        startActivity(intent);
                    }
                    WebActivity.this.finish();
                }
            });
        }

        this.webView = findViewById(R.id.webView);
        this.configureWebSettings();

        webView.setDrawingCacheEnabled(true);
        webView.setWebChromeClient(chromeClient);
        // The clients are installed before loadUrl below, so the very first load already gets the
        // progress overlay and the URL filtering.
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
                try {
                    // Downloads are handed to an external viewer; if none can start, the error is
                    // only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.loadUrl(url);
    }
}
