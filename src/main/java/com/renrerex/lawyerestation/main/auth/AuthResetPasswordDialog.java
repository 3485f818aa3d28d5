/*
 * Lets a signed-in user set a new password. submitNewPassword checks the new password and its
 * confirmation, shows the HUD and calls changePassword with the first field and the new password,
 * with this dialog as the listener. For that request type, requestSuccess stores the reply and
 * closes the dialog, while requestFail shows the server message. The HUD is dismissed on both
 * paths.
 */
package com.renrerex.lawyerestation.main.auth;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.InputFilters;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;
import app.shared.UserSession;

/**
 * Changes the signed-in user's password: the first field (account_edit) takes the current password,
 * sent as oldPassword. On success the response body is saved as the session token.
 */
public class AuthResetPasswordDialog extends DialogFragment implements ResponseListener {

    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    private EditText accountEdit;

    /**
     * The current password is not checked here. A blank one is still sent to changePassword.
     */
    private void submitNewPassword() {
        String account = accountEdit.getText().toString();
        String password = newPasswordEdit.getText().toString();
        String confirm = confirmPasswordEdit.getText().toString();
        // The order is: blank check, then DensityUtil.isValidPassword (whose rule the user sees in
        // the toast below), then the match with the confirmation. The first failure shows its
        // toast and nothing is sent.
        if (StringUtils.isBlank(password)) {
            ToastUtils.showToast(getContext(), "请先输入密码");
            return;
        }
        if (!DensityUtil.isValidPassword(password)) {
            ToastUtils.showToast(getContext(), "密码长度为8-20位，且包含大小写字母和数字");
            return;
        }
        // Compared with equals, so case and every character count; for example, "Abcd1234" against
        // "abcd1234" fails.
        if (!password.equals(confirm)) {
            ToastUtils.showToast(getContext(), "两次输入的密码不一致");
            return;
        }

        // The HUD appears only after the local checks pass. requestFail or requestSuccess removes
        // it.
        LXProgressHUD.show(getFragmentManager());

        LawyerApi api = new LawyerApi(getContext());
        api.setListener(this);
        api.changePassword(account, password);
    }

    @Override
    public void dismiss() {
        // If no view has focus, getCurrentFocus returns null and the call throws. The exception is
        // caught and printed so the dialog still closes.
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

        View view = inflater.inflate(R.layout.dlg_auth_reset_password, null);

        ImageButton closeButton = (ImageButton) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeButton.setVisibility(View.VISIBLE);

        TextView titleLabel = (TextView) view.findViewById(R.id.title_label);
        titleLabel.setText(getResources().getString(R.string.change_password_title));

        accountEdit = (EditText) view.findViewById(R.id.account_edit);
        newPasswordEdit = (EditText) view.findViewById(R.id.password_edit);
        confirmPasswordEdit = (EditText) view.findViewById(R.id.confirm_edit);

        // The 20-character cap on the new-password fields matches the upper bound given in the
        // validation toast.
        accountEdit.setFilters(new InputFilter[] {InputFilters.noSpaceFilter(), InputFilters.lengthFilter(20)});
        newPasswordEdit.setFilters(new InputFilter[] {InputFilters.noSpaceFilter(), InputFilters.lengthFilter(20)});
        confirmPasswordEdit.setFilters(new InputFilter[] {InputFilters.noSpaceFilter(), InputFilters.lengthFilter(20)});

        view.findViewById(R.id.change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });
        return view;
    }

    @Override
    public void requestFail(BaseRequest request, String message, int code) {
        // Only a failed password change shows a message, but the HUD is dismissed for a failure of
        // any request type.
        if (request.requestType == RequestType.Request_UserAuth_ChangePassword) {
            ToastUtils.showToast(getContext(), message);
        }
        LXProgressHUD.dismiss();
    }

    @Override
    public void requestSuccess(BaseRequest request, String message) {
        // Any other request type leaves the HUD and the dialog as they are. For a password change,
        // the token is overwritten before the dialog closes.
        if (request.requestType == RequestType.Request_UserAuth_ChangePassword) {
            LXProgressHUD.dismiss();
            ToastUtils.showToast(getContext(), "密码修改成功");

            UserSession userSession = UserSession.instance(getContext());
            userSession.setUserToken(message);

            dismiss();
        }
    }
}
