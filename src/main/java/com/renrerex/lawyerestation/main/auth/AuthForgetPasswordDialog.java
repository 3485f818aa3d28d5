/*
 * Runs a full-screen password-reset dialog in two steps: the user requests an SMS code for a phone
 * number, then submits the phone, the code and a new password entered twice. onCreateView wires
 * the buttons and input filters. sendVerifyCode and submitResetPassword check the fields locally
 * and hand the request to LawyerApi with this dialog as listener. requestSuccess and requestFail
 * then route each response by its request type. A CountDownTimer and the sendingCode flag are
 * shared by sendVerifyCode, cancelCountDown and the failure callback, and they keep the send
 * button locked for countdownSeconds after each request. A successful reset closes the dialog.
 */
package com.renrerex.lawyerestation.main.auth;

import android.app.Dialog;
import android.content.Context;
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

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.enums.VerifyCodeType;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.InputFilters;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

public class AuthForgetPasswordDialog extends DialogFragment implements ResponseListener {

    /**
     * True from the moment a code request is sent until the countdown finishes or is cut short;
     * while it is set, further send clicks return at once.
     */
    private boolean sendingCode = false;
    /**
     * Lock period between code requests, in seconds; 60 gives a 60 000 ms timer.
     */
    private int countdownSeconds = 60;
    private Button sendCodeButton;
    private CountDownTimer countDownTimer;
    private EditText phoneField, codeField;
    private EditText passwordField, confirmPasswordField;

     /**
      * Resets the send button at once: calling onFinish directly re-enables it and clears
      * sendingCode, then cancel stops the remaining ticks. Does nothing before the first code
      * request has created a timer.
      */
     private void cancelCountDown() {
        if (this.countDownTimer != null) {
            this.countDownTimer.onFinish();
            this.countDownTimer.cancel();
        }
    }

    /**
     * Runs the checks in a fixed order: non-blank phone, phone format, non-blank code, non-blank
     * password, password rule, and matching passwords. The first check that fails shows a toast
     * and returns without sending a request. The phone is not trimmed here, unlike in
     * sendVerifyCode.
     */
    private void submitResetPassword() {
        String phone = this.phoneField.getText().toString();
        String code = this.codeField.getText().toString();
        String pass = this.passwordField.getText().toString();
        String repass = this.confirmPasswordField.getText().toString();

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
        if (StringUtils.isBlank(pass)) {
            ToastUtils.showToast(this.getContext(), "请先输入密码");
            return;
        }
        if (!DensityUtil.isValidPassword(pass)) {
            ToastUtils.showToast(this.getContext(), "密码长度为8-20位，且包含大小写字母和数字");
            return;
        }
        if (!pass.equals(repass)) {
            ToastUtils.showToast(this.getContext(), "两次输入的密码不一致");
            return;
        }

        // The overlay stays up until requestSuccess or requestFail dismisses it.
        LXProgressHUD.show(getFragmentManager());

        LawyerApi api = new LawyerApi(this.getContext());
        api.setListener(this);
        api.resetPassword(phone, code, pass);
    }

    /**
     * The code request is sent before the lock starts; if the request fails, requestFail calls
     * cancelCountDown and ends the lock early.
     */
    private void sendVerifyCode() {
        if (this.sendingCode) {
            return;
        }

        // Surrounding whitespace is trimmed before the empty and format checks, and the trimmed
        // number is the one sent.
        String phone = this.phoneField.getText().toString().trim();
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
        api.sendVerifyCode(phone, VerifyCodeType.CHANGEPASSWORD);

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
        // ms left shows 59. onFinish restores the send label after 60 000 ms.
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
     * Hides the soft keyboard before closing. If no view has focus or the context is gone, the
     * exception is caught and printed, so super.dismiss still runs.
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
        // setStyle has to be called before the dialog is created, so it is set here rather than in
        // onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.RoundCornersFullScreenDialog);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Window features only take effect if they are requested before the dialog's content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window resizes when the keyboard opens so the form stays reachable, and the keyboard
        // starts hidden.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_auth_forget_password, null);
        final ImageButton backButton = (ImageButton) rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCountDown();
                dismiss();
            }
        });
        backButton.setVisibility(View.VISIBLE);

        TextView titleView = (TextView) rootView.findViewById(R.id.titleTextView);
        titleView.setText(
                this.getResources().getString(com.renrerex.lawyerestation.R.string.forget_password));
        final View submitButton = rootView.findViewById(R.id.resetPasswordButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitResetPassword();
            }
        });

        this.sendCodeButton = (Button) rootView.findViewById(R.id.sendCodeButton);
        this.sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
        this.phoneField = (EditText) rootView.findViewById(R.id.accountField);
        this.codeField = (EditText) rootView.findViewById(R.id.codeField);
        this.passwordField = (EditText) rootView.findViewById(R.id.passwordField);
        this.confirmPasswordField = (EditText) rootView.findViewById(R.id.confirmPasswordField);

        // setFilters replaces any filters set in the layout. The code is limited to 6 characters,
        // the phone to 11 with no spaces, and both passwords to 20 with no spaces.
        this.codeField.setFilters(new InputFilter[] { InputFilters.lengthFilter(6) });
        this.phoneField.setFilters(new InputFilter[] { InputFilters.noSpaceFilter(), InputFilters.lengthFilter(11) });
        this.passwordField.setFilters(new InputFilter[] { InputFilters.noSpaceFilter(), InputFilters.lengthFilter(20) });
        this.confirmPasswordField
                .setFilters(new InputFilter[] { InputFilters.noSpaceFilter(), InputFilters.lengthFilter(20) });

        return rootView;
    }

    /**
     * A failed code request shows the server message and unlocks the send button. A failed reset
     * shows the message, or a default failure text when the message is blank. The overlay is
     * dismissed for every failure type.
     */
    @Override
    public void requestFail(BaseRequest request, String msg, int status) {
        RequestType type = request.requestType;
        if (type == RequestType.Request_UserAuth_SendVerifyCode) {
            ToastUtils.showToast(this.getContext(), msg);
            this.cancelCountDown();
        } else if (type == RequestType.Request_UserAuth_ResetPassword) {
            if (StringUtils.isBlank(msg)) {
                msg = "修改失败";
            }
            ToastUtils.showToast(this.getContext(), msg);
        }

        LXProgressHUD.dismiss();
    }

    /**
     * A sent code only shows a toast and leaves the countdown running. A successful reset
     * dismisses the overlay, tells the user to log in again, and closes this dialog.
     */
    @Override
    public void requestSuccess(BaseRequest request, String msg) {
        RequestType type = request.requestType;
        if (type == RequestType.Request_UserAuth_SendVerifyCode) {
            ToastUtils.showToast(this.getContext(), "验证码已发送");
        } else if (type == RequestType.Request_UserAuth_ResetPassword) {
            LXProgressHUD.dismiss();
            ToastUtils.showToast(this.getContext(), "密码已修改，请重新登录");
            this.dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
