/*
 * Registers a new account from a phone number, a name, an SMS code and a password typed twice.
 * sendVerifyCode requests the code and starts a 60-second CountDownTimer that locks the get-code
 * button. It shares the counting flag and the timer field with cancelCountDown, which the close
 * button and a failed send both use to unlock the button at once. submitRegister validates the
 * input locally, shows the HUD and sends the register request. Both requests report back to this
 * dialog through requestSuccess and requestFail, which tell them apart by request type. A
 * successful registration closes the dialog with a toast that asks the user to log in.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.enums.VerifyCodeType;
import com.renrerex.lawyerestation.main.WebActivity;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.InputFilters;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

public class AuthRegistDialog extends DialogFragment implements ResponseListener {

    private EditText phoneEdit;
    private EditText nameEdit;
    private EditText verifyCodeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private CheckBox agreementCheckBox;
    private Button getCodeButton;

    // 短信验证码倒计时状态
    private int countdownSeconds = 60;
    /**
     * True from the moment a code is sent until onFinish runs. While it is true, taps on the
     * get-code button do nothing.
     */
    private boolean counting = false;
    /**
     * Holds the running timer. Any earlier timer is cancelled before this field is replaced, so no
     * more than one timer updates the button.
     */
    private CountDownTimer countDownTimer;

    /**
     * Calls onFinish by hand before cancel, because cancel alone does not run onFinish. This
     * restores the button label, enables the button and clears counting straight away. It does
     * nothing when no timer was ever started.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    /**
     * The checks stop at the first failure, in this order: phone blank, phone format, name, code,
     * password characters, password blank, password length, password match and agreement.
     */
    private void submitRegister() {
        String phone = phoneEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String confirm = confirmPasswordEdit.getText().toString();

        if (StringUtils.isBlank(phone)) {
            ToastUtils.showToast(getContext(), "请先输入手机号码");
            return;
        }
        if (!DensityUtil.isPhoneNumber(phone)) {
            ToastUtils.showToast(getContext(), "请输入正确的手机号码");
            return;
        }
        if (StringUtils.isBlank(name)) {
            ToastUtils.showToast(getContext(), "请先输入您的姓名");
            return;
        }
        if (StringUtils.isBlank(verifyCode)) {
            ToastUtils.showToast(getContext(), "请先输入短信验证码");
            return;
        }
        // The pattern allows only digits, ASCII letters, space, underscore and hyphen. It needs at
        // least one character, so an empty password fails here and gets the special-character
        // message before the blank check below is reached.
        String regEx = "^[0-9a-zA-Z _-]+$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(password);
        if (!matcher.find()) {
            ToastUtils.showToast(getContext(), "密码内不能包含特殊字符");
            return;
        }
        if (StringUtils.isBlank(password)) {
            ToastUtils.showToast(getContext(), "请先输入密码");
            return;
        }
        // Only the length is tested here. For example, "abc123" (6 chars) passes, while "abc12"
        // (5) and any 17-character password fail; "123456" passes both this check and the pattern
        // above.
        if (password.length() < 6 || password.length() > 16) {
            ToastUtils.showToast(getContext(), "密码需要6-16位数字和字母组合");
            return;
        }
        if (!password.equals(confirm)) {
            ToastUtils.showToast(getContext(), "两次输入的密码不一致");
            return;
        }
        if (!agreementCheckBox.isChecked()) {
            ToastUtils.showToast(getContext(), "请先阅读并同意隐私政策和用户协议");
            return;
        }

        // The HUD is shown only once every check has passed. It is dismissed in requestFail or
        // when registration succeeds.
        LXProgressHUD.show(getFragmentManager());

        LawyerApi api = new LawyerApi(getContext());
        api.setListener(this);
        api.register(name, password, phone, verifyCode);
    }

    @Override
    public void dismiss() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.RoundedDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dlg_auth_regist,null);

        ImageButton closeButton = (ImageButton) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets and stops the timer before closing, so it does not keep ticking against
                // this dialog's button after dismissal.
                cancelCountDown();
                dismiss();
            }
        });
        closeButton.setVisibility(View.VISIBLE);

        TextView titleLabel = (TextView) view.findViewById(R.id.title_label);
        titleLabel.setText(getResources().getString(R.string.regist_title));

        view.findViewById(R.id.regist_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });

        agreementCheckBox = (CheckBox) view.findViewById(R.id.agreement_checkbox);

        view.findViewById(R.id.privacy_policy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "https://static.example/resource/yszc.html");
                getActivity().startActivity(intent);
            }
        });
        view.findViewById(R.id.user_agreement_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "https://static.example/resource/yhxy.html");
                getActivity().startActivity(intent);
            }
        });

        getCodeButton = (Button) view.findViewById(R.id.get_code_button);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });

        phoneEdit = (EditText) view.findViewById(R.id.phone_edittext);
        nameEdit = (EditText) view.findViewById(R.id.name_edit);
        verifyCodeEdit = (EditText) view.findViewById(R.id.verify_code_edit);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        confirmPasswordEdit = (EditText) view.findViewById(R.id.confirm_edit);

        // Each field gets its own cap: phone 11, name 16, both password fields 20 and code 6. The
        // code field is the only one without the no-space filter.
        phoneEdit.setFilters(new InputFilter[] {InputFilters.noSpaceFilter(), InputFilters.lengthFilter(11)});
        nameEdit.setFilters(new InputFilter[] {InputFilters.noSpaceFilter(), InputFilters.lengthFilter(16)});
        passwordEdit.setFilters(new InputFilter[] {InputFilters.noSpaceFilter(), InputFilters.lengthFilter(20)});
        confirmPasswordEdit.setFilters(new InputFilter[] {InputFilters.noSpaceFilter(), InputFilters.lengthFilter(20)});
        verifyCodeEdit.setFilters(new InputFilter[] {InputFilters.lengthFilter(6)});
        return view;
    }

    /**
     * Does nothing while a countdown is running. The phone number is trimmed before the checks.
     * The countdown starts as soon as the request is sent, not when the server replies, and a
     * failed send cancels it in requestFail.
     */
    private void sendVerifyCode() {
        if (!counting) {
            String phone = phoneEdit.getText().toString().trim();

            if (StringUtils.isEmpty(phone)) {
                ToastUtils.showToast(getContext(), "请先输入手机号码");
            } else if (!DensityUtil.isPhoneNumber(phone)) {
                ToastUtils.showToast(getContext(), "亲,请输入正确的手机号码~");
            } else {
                LawyerApi api = new LawyerApi(getContext());
                api.setListener(this);
                api.sendVerifyCode(phone, VerifyCodeType.REGIST);

                // countdownSeconds is read both here and for the timer length below, so changing
                // it changes the first label and the duration together.
                getCodeButton.setText(countdownSeconds + "秒后重发");
                getCodeButton.setEnabled(false);
                counting = true;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The timer runs for 60 × 1000 = 60000 ms and ticks every second. onTick receives
                // the milliseconds left, and integer division shows whole seconds; for example,
                // 59400 ms is shown as 59.
                countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
                    @Override
                    public void onTick(long l) {
                        getCodeButton.setText(l / 1000 + "秒后重发");
                    }

                    @Override
                    public void onFinish() {
                        getCodeButton.setText("获取验证码");
                        getCodeButton.setEnabled(true);
                        counting = false;
                    }
                }.start();
            }
        }
    }

    @Override
    public void requestFail(BaseRequest request, String message, int code) {
        // A failed send shows the message and unlocks the button at once so the user can retry. A
        // failed registration only shows the message. The HUD dismissal below runs for both,
        // although only registration showed the HUD.
        if (request.requestType == RequestType.Request_UserAuth_SendVerifyCode) {
            ToastUtils.showToast(getContext(), message);
            cancelCountDown();
        } else if (request.requestType == RequestType.Request_UserAuth_Regist) {
            ToastUtils.showToast(getContext(), message);
        }
        LXProgressHUD.dismiss();
    }

    @Override
    public void requestSuccess(BaseRequest request, String message) {
        // A successful registration only closes the dialog with a prompt to log in; it does not
        // sign the user in.
        if (request.requestType == RequestType.Request_UserAuth_SendVerifyCode) {
            ToastUtils.showToast(getContext(), "验证码已发送");
        } else if (request.requestType == RequestType.Request_UserAuth_Regist) {
            ToastUtils.showToast(getContext(), "注册成功,请登录");
            LXProgressHUD.dismiss();
            dismiss();
        }
    }
}
