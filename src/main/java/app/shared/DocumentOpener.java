package app.shared;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.renrerex.lawyerestation.dto.DocumentVo;
import com.renrerex.lawyerestation.main.WebActivity;
import com.renrerex.lawyerestation.main.document.DocumentViewActivity;
import com.renrerex.lawyerestation.util.FileDownloader;
import com.renrerex.lawyerestation.util.FileUtils;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.ResponseListener;

/**
 * Opens files and links: images and web pages in WebActivity, other files are downloaded into the
 * FileDownloader cache and shown in DocumentViewActivity.
 */
public class DocumentOpener {
    /**
     * Compared with the lowercased extension, so IMG.JPG counts as an image.
     */
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("png", "jpg", "jpeg", "gif", "bmp", "webp");

    private final Activity activity;

    public DocumentOpener(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens a document of the document lists. Its url is either a direct http(s) address or the
     * encrypted address that rehash/dmsfile/view turns into one; without a url, dmsfile/view {id} gives
     * the address. Both replies: {url}.
     */
    public void openDocument(final DocumentVo document) {
        if (document == null) {
            return;
        }
        // An http(s) url opens directly. A non-blank other url is resolved by rehash, and a blank
        // one by id.
        final String title = document.getDirectoryName();
        String url = document.getUrl();
        if (isWebUrl(url)) {
            open(title, url);
            return;
        }
        showProgress();
        LawyerApi api = new LawyerApi(activity);
        api.setListener(new ResponseListener() {
            @Override
            public void requestSuccess(BaseRequest request, String msg) {
                LXProgressHUD.dismiss();
                // Any reply that yields no http(s) address ends in the cannot-preview toast,
                // including one without a url field.
                String address = parseAddress(msg);
                if (isWebUrl(address)) {
                    open(title, address);
                } else {
                    ToastUtils.showToast(activity, "抱歉，该文件暂时无法预览");
                }
            }

            @Override
            public void requestFail(BaseRequest request, String message, int code) {
                LXProgressHUD.dismiss();
                ToastUtils.showToast(activity, message);
            }
        });
        if (StringUtils.isNotBlank(url)) {
            api.loadRehashDocumentUrl(url);
        } else {
            api.loadDocumentUrl(String.valueOf(document.getId()));
        }
    }

    /**
     * Opens the file at url, titled with its file name.
     */
    public void openDocumentFromLink(String url) {
        if (!isWebUrl(url)) {
            ToastUtils.showToast(activity, "抱歉，该文件暂时无法预览");
            return;
        }
        open(FileUtils.getFileName(url), url);
    }

    /**
     * Shows a web page (or an image) in WebActivity.
     */
    public void openWebPage(String title, String url) {
        activity.startActivity(webIntent(title, url));
    }

    /**
     * Shows an online preview page in WebActivity.
     */
    public void openWebPageInApp(String title, String url) {
        activity.startActivity(webIntent(title, url));
    }

    /**
     * Shows file index of files ([{name, url, oos}]) in WebActivity, with previous/next buttons.
     */
    public void openWebPageWithFiles(String title, String url, JSONArray files, int index) {
        Intent intent = webIntent(title, url);
        // The list travels as JSON text. fileIndex is sent only together with fileArr.
        if (files != null) {
            intent.putExtra("fileArr", files.toString());
            intent.putExtra("fileIndex", index);
        }
        activity.startActivity(intent);
    }

    private Intent webIntent(String title, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("title", title == null ? "" : title);
        intent.putExtra("url", url);
        return intent;
    }

    /**
     * Images open as a web page; anything else is downloaded and shown in the document viewer.
     */
    private void open(final String title, String url) {
        String extension = FileUtils.getExtensionFromUrl(url);
        // A url without a recognised image extension is treated as a document and downloaded.
        if (extension != null && IMAGE_EXTENSIONS.contains(extension.toLowerCase())) {
            openWebPage(title, url);
            return;
        }
        showProgress();
        FileDownloader.init(activity).download(url, new FileDownloader.Callback() {
            @Override
            public void onSuccess(File file) {
                LXProgressHUD.dismiss();
                // The download may finish after the screen has closed. The progress is dismissed
                // either way, but nothing is started on a finishing activity.
                if (activity.isFinishing()) {
                    return;
                }
                Intent intent = new Intent(activity, DocumentViewActivity.class);
                intent.putExtra("path", file.getAbsolutePath());
                // A blank title falls back to the downloaded file's name.
                intent.putExtra("title", StringUtils.isBlank(title) ? file.getName() : title);
                activity.startActivity(intent);
            }

            @Override
            public void onFailure(String message) {
                LXProgressHUD.dismiss();
                // An empty failure message is replaced by a generic download-failed text.
                ToastUtils.showToast(activity, StringUtils.isBlank(message) ? "文件下载失败" : message);
            }
        });
    }

    private void showProgress() {
        if (activity instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            LXProgressHUD.show(manager);
        }
    }

    /**
     * The download address of a dmsfile/view reply: {url} (a bare address is accepted too).
     */
    private static String parseAddress(String msg) {
        if (msg == null) {
            return null;
        }
        String text = msg.trim();
        // An object reply yields its url field, or null when the field is missing or the JSON is
        // malformed.
        if (text.startsWith("{")) {
            try {
                return new JSONObject(text).optString("url", null);
            } catch (Exception e) {
                return null;
            }
        }
        if (text.startsWith("\"") && text.endsWith("\"") && text.length() > 1) {
            text = text.substring(1, text.length() - 1);
        }
        return text;
    }

    private static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
