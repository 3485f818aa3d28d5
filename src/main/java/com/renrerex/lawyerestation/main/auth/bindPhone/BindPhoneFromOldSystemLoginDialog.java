/*
 * Shows a full-screen dialog where the user enters a phone number and an SMS code to bind that
 * phone to their account. The send-code button calls sendVerifyCode, which checks the number, asks
 * LawyerApi for a code and starts a 60-second countdown that disables the button. The submit
 * button calls submitBind, which checks both fields, shows a progress indicator and calls
 * bindMobile. Both requests report back to this same object through requestSuccess and
 * requestFail, which tell them apart by request type. The fields are only filled in onCreateView,
 * so the send and submit paths rely on it having run first.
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

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.enums.VerifyCodeType;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

public class BindPhoneFromOldSystemLoginDialog extends DialogFragment implements ResponseListener {
    private EditText phoneEditText;
    private EditText codeEditText;
    private Button sendCodeButton;
    private CountDownTimer countDownTimer;
    /**
     * Countdown length in seconds; it sets the first button label and the timer total of 60 × 1000
     * = 60,000 ms.
     */
    private int countdownSeconds = 60;
    /**
     * Set from a send request until the timer finishes or the send fails; while it is set,
     * sendVerifyCode returns at once, so repeated taps do not send more codes.
     */
    private boolean isCounting = false;


    /**
     * Calls onFinish directly to restore the label, re-enable the button and clear isCounting,
     * then cancel stops the remaining ticks. Does nothing if no timer was ever started.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    private void sendVerifyCode() {
        if (isCounting) {
            return;
        }

        // The number is trimmed here, so surrounding spaces pass both checks; submitBind reads the
        // field without trimming.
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
        api.setListener(BindPhoneFromOldSystemLoginDialog.this);
        // The countdown starts as soon as the request is issued, without waiting for the reply; a
        // failure that reaches requestFail resets it through cancelCountDown.
        api.sendVerifyCode(phone, VerifyCodeType.REGIST);
        sendCodeButton.setText(countdownSeconds + "秒后重发");
        sendCodeButton.setEnabled(false);
        isCounting = true;
        // Stops any earlier timer so that two timers never write to the button at once.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            public void onFinish() {
                sendCodeButton.setText("获取验证码");
                sendCodeButton.setEnabled(true);
                isCounting = false;
            }

            // Integer division truncates, so 4,999 ms remaining shows 4 seconds.
            public void onTick(long millis) {
                sendCodeButton.setText((millis / 1000) + "秒后重发");
            }
        }.start();
    }


    /**
     * Returns without a request at the first failed check, in this order: blank phone, invalid
     * phone, blank code. Otherwise the result arrives later in requestSuccess or requestFail.
     */
    private void submitBind() {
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
        // The progress indicator is shown before the request; both callbacks dismiss it.
        LXProgressHUD.show(BindPhoneFromOldSystemLoginDialog.this.getFragmentManager());

        LawyerApi api = new LawyerApi(this.getContext());
        api.setListener(BindPhoneFromOldSystemLoginDialog.this);
        api.bindMobile(phone, code);

    }

    /**
     * Hides the soft keyboard from the focused view before closing; a missing focus, context or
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
        // Removes the window title; this has to be requested before content is added to the
        // dialog's window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The keyboard starts hidden and the window resizes when it opens; MATCH_PARENT in both
        // directions makes the dialog fill the screen.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bind_phone_from_old_system, null);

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
                submitBind();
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


    @Override
    public void requestFail(BaseRequest req, String err, int errcode) {
        // Only a failed send resets the countdown. The indicator is dismissed for either request
        // type, and the server's error text is shown.
        if (req.requestType == RequestType.Request_UserAuth_SendVerifyCode) {
            cancelCountDown();
        }
        LXProgressHUD.dismiss();
        ToastUtils.showToast(this.getContext(), err);
    }

    @Override
    public void requestSuccess(BaseRequest req, String response) {
        // A successful send only shows a toast, and the countdown keeps running; sends never show
        // the indicator, so there is none to dismiss.
        if (req.requestType == RequestType.Request_UserAuth_SendVerifyCode) {
            ToastUtils.showToast(this.getContext(), "验证码已发送");
        } else if (req.requestType == RequestType.Request_UserAuth_BindPhone) {
            LXProgressHUD.dismiss();
            // If closing throws, the exception is printed and the success toast is skipped.
            try {
                dismiss();
                ToastUtils.showToast(this.getContext(), "绑定成功");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
