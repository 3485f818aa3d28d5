/*
 * Shows a full-screen dialog that links a WeChat login to a phone number: the user enters the
 * number and an SMS code, and bindWechat sends them together with the WeChat openid and uid. It
 * has to be opened with showWithWechatInfo so that wechatInfo holds the openid and uid that
 * submitLogin reads. Send and submit requests both report back to this object, and requestSuccess
 * tells them apart by request type. On a successful bind it stores the returned token, profile and
 * office status in UserSession and registers any saved push token. It then either just closes or
 * opens LawOfficeListDialog first, and finally notifies the optional LoginSuccessListener.
 */
package com.renrerex.lawyerestation.main.auth.bindPhone;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;
import app.shared.UserSession;

import com.renrerex.lawyerestation.util.LogUtil;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.enums.VerifyCodeType;
import com.renrerex.lawyerestation.main.auth.lawoffice.LawOfficeListDialog;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.Map;

public class BindPhoneFromWechatLoginDialog extends DialogFragment implements ResponseListener {
    private EditText phoneEditText;
    private EditText codeEditText;
    private Button sendCodeButton;
    private CountDownTimer countDownTimer;
    private int countdownSeconds = 60;
    private boolean isCounting = false;
    /**
     * Optional callback run after a successful bind; when it is null, nothing is notified.
     */
    private LoginSuccessListener loginSuccessListener;
    /**
     * Map passed to showWithWechatInfo; its openid and uid entries are cast to String when read.
     */
    private Map wechatInfo;

    /**
     * Resets the send button after a failed send by calling onFinish directly, then cancel stops
     * any remaining ticks; does nothing if no timer exists.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    private void sendVerifyCode() {
        // Repeated taps during a countdown are ignored, so at most one code request is in flight
        // per countdown.
        if (isCounting) {
            return;
        }

        String phone = phoneEditText.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showToast(this.getContext(), "请先输入手机号码");
            return;
        }

        if (!DensityUtil.isPhoneNumber(phone)) {
            ToastUtils.showToast(this.getContext(), "亲,请输入正确的手机号码~");
            return;
        }

        LawyerApi api = new LawyerApi(this.getContext());
        api.setListener(this);
        // The code is requested with the BindWechat type, not the REGIST type used by the
        // old-system binding dialog.
        api.sendVerifyCode(phone, VerifyCodeType.BindWechat);
        sendCodeButton.setText(countdownSeconds + "秒后重发");
        sendCodeButton.setEnabled(false);
        isCounting = true;
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        // Any earlier timer was cancelled just above; this one runs for 60,000 ms with ticks one
        // second apart.
        countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            public void onFinish() {
                sendCodeButton.setText("获取验证码");
                sendCodeButton.setEnabled(true);
                isCounting = false;
            }

            // Integer division: 59,400 ms remaining shows 59.
            public void onTick(long millis) {
                sendCodeButton.setText((millis / 1000) + "秒后重发");
            }
        }.start();
    }


    /**
     * Runs the same phone checks as the send path plus a blank-code check, and does not trim the
     * phone. Once all checks pass, it shows the progress indicator and calls bindWechat with the
     * openid and uid from wechatInfo, which showWithWechatInfo must have set.
     */
    private void submitLogin() {
        String phone = phoneEditText.getText().toString();
        String code = codeEditText.getText().toString();

        if (StringUtils.isBlank(phone)) {
            ToastUtils.showToast(this.getContext(), "请先输入手机号码");
            return;
        }

        if (!DensityUtil.isPhoneNumber(phone)) {
            ToastUtils.showToast(this.getContext(), "请输入正确的手机号码");
            return;
        }

        if (StringUtils.isBlank(code)) {
            ToastUtils.showToast(this.getContext(), "请先输入短信验证码");
            return;
        }
        LXProgressHUD.show(BindPhoneFromWechatLoginDialog.this.getFragmentManager());
        LogUtil.log((String) wechatInfo.get("openid"));
        LawyerApi api = new LawyerApi(this.getContext());
        api.setListener(this);
        api.bindWechat(phone, code, (String) wechatInfo.get("openid"), (String) wechatInfo.get("uid"));
    }

    /**
     * Hides the keyboard from the focused view before closing; a missing focus, context or
     * activity is caught and printed, and the dialog still closes.
     */
    @Override
    public void dismiss() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.dismiss();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AlertDialogActivity);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The keyboard starts hidden and the window resizes around it; MATCH_PARENT makes the
        // dialog fill the screen.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bind_phone_from_wechat, null);

        final TextView titleTextView = view.findViewById(R.id.title_text_view);
        titleTextView.setText(this.getResources().getString(R.string.titlebar_title__bind_phone));

        // 返回按钮
        ImageButton signUpButton = view.findViewById(R.id.close_button);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        signUpButton.setVisibility(View.VISIBLE);

        View submitButton = view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLogin();
            }
        });

        sendCodeButton = view.findViewById(R.id.code_button);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendVerifyCode();
            }
        });

        phoneEditText = view.findViewById(R.id.phone_edit_text);
        // The verification-code field is looked up under the password_edit_text id.
        codeEditText = view.findViewById(R.id.password_edit_text);

        return view;
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setLoginSuccessListener(LoginSuccessListener listener) {
        loginSuccessListener = listener;
    }

    /**
     * show only schedules the fragment transaction, so storing the map right after it still
     * happens before the dialog's views exist. The dialog is added with an empty tag.
     */
    public void showWithWechatInfo(FragmentManager manager, Map params){
        super.show(manager,"");
        wechatInfo = params;
    }
    @Override
    public void requestFail(BaseRequest req, String err, int errcode) {
        // A failed send resets the countdown. A failed bind shows the error and hides the
        // progress indicator.
        if (req.requestType == RequestType.Request_UserAuth_SendVerifyCode) {
            cancelCountDown();
        }
        LXProgressHUD.dismiss();
        ToastUtils.showToast(this.getContext(), err);
    }

    @Override
    public void requestSuccess(BaseRequest req, String response) {
        // A successful send only shows a toast; the countdown keeps running.
        if (req.requestType == RequestType.Request_UserAuth_SendVerifyCode) {
            ToastUtils.showToast(this.getContext(), "验证码已发送");
        } else if (req.requestType == RequestType.Request_Auth_Bind_Wechat) {
            try {
                // The reply is parsed into a map whose lsbjToken, userInfo and lawOfficeStatus
                // entries are read below. If one is missing, the exception is caught and printed,
                // and the steps after it do not run.
                Map m = GsonUtil.fromJson(response);

                UserSession session = UserSession.instance(this.getContext());
                session.setUserToken(m.get("lsbjToken").toString());
                session.setUserProfile(m.get("userInfo").toString());

                // register the push token with the server
                String pushToken = session.getPushToken();
                // The push token is sent only when one is stored, and no listener is set on this
                // api object.
                if (StringUtils.isNotBlank(pushToken)) {
                    LawyerApi pushPushTokenApi = new LawyerApi(this.getContext());
                    pushPushTokenApi.bindPushToken(pushToken);
                }

                LXProgressHUD.dismiss();

                // The cast expects the parsed number as a Double, so 1.0 becomes 1. A status above
                // zero only closes this dialog, while zero or below opens the office list first.
                int officeStatus = ((Double) m.get("lawOfficeStatus")).intValue();
                session.setOfficeStatus(officeStatus);

                // 判断是否有领取律所，如果没有自动弹出填写律所类表进行领取
                if (officeStatus > 0) {
                    // 登陆成功则关闭这个界面了
                    dismiss();
                } else {
                    // The office list is shown through the same fragment manager before this
                    // dialog closes.
                    LawOfficeListDialog listDialog = new LawOfficeListDialog();
                    listDialog.show(getFragmentManager(), "");
                    dismiss();
                }

                // The toast and the listener run after dismiss on both branches.
                ToastUtils.showToast(this.getContext(), "登录成功");
                if(loginSuccessListener != null){
                    loginSuccessListener.onLoginSuccess();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Implemented by the caller to react once the WeChat bind has stored the session.
     */
    public interface LoginSuccessListener {
        void onLoginSuccess();
    }
}
