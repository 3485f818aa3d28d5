/*
 * Shows either one web page or a list of files inside a WebView, using the URL, the title and an
 * optional JSON file list passed in the launching intent. onCreate reads the extras, builds the
 * title and the file navigation bar, configures WebSettings, attaches both clients and loads the
 * start URL. The view client shows the progress HUD while a page loads, fetches matching resource
 * requests itself, and sends custom-scheme links to DeepLinkRouter or to external apps. When a
 * file list is present, navClickListener moves fileIndex through fileArray and loads each entry,
 * so fileArray, fileIndex and the two buttons are state that onCreate sets and the listener reads.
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
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.util.FileUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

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

public class WebAndroidActivity extends TitleLayoutActivity {
    /**
     * Assigned in onCreate before initWebSettings runs, because initWebSettings reads its settings
     * object.
     */
    private WebView webView;
    //显示pc还是手机页面
    private boolean viewAsPc = false;



    //文件数组
    private JSONArray fileArray = null;
    //文件位置
    private int fileIndex = 0;
    //上一个按钮
    private Button prevButton;
    //下一个按钮
    private Button nextButton;

    /**
     * 重写WebChromeClient
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView web, String title) {
            super.onReceivedTitle(web, title);
        }

    };

    /**
     * 重写WebViewClient
     */
    private WebViewClient webClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Pairs with the show call in onPageStarted, so each page that finishes removes the
            // HUD shown for it.
            LXProgressHUD.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs for every page start, including pages that navClickListener loads, and uses the
            // activity's fragment manager to host the HUD.
            LXProgressHUD.show(getSupportFragmentManager());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
            // Requests whose URL contains this host substring are fetched here over a plain
            // URLConnection. Any other URL, or any exception while the stream is opened, falls
            // through to the default loading at the end.
            String url = request.getUrl().toString();
            if (url.contains("aliyuncs.com")) {
                try {
                    URL sUrl = new URL(url);
                    URLConnection connection = sUrl.openConnection();
                    InputStream inputStream = connection.getInputStream();
                    WebResourceResponse response = new WebResourceResponse(getMimeType(url), "UTF-8", inputStream);
                    Map<String, String> map = new HashMap<>();
                    // An inline Content-Disposition marks the body for display in place rather
                    // than as an attachment.
                    map.put("Content-Disposition", "inline");
                    response.setResponseHeaders(map);
                    return response;
                } catch (Exception e) {
                    // Only logged; control then drops to the default WebView handling below.
                    e.printStackTrace();
                }
            }
            return super.shouldInterceptRequest(webView, request);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself, while true means the link was
            // handled or dropped. Only http and https load in place: lsbj links go to
            // DeepLinkRouter, links starting with mqqwpa go to an external activity, and every
            // other scheme is swallowed.
            Uri uri = Uri.parse(url);

            if ("lsbj".equals(uri.getScheme())) {
                try {
                    new DeepLinkRouter(WebAndroidActivity.this).route(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }else if("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())){
                return false;
            }
            else if(url.startsWith("mqqwpa")){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_VIEW);
                // startActivity throws when no installed app handles the intent. The exception is
                // logged and the link is still consumed.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Any remaining scheme is neither loaded nor forwarded.
            return true;
        }
    };

    /**
     * 获取连接对应文件的 mimeType
     *
     * @param url
     * @return
     */
    private String getMimeType(String url) {
        String extension = "";
        String mimeType = "*/*";
        try {
            extension = MimeTypeMap.getFileExtensionFromUrl(url);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mimeType == null ? "*/*" : mimeType;
    }

    /**
     * 设置WebSettings
     */
    private void initWebSettings() {
        // This method must run after webView is assigned and after viewAsPc is read from the
        // intent, because it uses both.
        WebSettings webSettings = webView.getSettings();

        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);

        // 扩大比例的缩放
        webSettings.setUseWideViewPort(true);

        /*
         * 设置自适应屏幕，两者合用 setUseWideViewPort(true) 和 setLoadWithOverviewMode(true)
         */
        webSettings.setLoadWithOverviewMode(true);

        // 设置WebView是否支持多窗口，默认false
        webSettings.setSupportMultipleWindows(false);

        // 设置缓存模式: LOAD_NO_CACHE 不使用缓存，只从网络获取数据
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        /** 设置支持javascript */
        webSettings.setJavaScriptEnabled(true);

        // 设置 WebView 是否支持通过 JavaScript 打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        /**设置 WebView 是否允许 WebView 使用 File 协议*/
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        /**
         * 设置 WebView 布局算法
         * NARROW_COLUMNS
         调整列的大小以防止水平滚动
         */
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 启用地理定位
        webSettings.setGeolocationEnabled(true);

        // 设置 是否启用 DOM 存储API,默认false,如果开启，则应用程序可以使用localStorage
        webSettings.setDomStorageEnabled(true);


        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // viewAsPc changes only the user agent, swapping in a desktop browser string. When it is
        // false, the WebView keeps its default user agent.
        if (viewAsPc) {
            webSettings.setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Safari/537.36");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before any of the findViewById calls below.
        setContentView(R.layout.activity_web_android);
        //设置背景透明度
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        //窗口弹起自动调整大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent in = getIntent();
        String title = in.getStringExtra("title");
        String url = in.getStringExtra("url");
        viewAsPc = getIntent().getBooleanExtra("viewAsPC", false);
        Log.e("webactivityurl:", url);
        // A malformed fileArr extra throws inside this block. fileArray then stays null, fileIndex
        // stays 0 and the navigation setup is skipped, but the page still loads.
        try {
            String fileArr = getIntent().getStringExtra("fileArr");
            if (fileArr != null) {
                fileArray = new JSONArray(fileArr);
            }
            fileIndex = getIntent().getIntExtra("fileIndex", 0);

            if (fileArray != null && fileArray.length() > 0) {
                // With fileIndex 0 and three files, the title becomes (1/3) followed by the passed
                // title. fileIndex is 0-based while the shown position is 1-based.
                title = String.format("(%d/%d)", fileIndex + 1, fileArray.length()) + title;
                findViewById(R.id.file_nav_layout).setVisibility(View.VISIBLE);

                prevButton = (Button) findViewById(R.id.prev_button);
                nextButton = (Button) findViewById(R.id.next_button);

                prevButton.setOnClickListener(navClickListener);
                nextButton.setOnClickListener(navClickListener);

                // Prev is enabled only past the first entry and Next only before the last. At
                // index 2 of 3, Prev is enabled and Next is disabled; with a single file, both are
                // disabled.
                prevButton.setEnabled(fileIndex > 0);
                nextButton.setEnabled(!(fileIndex >= (fileArray.length() - 1)));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置页面标题
        setTitleText(null, title);

        //是否显示返回按钮
        if (getIntent().getBooleanExtra("showBackButton", true)) {
            showBackButton(null);
        }

        //界面的功能按钮
        this.findViewById(R.id.next_func_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // funcButtonTo carries a Class object. If it is present, that activity starts in a
                // new task that clears the existing one, and the scheme extra is forwarded; this
                // activity finishes either way.
                Serializable fnBtnTo = getIntent().getSerializableExtra("funcButtonTo");

                if (fnBtnTo != null) {
                    Intent intent = new Intent(WebAndroidActivity.this, (Class<?>) fnBtnTo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (getIntent().getStringExtra("scheme") != null) {
                        intent.putExtra("scheme", getIntent().getStringExtra("scheme"));
                    }
                    startActivity(intent);
                }
                finish();
            }
        });

        //界面的上一步按钮
        this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only closes this activity.
                finish();
            }
        });

        //实例化WebView控件
        webView = (WebView) this.findViewById(R.id.wv_web);

        //配置WebSettings
        initWebSettings();

        // 启用绘图缓存
        webView.setDrawingCacheEnabled(true);

        /**
         * 设置WebChromeClient类 　　WebChromeClient类主要辅助WebView处理Javascript的对话框、网站图标、网站标题以及网页加载的进度等
         */
        webView.setWebChromeClient(chromeClient);
        // Both clients are attached before loadUrl, so the first page already goes through
        // interception, link routing and the HUD.
        webView.setWebViewClient(webClient);

        /**
         * WebView下载的实现方法，setDownloadListener
         */
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                // Downloads are not saved. The URL is handed to an external app that can view it.
                try {
                    // The first parameter is the download URL. When no app can open it, the
                    // exception is caught and logged and nothing else happens.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Loads the start URL from the intent, not the current fileArray entry; a file entry
        // replaces it only when a navigation button is tapped.
        webView.loadUrl(url);
    }


    /**
     * Registered only when fileArray is non-empty, so fileArray and both buttons are set whenever
     * this runs. Buttons are told apart by view tags parsed as integers: 1000 steps back, 1001
     * steps forward, each clamped to the list bounds, and any other tag just reloads the current
     * entry.
     */
    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int t = Integer.valueOf(v.getTag().toString());
            if (t == 1000) {
                //prev
                if (fileIndex > 0) {
                    fileIndex--;
                }
            } else if (t == 1001) {
                //next
                if (fileIndex < fileArray.length() - 1) {
                    fileIndex++;
                }
            }

            if (fileIndex < fileArray.length()) {
                JSONObject fileObject = fileArray.optJSONObject(fileIndex);

                // optJSONObject returns null for an entry that is not an object. That entry is
                // skipped, but the buttons are still refreshed.
                if (fileObject != null) {
                    setTitleText(null, String.format("(%d/%d) %s", fileIndex + 1, fileArray.length(), fileObject.optString("name")));
                    String url = fileObject.optString("url");
                    String oosUrl = fileObject.optString("oos");

                    // A non-empty oos value takes priority and is loaded in the WebView as is.
                    // Otherwise the url value is used.
                    if (oosUrl != null && !"".equals(oosUrl)) {
                        webView.loadUrl(oosUrl);
                    } else {
                        String exn = FileUtils.getExtensionFromUrl(url).toLowerCase();
                        // The lower-cased extension is looked up as a substring of the
                        // pipe-separated list. jpg, found at index 4, counts as an image and loads
                        // in the WebView, while pdf is not found and goes to DocumentOpener.
                        if ("png|jpg|jpeg|gif".indexOf(exn) != -1) {
                            webView.loadUrl(url);
                        } else {
                            new DocumentOpener(WebAndroidActivity.this).openDocumentFromLink(url);
                        }
                    }
                }
            }

            // Runs after every tap, even when a boundary stopped the index from moving.
            prevButton.setEnabled(fileIndex > 0);
            nextButton.setEnabled(!(fileIndex >= (fileArray.length() - 1)));
        }
    };

}
