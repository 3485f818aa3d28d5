/*
 * Signs a user in with an account, a password and a chosen law office, then stores the session the
 * server returns. The office comes from a picker. Its listener, OfficePickerResultHandler, writes
 * selectedOffice and the button label back into this dialog, and submitLogin sends nothing until
 * that has happened. The dialog registers itself as the LawyerApi listener, so the reply arrives
 * in requestSuccess or requestFail. Those handlers save the token and profile, pick the next
 * dialog from the office status and notify the LoginCallback. The progress HUD shown before
 * sending is dismissed on both the success and the failure path of the login request.
 */
package com.renrerex.lawyerestation.main.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.renrerex.lawyerestation.util.LogUtil;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.OfficeDetailVo;
import com.renrerex.lawyerestation.main.WebActivity;
import com.renrerex.lawyerestation.main.auth.bindPhone.BindPhoneFromOldSystemLoginDialog;
import com.renrerex.lawyerestation.main.auth.lawoffice.LawOfficeListDialog;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.InputFilters;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;
import com.renrerex.lawyerestation.widget.LawOfficePickerDialog;

import java.util.Map;

import app.lawyer.api.LawyerApi;
import app.lawyer.api.BaseRequest;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;
import app.shared.UserSession;

public class AuthOldSystemLoginDialog extends DialogFragment implements ResponseListener {

    /**
     * Package-private, together with selectedOffice, so OfficePickerResultHandler can set them
     * directly. selectedOffice stays null until the picker reports a non-null office.
     */
    Button officeButton;
    OfficeDetailVo selectedOffice;

    private EditText accountEdit;
    private EditText passwordEdit;
    private CheckBox agreementCheckBox;

    /**
     * Optional. Each reply handler copies it into a local and checks it for null, so a login still
     * works when no listener was set.
     */
    private LoginCallback loginListener;

    public void setLoginListener(LoginCallback l) {
        loginListener = l;
    }

    /**
     * Uses the child fragment manager, so the picker is tied to this dialog's lifetime rather than
     * the activity's.
     */
    private void showOfficePicker(View view) {
        LawOfficePickerDialog picker = new LawOfficePickerDialog();
        picker.setOfficeSelectListener(new OfficePickerResultHandler(this));
        picker.show(getChildFragmentManager(), "LawOfficePickerDialog");
    }

    /**
     * The checks run in a fixed order and stop at the first failure with a toast: office, account,
     * password, agreement. The HUD is shown and the request sent only when all of them pass, so a
     * validation failure never leaves a spinner on screen.
     */
    private void submitLogin() {
        if (selectedOffice == null) {
            ToastUtils.showToast(getContext(), "请先选择您所在的律所");
            return;
        }

        String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (StringUtils.isBlank(account)) {
            ToastUtils.showToast(getContext(), "请先输入账号");
            return;
        }
        if (StringUtils.isBlank(password)) {
            ToastUtils.showToast(getContext(), "请先输入密码");
            return;
        }
        if (!agreementCheckBox.isChecked()) {
            ToastUtils.showToast(getContext(), "请先阅读并同意隐私政策和用户协议");
            return;
        }

        LXProgressHUD.show(getFragmentManager());

        LawyerApi api = new LawyerApi(getContext());
        api.setListener(this);
        // The office id is turned into a string by concatenating it with an empty string; for
        // example, id 42 is sent as "42" together with the office name.
        api.oldSystemLogin("" + selectedOffice.getId(), selectedOffice.getOfficeName(), account, password);
    }


    @Override
    public void dismiss() {
        // Hiding the keyboard can throw, for instance when no view has focus and getCurrentFocus
        // returns null. The exception is caught and printed so that super.dismiss below still
        // runs.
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
        // The title must be removed here, because requestWindowFeature has to be called before
        // content is set on the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window resizes when the keyboard opens, starts with the keyboard hidden and fills
        // the screen in both directions.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with a null parent, so the root's XML layout params are not taken from a
        // container; the full-screen size comes from onCreateDialog instead.
        View view = inflater.inflate(R.layout.dlg_auth_old_system_login, null);

        TextView titleLabel = (TextView) view.findViewById(R.id.title_label);
        titleLabel.setText(getResources().getString(R.string.old_login_title));

        ImageButton closeButton = (ImageButton) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeButton.setVisibility(View.VISIBLE);

        officeButton = (Button) view.findViewById(R.id.office_button);
        accountEdit = (EditText) view.findViewById(R.id.phone_edittext);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit);

        officeButton.setOnClickListener(v -> showOfficePicker(v));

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

        view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });

        view.findViewById(R.id.forget_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AuthForgetPasswordDialog().show(getFragmentManager(), "");
            }
        });

        accountEdit.setFilters(new InputFilter[] {InputFilters.noSpaceFilter(), InputFilters.lengthFilter(20)});
        passwordEdit.setFilters(new InputFilter[] {InputFilters.noSpaceFilter(), InputFilters.lengthFilter(20)});
        return view;
    }

    @Override
    public void requestFail(BaseRequest request, String message, int code) {
        // Only a failed login shows the server message and notifies the callback. The HUD
        // dismissal and the logging run for any request type.
        if (request.requestType == RequestType.Request_UserAuth_Login) {
            ToastUtils.showToast(getContext(), message);
            LoginCallback l = loginListener;
            if (l != null) {
                l.onLoginFailed();
            }
        }
        LXProgressHUD.dismiss();
        LogUtil.log(message);
    }

    @Override
    public void requestSuccess(BaseRequest request, String message) {
        LogUtil.log(message);
        if (request.requestType == RequestType.Request_UserAuth_Login) {
            try {
                // The body is read as a map. The keys lsbjToken and userInfo must be present,
                // because calling toString on a missing value throws a NullPointerException; that
                // exception lands in the catch below and shows the retry toast.
                Map<String, Object> resultMap = GsonUtil.fromJson(message);

                UserSession userSession = UserSession.instance(getContext());
                userSession.setUserToken(resultMap.get("lsbjToken").toString());
                userSession.setUserProfile(resultMap.get("userInfo").toString());

                // 绑定推送token
                String token = userSession.getPushToken();
                if (StringUtils.isNotBlank(token)) {
                    LawyerApi api = new LawyerApi(getContext());
                    api.bindPushToken(token);
                }

                LXProgressHUD.dismiss();

                // The value is cast straight to double, so the parsed value must be a Double;
                // anything else throws a ClassCastException into the catch. The int part is stored
                // and decides the next step. For example, 1 only closes this dialog, while 0 or a
                // negative value opens LawOfficeListDialog first.
                double officeStatus = (double) resultMap.get("lawOfficeStatus");
                userSession.setOfficeStatus(((Double)officeStatus).intValue());

                if (((Double)officeStatus).intValue() > 0) {
                    dismiss();
                } else {
                    new LawOfficeListDialog().show(getFragmentManager(), "");
                    dismiss();
                }

                ToastUtils.showToast(getContext(), "登录成功");

                // This runs after dismiss(), so the bind-phone dialog goes on the parent manager,
                // where it outlives this dialog.
                if (StringUtils.isBlank(userSession.getUserProfile().getMobile())) {
                    new BindPhoneFromOldSystemLoginDialog().show(getFragmentManager(), "BindPhoneFromOldSystemLoginDialog");
                }

                // The callback runs last, after the session is saved, the dialogs are switched and
                // the toast is shown.
                LoginCallback l = loginListener;
                if (l != null) {
                    l.onLoginSuccess();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LXProgressHUD.dismiss();
                ToastUtils.showToast(getContext(), "登录异常，请重新尝试");
            }
        }
    }
}
