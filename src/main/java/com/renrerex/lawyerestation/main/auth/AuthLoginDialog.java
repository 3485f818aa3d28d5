/*
 * Runs a full-screen login dialog with two modes: SMS code, or account and password. The mode is
 * held in authType, and a toggle button switches it and redraws the matching inputs. submitLogin
 * checks the current mode's fields and the agreement checkbox, then calls LawyerApi.login with
 * this dialog as listener. sendVerifyCode requests a login code and locks its button with a
 * CountDownTimer and the sendingCode flag. On a successful login, requestSuccess stores the
 * entered phone or account, the token and the profile in UserSession, and binds a stored push
 * token. It then closes the dialog, first opening the law office list when the returned office
 * status is not positive. An optional LoginCallback hears the login outcome.
 */
package com.renrerex.lawyerestation.main.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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
import com.renrerex.lawyerestation.main.WebActivity;
import com.renrerex.lawyerestation.main.auth.lawoffice.LawOfficeListDialog;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.InputFilters;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.Map;


public class AuthLoginDialog extends DialogFragment implements ResponseListener {

    private CountDownTimer countDownTimer;
    private Button sendCodeButton;
    private boolean sendingCode = false;
    /**
     * Lock period between code requests, in seconds; 60 gives a 60 000 ms timer.
     */
    private int countdownSeconds = 60;
    /**
     * Optional and set through setLoginListener; the response callbacks tell it of login success
     * or failure. When it is null, nobody is notified.
     */
    private LoginCallback loginListener;
    private CheckBox agreementCheck;
    private EditText phoneField, accountField, passwordField, codeField;
    /**
     * "sms" selects code login. Any other value, including null from the arguments, is treated as
     * account-and-password login by every check below.
     */
    String authType = "account";

    /**
     * Resets the send button at once: calling onFinish directly re-enables it and clears
     * sendingCode, then cancel stops the remaining ticks. Does nothing before the first code
     * request.
     */
    private void cancelCountDown() {
        if (this.countDownTimer != null) {
            this.countDownTimer.onFinish();
            this.countDownTimer.cancel();
        }
    }

    /**
     * In SMS mode the checks are phone presence, phone format and a non-blank code. In account
     * mode they are a non-blank account and password. Both modes then require the agreement box to
     * be ticked. Fields of the hidden mode are not checked.
     */
    private void submitLogin() {
        String account = this.accountField.getText().toString();
        String pass = this.passwordField.getText().toString();
        String phone = this.phoneField.getText().toString();
        String code = this.codeField.getText().toString();

        if ("sms".equals(this.authType)) {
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
        } else {

            if (StringUtils.isBlank(account)) {
                ToastUtils.showToast(this.getContext(), "请先输入手机号/账号");
                return;
            }

            if (StringUtils.isBlank(pass)) {
                ToastUtils.showToast(this.getContext(), "请先输入密码");
                return;
            }
        }
        if (!this.agreementCheck.isChecked()) {
            ToastUtils.showToast(this.getContext(), "请先阅读并同意隐私政策和用户协议");
            return;
        }

        LXProgressHUD.show(getFragmentManager());

        LawyerApi api = new LawyerApi(this.getContext());
        api.setListener(this);
        // In SMS mode the phone takes the account position. Both calls still pass whatever the
        // password and code fields hold, even when their layout is hidden.
        if ("sms".equals(this.authType)) {
            api.login(phone, pass, code);
        } else {
            api.login(account, pass, code);
        }
    }

    // Shows the inputs of the current login mode and prefills the last used phone or account
    private void updateAuthModeViews(View rootView) {
        UserSession us = UserSession.instance(this.getContext());

        if ("sms".equals(this.authType)) {
            Button btn = (Button) rootView.findViewById(R.id.smsOrPasswordButton);
            btn.setText("切换" + this.getResources().getString(com.renrerex.lawyerestation.R.string.login_w_password));
            TextView titleView = (TextView) rootView.findViewById(R.id.titleTextView);
            titleView.setText(
                    this.getResources().getString(com.renrerex.lawyerestation.R.string.login_w_sms));
            rootView.findViewById(R.id.inputWPasswordLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.inputWSMSLayout).setVisibility(View.VISIBLE);
            // The stored value replaces whatever was typed each time the mode switches, so
            // toggling back and forth discards edits in the shown field.
            phoneField.setText(us.getTmpPhone());
        } else {
            Button btn = (Button) rootView.findViewById(R.id.smsOrPasswordButton);

            btn.setText("切换" + this.getResources().getString(com.renrerex.lawyerestation.R.string.login_w_sms));
            TextView titleView = (TextView) rootView.findViewById(R.id.titleTextView);
            titleView.setText(
                    this.getResources().getString(com.renrerex.lawyerestation.R.string.login_w_password));
            rootView.findViewById(R.id.inputWPasswordLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.inputWSMSLayout).setVisibility(View.GONE);
            accountField.setText(us.getTmpAccount());
        }
    }

    /**
     * Requests a login code and then locks the send button. If requestFail reports a failed
     * request, it unlocks the button through cancelCountDown.
     */
    private void sendVerifyCode() {
        if (this.sendingCode) {
            return;
        }

        String phone = this.phoneField.getText().toString();
        if (StringUtils.isBlank(phone)) {
            ToastUtils.showToast(this.getContext(), "请先输入手机号码");
            return;
        }
        if (!DensityUtil.isPhoneNumber(phone)) {
            ToastUtils.showToast(this.getContext(), "请输入正确的手机号码");
            return;
        }

        LawyerApi api = new LawyerApi(this.getContext());
        api.setListener(this);
        api.sendVerifyCode(phone, VerifyCodeType.LOGIN);
        this.sendCodeButton.setText(this.countdownSeconds + "秒后重发");
        this.sendCodeButton.setEnabled(false);
        sendingCode = true;

        // Stops any older timer so its ticks and onFinish cannot overwrite the new countdown's
        // button text.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        // Keeps the send button disabled until a new code may be requested
        int countDownLen = this.countdownSeconds * 1000;
        // Ticks every 1000 ms, and the label shows whole seconds left by integer division: 59 999
        // ms left shows 59. After 60 000 ms, onFinish restores the send label and clears
        // sendingCode.
        this.countDownTimer = new CountDownTimer(countDownLen, 1000) {
            public void onFinish() {
                sendCodeButton.setText("获取验证码");
                sendCodeButton.setEnabled(true);
                sendingCode = false;
            }

            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText((millisUntilFinished / 1000) + "秒后重发");
            }
        }.start();
    }

    /**
     * Hides the soft keyboard before closing. If there is no focused view, the exception is caught
     * and printed, so super.dismiss still runs.
     */
    @Override
    public void dismiss() {
        try {
            InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.RoundCornersFullScreenDialog);

        // Without arguments the dialog opens in SMS mode. If arguments exist but lack "auth_type",
        // getString returns null and the mode checks fall through to account mode.
        this.authType = this.getArguments() == null ? "sms" : this.getArguments().getString("auth_type");
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window keeps its size when the keyboard opens, and the keyboard starts hidden.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_auth_login, null);
        final ImageButton backButton = (ImageButton) rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCountDown();
                dismiss();
            }
        });
        backButton.setVisibility(View.VISIBLE);

        this.accountField = (EditText) rootView.findViewById(R.id.accountField);
        this.passwordField = (EditText) rootView.findViewById(R.id.passwordField);
        this.phoneField = (EditText) rootView.findViewById(R.id.phoneField);
        this.codeField = (EditText) rootView.findViewById(R.id.codeField);
        this.agreementCheck = (CheckBox) rootView.findViewById(R.id.agreementCheckButton);

        // Each link starts WebActivity through the host activity, passing a page title and address
        // as extras.
        rootView.findViewById(R.id.PrivacyLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent Intent = new Intent(getContext(), WebActivity.class);
                Intent.putExtra("title", "隐私政策");
                Intent.putExtra("url", "https://static.example/resource/yszc.html");
                getActivity().startActivity(Intent);
            }
        });
        rootView.findViewById(R.id.AgreementLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent Intent = new Intent(getContext(), WebActivity.class);
                Intent.putExtra("title", "用户协议");
                Intent.putExtra("url", "https://static.example/resource/yhxy.html");
                getActivity().startActivity(Intent);
            }
        });
        Button smsBtn = (Button) rootView.findViewById(R.id.smsOrPasswordButton);
        // Flips between "sms" and "account", then redraws. Because only these two values are set
        // here, a null authType from the arguments becomes "sms" on the first toggle.
        smsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("sms".equals(authType)) {
                    authType = "account";
                } else {
                    authType = "sms";
                }
                updateAuthModeViews(rootView);
            }
        });

        // Must run after the four fields are looked up above, because it writes the stored phone
        // or account into them.
        updateAuthModeViews(rootView);

        final View submitButton = rootView.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });

        // Opens the reset dialog through the same fragment manager without dismissing this one.
        View forgetPasswordButton = rootView.findViewById(R.id.forgetPasswordButton);
        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthForgetPasswordDialog forgetPasswordDialog = new AuthForgetPasswordDialog();
                forgetPasswordDialog.show(getFragmentManager(), "");
            }
        });

        this.sendCodeButton = (Button) rootView.findViewById(R.id.sendCodeButton);
        this.sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });

        // setFilters replaces any layout filters. The phone is limited to 11 characters with no
        // spaces, the account and password to 20 with no spaces, and the code to 6.
        phoneField.setFilters(new InputFilter[] { InputFilters.noSpaceFilter(), InputFilters.lengthFilter(11) });
        accountField.setFilters(new InputFilter[] { InputFilters.noSpaceFilter(), InputFilters.lengthFilter(20) });
        codeField.setFilters(new InputFilter[] { InputFilters.lengthFilter(6) });
        passwordField.setFilters(new InputFilter[] { InputFilters.noSpaceFilter(), InputFilters.lengthFilter(20) });
        return rootView;
    }

    public void setLoginListener(LoginCallback listener) {
        this.loginListener = listener;
    }

    /**
     * A failed code request shows the message and unlocks the send button. A failed login shows
     * the message and notifies the listener. For any failure type, the overlay is dismissed and
     * the message is logged.
     */
    @Override
    public void requestFail(BaseRequest request, String msg, int status) {
        RequestType type = request.requestType;
        if (type == RequestType.Request_UserAuth_SendVerifyCode) {
            ToastUtils.showToast(this.getContext(), msg);
            this.cancelCountDown();
        } else if (type == RequestType.Request_UserAuth_Login) {
            ToastUtils.showToast(this.getContext(), msg);
            if (this.loginListener != null) {
                this.loginListener.onLoginFailed();
            }
        }

        LXProgressHUD.dismiss();
        LogUtil.log(msg);
    }

    @Override
    public void requestSuccess(BaseRequest request, String msg) {
        RequestType type = request.requestType;
        // The login response carries the session token, so it is not logged
        if (type != RequestType.Request_UserAuth_Login) {
            LogUtil.log(msg);
        }

        // A sent code only gets a confirmation toast, and the countdown keeps running.
        if (type == RequestType.Request_UserAuth_SendVerifyCode) {
            ToastUtils.showToast(this.getContext(), "验证码已发送");
        } else if (type == RequestType.Request_UserAuth_Login) {
            try {
                // The entered phone and account are saved in UserSession before the response is
                // parsed, so they are kept for the next prefill even if parsing fails. Empty
                // strings are skipped so that an unused field does not clear the saved value.
                String account = this.accountField.getText().toString();
                String phone = this.phoneField.getText().toString();
                if (!"".equals(phone)) {
                    UserSession.instance(this.getContext()).setTmpPhone(phone);
                }
                if (!"".equals(account)) {
                    UserSession.instance(this.getContext()).setTmpAccount(account);
                }

                // Expects the keys lsbjToken, userInfo and lawOfficeStatus. A missing key makes
                // get return null, the following toString or intValue throws, and the catch block
                // shows the generic error toast. Token and profile are stored before the status is
                // read, so a failure at the status step leaves them saved.
                Map loginData = GsonUtil.fromJson(msg);
                UserSession session = UserSession.instance(this.getContext());
                session.setUserToken(loginData.get("lsbjToken").toString());
                session.setUserProfile(loginData.get("userInfo").toString());

                String pushToken = session.getPushToken();
                // The push token is bound only when one was stored earlier; no listener is set on
                // this api object.
                if (StringUtils.isNotBlank(pushToken)) {
                    LawyerApi api = new LawyerApi(this.getContext());
                    api.bindPushToken(pushToken);
                }

                LXProgressHUD.dismiss();

                // The cast expects the number as a Double, as Gson gives for JSON numbers in an
                // untyped map. For example, 1.0 becomes 1 and just closes the dialog, while 0.0
                // becomes 0 and opens the law office list first.
                int officeStatus = ((Double) loginData.get("lawOfficeStatus")).intValue();
                session.setOfficeStatus(officeStatus);
                if (officeStatus > 0) {
                    this.dismiss();
                } else {
                    // The office list is shown through this dialog's fragment manager before this
                    // dialog dismisses itself.
                    LawOfficeListDialog lawOfficeListDialog = new LawOfficeListDialog();
                    lawOfficeListDialog.show(getFragmentManager(), "");
                    this.dismiss();
                }
                ToastUtils.showToast(this.getContext(), "登录成功");

                // The listener hears of success only after the dialog has been dismissed and the
                // toast shown.
                if (this.loginListener != null) {
                    this.loginListener.onLoginSuccess();
                }
            } catch (Exception e) {

                // Any parsing or session failure ends here: the overlay is dismissed and a generic
                // error toast is shown. The listener is not notified on this path.
                e.printStackTrace();
                LXProgressHUD.dismiss();
                ToastUtils.showToast(this.getContext(), "登录异常，请重新尝试");

            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
