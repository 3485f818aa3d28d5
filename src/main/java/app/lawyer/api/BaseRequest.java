/*
 * Base class for API calls. A subclass calls request or send with a method path and its
 * parameters. send wraps them with device and session fields, signs them with an MD5 digest and
 * hands the form to HttpRequest with this object as callback. The reply returns through onSuccess
 * or onFailure, which report to the listener from setListener, if one is set. A non-success reply
 * that marks the token invalid also logs the user out and reopens MainActivity, except for calls
 * under the userauth path.
 */
package app.lawyer.api;

import android.content.Context;
import android.content.Intent;

import com.renrerex.lawyerestation.util.LogUtil;

import app.shared.UserSession;

import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.response.Response;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.AppConfig;
import com.renrerex.lawyerestation.util.DebugUtils;
import com.renrerex.lawyerestation.util.HttpRequest;
import com.renrerex.lawyerestation.util.ParamEncoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseRequest implements HttpRequest.Callback {

    public Object data;
    /**
     * Shared by every request instance; send passes it to AppConfig, UserSession and HttpRequest,
     * and openMainActivity starts the activity from it.
     */
    protected static Context context;
    private ResponseListener listener;
    /**
     * Path of the last send, read by getApiName when the reply arrives.
     */
    private String currentPath;

    /**
     * Set by send so a listener receiving this object can tell which call answered.
     */
    public RequestType requestType;

    /**
     * Joins each field label with its value in fixed order (method, public, private, timestamp)
     * and returns the MD5 digest as 32 lowercase hex characters; changing any label, the order or
     * a value changes the result.
     */
    private String computeSign(String method, String pubParams, String privParams, String time) {
        String m = "method";
        String pp = "publicParam";
        String prp = "privateParam";
        String t = "timestamp";

        StringBuilder sb = new StringBuilder();
        sb.append(m);
        sb.append(method);
        sb.append(pp);
        sb.append(pubParams);
        sb.append(prp);
        sb.append(privParams);
        sb.append(t);
        sb.append(time);

        String val = sb.toString();

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md5.update(val.getBytes());
        byte[] m1 = md5.digest();
        StringBuffer buf = new StringBuffer();
        for (int offset = 0; offset < m1.length; offset++) {
            // Java bytes are signed, so each is moved into 0..255 and one below 16 gets a leading
            // zero: byte -1 becomes 255, written ff, and byte 5 becomes 05, giving two characters
            // per byte.
            int i = m1[offset];
            if (i < 0)
                i += 256;
            if (i < 16)
                buf.append(0);
            buf.append(Integer.toHexString(i));
        }
        val = buf.toString();
        return val;
    }

    /**
     * Returns the first path segment, e.g. userauth for userauth/login, or an empty string before
     * any send.
     */
    private String getApiName() {
        if (currentPath == null) {
            return "";
        } else {
            return currentPath.split("/")[0];
        }
    }

    protected String getUrl(String url) {
        return appendParams(url, null);
    }

    /**
     * Adds ? or & depending on whether the URL already has a query, appends each entry as
     * key=value&, then drops the last character: url with null params becomes url? and then url
     * again, and url?a=1 with {b=2} becomes url?a=1&b=2&, then url?a=1&b=2.
     */
    protected String appendParams(String url, Map params) {
        StringBuilder sb = new StringBuilder(url);
        if (sb.indexOf("?") == -1) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        if (params != null) {
            Iterator it = params.entrySet().iterator();
            Map.Entry entry;
            while (it.hasNext()) {
                entry = (Map.Entry)it.next();
                sb.append(entry.getKey());
                sb.append('=');
                sb.append(entry.getValue());
                sb.append('&');
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    protected void request(String path, Map params, RequestType type) {
        send(path, params, null, "", type);
    }

    /**
     * Builds and sends one signed call; data and fileName go to HttpRequest with the form, and
     * request passes null and an empty name.
     */
    protected void send(String path, Map params, byte[] data, String fileName, RequestType type) {
        requestType = type;

        currentPath = path;
        if (params == null) {
            params = new HashMap();
        }

        String pubParams = "";
        String privateParams = "";
        Map pubParamsMap = new HashMap();
        pubParamsMap.put("deviceId", AppConfig.getDeviceId(context));
        pubParamsMap.put("appCode", "lawapp");
        pubParamsMap.put("version", AppConfig.getVersionName(context));
        pubParamsMap.put("versionCode", AppConfig.getVersionCode(context) + "");
        pubParamsMap.put("clientType", "android");
        pubParamsMap.put("packageName", AppConfig.getPackageName(context));

        String token = UserSession.instance(context).getUserToken();
        // The token field is added only when the session holds a non-empty token.
        if (token != null && !"".equals(token)) {
            pubParamsMap.put("lsbjToken", token);
        }

        try {
            privateParams = ParamEncoder.encode(GsonUtil.toJson(params));
            pubParams = ParamEncoder.encode(GsonUtil.toJson(pubParamsMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Timestamp in whole seconds; the same string goes into both the signature and the form.
        String time = (System.currentTimeMillis() / 1000) + "";
        String v = computeSign(path, pubParams, privateParams, time);

        Map ps = new HashMap();
        ps.put("method", path);
        ps.put("privateParam", privateParams);
        ps.put("publicParam", pubParams);
        ps.put("sign", v);
        ps.put("timestamp", time);

        String baseUrl = DebugUtils.isDebug() ? DebugUtils.getDebugUrl(context) : "https://appexchange.lawapp.example/api/api";
        LogUtil.log(baseUrl);

        HttpRequest r = new HttpRequest(context);
        r.setCallback(this);
        // getUrl adds no parameters here, so it returns baseUrl unchanged and the signed fields
        // are passed only through ps.
        r.execute(getUrl(baseUrl), ps , data, fileName);
    }

    /**
     * 当网络请求数据失败时会调用该方法
     */
    @Override
    public void onFailure(HttpRequest req, String msg) {
        if (listener != null) {
            listener.requestFail(this,
                    Response.Status.ServerNetError.message,
                    Response.Status.ServerNetError.code);
        }
    }

    /**
     * 当网络请求返回数据成功后会调用该方法
     */
    @Override
    public void onSuccess(HttpRequest req, String msg) {
        try {
            // A parse failure here, or any other exception below, ends in the outer catch and is
            // reported as ClientNetError.
            Response response = GsonUtil.fromJson(msg, Response.class);
            Object data = response.getData();
            if (response.getStatus() == Response.Status.SUCCESS.code) {
                // An exception thrown by the listener's requestSuccess is reported to the same
                // listener as ClientNetError, so requestFail can follow requestSuccess.
                try {
                    if (listener != null) {
                        listener.requestSuccess(this, response.getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.requestFail(this,
                                Response.Status.ClientNetError.message,
                                Response.Status.ClientNetError.code);
                    }
                }
            } else {
                // Only calls whose path does not start with userauth trigger the logout.
                if (response.tokenInvalid() && !"userauth".equals(getApiName())) {
                    UserSession.instance(context).logoutOptionallyConfirm(BaseRequest::openMainActivity, false);
                }

                if (listener != null) {
                    listener.requestFail(this, response.getMessage(), response.getStatus());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.requestFail(this,
                        Response.Status.ClientNetError.message,
                        Response.Status.ClientNetError.code);
            }
        }
    }

    private static void openMainActivity() {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP closes activities above an existing MainActivity instead of stacking a new
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(intent);
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }
}
