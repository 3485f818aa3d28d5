/*
 * Builds a full-screen chooser where each option row opens a login sub-dialog or starts WeChat
 * authorization. Account and SMS login share AuthLoginDialog and are told apart by its auth_type
 * argument, while old-system login has its own dialog. The WeChat path fetches platform info,
 * sends openid and uid to the server, and then either stores the token and profile or opens a
 * phone-binding dialog. The back key needs two presses: the key listener and a timer share the
 * exitPending flag. setListener should be called before showing, because the sub-dialog callbacks
 * read the listener at the moment they fire.
 */
package com.renrerex.lawyerestation.main.auth;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.renrerex.lawyerestation.util.LogUtil;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.auth.bindPhone.BindPhoneFromWechatLoginDialog;
import com.renrerex.lawyerestation.main.auth.lawoffice.LawOfficeListDialog;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.shared.UserSession;

import java.util.Map;


import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.ResponseListener;

/**
 * This is a full-screen login chooser offering account, SMS, the old system and WeChat login.
 * Every successful path calls listener.onComplete() before it dismisses this dialog.
 */
public class AuthDialog extends DialogFragment {
    /**
     * Set by the first back press and cleared by a 2200 ms timer. A second press while it is still
     * true completes and dismisses the dialog.
     */
    private boolean exitPending;
    /**
     * May be null, and every call site checks it before calling onComplete. It is not stored in
     * the arguments bundle, so a recreated fragment starts without it.
     */
    private LoginListener listener;


    /**
     * type becomes the auth_type argument, and the callers pass account or sms. The sub-dialog is
     * shown in the same fragment manager as this chooser and stacks on top of it; its success
     * callback both notifies the listener and closes the chooser.
     */
    private void showAuthLoginDialog(String type) {
        AuthLoginDialog dlg = new AuthLoginDialog();
        Bundle b = new Bundle();
        b.putString("auth_type", type);
        dlg.setArguments(b);
        dlg.setLoginListener(new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                if (AuthDialog.this.listener != null) {
                    AuthDialog.this.listener.onComplete();
                }
                AuthDialog.this.dismiss();
            }
        });
        dlg.show(this.getFragmentManager(), "");
    }

    /**
     * Unlike the account path, this callback first runs LoginCallback's own onLoginSuccess, then
     * notifies the listener and dismisses.
     */
    private void showOldSystemLoginDialog() {
        AuthOldSystemLoginDialog dlg = new AuthOldSystemLoginDialog();
        dlg.setLoginListener(new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                super.onLoginSuccess();
                if (AuthDialog.this.listener != null) {
                    AuthDialog.this.listener.onComplete();
                }
                AuthDialog.this.dismiss();
            }
        });
        dlg.show(this.getFragmentManager(), "");
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is applied in onCreate because it must be in place before onCreateDialog
        // builds the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.fragment_dialog_style);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置对话框的弹出模式
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // -1 is MATCH_PARENT for both width and height, which makes the window full screen.
        d.getWindow().setLayout(-1, -1);

        //点击两次返回键退出程序
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key's ACTION_DOWN is handled, so its matching ACTION_UP does not
                // count as a second press. Returning true consumes the press; other keys and
                // events return false and keep their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!exitPending) {
                        exitPending = true;
                        ToastUtils.showToast(AuthDialog.this.getContext(), "再按一次后退键退出程序");
                        // The interval equals the total duration, so onTick does nothing and only
                        // onFinish matters. 2200 ms after the first press the flag resets, and the
                        // next press shows the toast again.
                        CountDownTimer countDownTimer = new CountDownTimer(2200, 2200) {
                            @Override
                            public void onTick(long l) {

                            }

                            @Override
                            public void onFinish() {
                                AuthDialog.this.exitPending = false;
                            }
                        };
                        countDownTimer.start();
                    } else {
                        // The second press within the window notifies the listener and closes the
                        // dialog, the same way a successful login does.
                        if (AuthDialog.this.listener != null) {
                            AuthDialog.this.listener.onComplete();
                        }
                        AuthDialog.this.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        return d;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login, null);

        view.findViewById(R.id.account_login_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthDialog.this.showAuthLoginDialog("account");
            }
        });

        view.findViewById(R.id.mobile_login_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthDialog.this.showAuthLoginDialog("sms");
            }
        });

        view.findViewById(R.id.oldsystem_login_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthDialog.this.showOldSystemLoginDialog();
            }
        });

        view.findViewById(R.id.lsbj_register_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row only shows an information AlertDialog; no registration happens in the
                // app.
                AlertDialog.Builder dialog=new AlertDialog.Builder(AuthDialog.this.getActivity());
                dialog.setTitle("提示");
                dialog.setMessage("如需注册使用云案律所系统\n(https://www.firm.example/)，\n请联系官方客服：4000000000");
                dialog.setNegativeButton("好的",null);
                dialog.show();
            }
        });

        view.findViewById(R.id.wechat_login_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share SDK returns the WeChat user's info as a string map, and its openid and
                // uid entries feed the server login below.
                UMShareAPI.get(AuthDialog.this.getContext()).getPlatformInfo(AuthDialog.this.getActivity(), SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        LogUtil.log(GsonUtil.toJson(map));
                        LogUtil.log(map.get("uid"));
                        LogUtil.log(map.get("openid"));
                        // The HUD is shown before the request and is dismissed in both result
                        // branches and in requestFail.
                        LXProgressHUD.show(AuthDialog.this.getFragmentManager());
                        LawyerApi api = new LawyerApi(AuthDialog.this.getContext());
                        api.setListener(new ResponseListener() {
                            @Override
                            public void requestSuccess(BaseRequest baseRequest, String s) {
                                try {
                                    Map<String, Object> resultObj = GsonUtil.toMap(s);

                                    // The value is compared through its string form, so both 1 and
                                    // 1.0 equal 1. Any other value goes to phone binding instead
                                    // of storing a session.
                                    if (Double.valueOf(resultObj.get("registStatus").toString()) == 1) {
                                        UserSession.instance(AuthDialog.this.getContext()).setUserToken(resultObj.get("lsbjToken").toString());
                                        UserSession.instance(AuthDialog.this.getContext()).setUserProfile(resultObj.get("userInfo").toString());
                                        String pushToken = UserSession.instance(AuthDialog.this.getContext()).getPushToken();
                                        // The push token is bound to the new login only when a
                                        // non-blank one was already saved.
                                        if (StringUtils.isNotBlank(pushToken)) {
                                            new LawyerApi(AuthDialog.this.getContext()).bindPushToken(pushToken);
                                        }

                                        LXProgressHUD.dismiss();
                                        if (AuthDialog.this.listener != null) {
                                            // The listener is notified before lawOfficeStatus is
                                            // read, so onComplete fires even when the user still
                                            // has to pick an office.
                                            AuthDialog.this.listener.onComplete();
                                        }

                                        // The direct cast to Double means lawOfficeStatus must
                                        // arrive as a JSON number. The status is saved in the
                                        // session before branching: above 0 the dialog just
                                        // closes, otherwise LawOfficeListDialog opens in the
                                        // parent manager first.
                                        int off_status = ((Double) resultObj.get("lawOfficeStatus")).intValue();
                                        UserSession.instance(AuthDialog.this.getContext()).setOfficeStatus(off_status);

                                        if (off_status > 0) {
                                            //登录成功！
                                            AuthDialog.this.dismiss();
                                        } else {
                                            //此时要进入选择律所流程！
                                            LawOfficeListDialog dlg = new LawOfficeListDialog();
                                            dlg.show(AuthDialog.this.getFragmentManager(), "");
                                            AuthDialog.this.dismiss();
                                        }
                                        // The success toast appears on both office branches.
                                        ToastUtils.showToast(AuthDialog.this.getContext(), "登录成功");
                                    } else {
                                        LXProgressHUD.dismiss();

                                        // The binding dialog gets the WeChat map, and its success
                                        // callback finishes the same way as the other login paths.
                                        BindPhoneFromWechatLoginDialog dlg2 = new BindPhoneFromWechatLoginDialog();
                                        dlg2.setLoginSuccessListener(new BindPhoneFromWechatLoginDialog.LoginSuccessListener() {
                                            @Override
                                            public void onLoginSuccess() {
                                                if(AuthDialog.this.listener!=null){
                                                    AuthDialog.this.listener.onComplete();
                                                }
                                                AuthDialog.this.dismiss();
                                            }
                                        });
                                        // The parent manager is used here, as for the other
                                        // sub-dialogs, so the office list the binding dialog may
                                        // open outlives this dialog. This dialog stays open until
                                        // binding reports success.
                                        dlg2.showWithWechatInfo(AuthDialog.this.getFragmentManager(), map);
                                    }
                                } catch (Exception e) {
                                    // A missing key or a failed cast only reaches this log.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void requestFail(BaseRequest baseRequest, String s, int i) {
                                // The HUD is closed and the server's message is shown as a toast.
                                LXProgressHUD.dismiss();
                                ToastUtils.showToast(AuthDialog.this.getContext(), s);
                            }
                        });

                        // Sent after the listener is set, so the response always reaches it. The
                        // openid goes first and the uid second.
                        api.loginByWechat(map.get("openid"), map.get("uid"));
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        LogUtil.log(throwable.getMessage());
                        // The SDK error is logged, and the user sees only a generic failure toast.
                        ToastUtils.showToast(AuthDialog.this.getContext(), "抱歉，登录未成功");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        // Cancelling WeChat authorization leaves the chooser open with a toast.
                        ToastUtils.showToast(AuthDialog.this.getContext(), "取消登录");
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Delegates unchanged; the sub-dialogs reuse whatever manager is passed here through
        // getFragmentManager.
        super.show(manager, tag);
    }
}
