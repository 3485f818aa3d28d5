/*
 * Covers WeChat sign-in started from the main screen, with three outcomes checked. A WeChat user
 * with no account must bind a phone and then sees the office list. A known user is signed in at
 * once. A missing answer leaves the user signed out with the sign-in dialog still up.
 * signInWithWechat queues the ids WeChat answers with through UMShareAPI.setPendingAnswer before
 * tapping the WeChat entry, so the queued answer is in place when the app asks for it.
 */
package com.renrerex.lawyerestation.main.auth;

import android.app.Dialog;
import android.widget.EditText;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.main.auth.bindPhone.BindPhoneFromWechatLoginDialog;
import com.renrerex.lawyerestation.main.auth.lawoffice.LawOfficeListDialog;
import com.renrerex.lawyerestation.support.StandInTest;
import com.renrerex.lawyerestation.widget.LXProgressHUD;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.shared.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Signing in with WeChat (through the Umeng stand-in), binding a phone when the WeChat user is new. */
public class WechatSignInTest extends StandInTest {

    private MainActivity main;

    @Before
    public void openMainScreen() {
        privacyAgreedBefore();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The user agrees in WeChat, which answers with the account's ids; then the app's WeChat entry is tapped. */
    private void signInWithWechat(String openId, String unionId) {
        // With a null openId no answer is queued, which is the failure case the last test checks.
        if (openId != null) {
            Map<String, String> answer = new HashMap<>();
            answer.put("openid", openId);
            // The union id goes under the key "uid", next to "openid".
            answer.put("uid", unionId);
            UMShareAPI.setPendingAnswer(answer);
        }
        shown(main, AuthDialog.class).getDialog().findViewById(R.id.wechat_login_layout).performClick();
    }

    @Test
    public void newWechatUserBindsPhoneAndPicksOffice() {
        signInWithWechat("o-wx-new", "u-wx-new");
        await("asked to bind a phone", () -> shown(main, BindPhoneFromWechatLoginDialog.class) != null);
        Dialog bind = shown(main, BindPhoneFromWechatLoginDialog.class).getDialog();
        ((EditText) bind.findViewById(R.id.phone_edit_text)).setText("13500135000");
        bind.findViewById(R.id.code_button).performClick();
        await("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = server.store.lastCodeSentTo("13500135000");
        ((EditText) bind.findViewById(R.id.password_edit_text)).setText(code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.submit_button).performClick();
        await("wrong code refused", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the loading overlay must be gone, so the same dialog can be submitted
        // again.
        assertNull("the loading overlay is gone", shown(main, LXProgressHUD.HudFragment.class));

        ((EditText) bind.findViewById(R.id.password_edit_text)).setText(code);
        // The second submit uses the recorded code and is expected to complete the sign-in.
        bind.findViewById(R.id.submit_button).performClick();

        await("signed in", () -> UserSession.instance(app).isLoggedIn());
        // a new account belongs to no law office yet: the office list follows
        await("office list", () -> shown(main, LawOfficeListDialog.class) != null);
        assertNull(shown(main, AuthDialog.class));
        // The signed-in profile carries the phone just bound.
        assertEquals("13500135000", UserSession.instance(app).getUserProfile().getMobile());
    }

    @Test
    public void knownWechatUserSignsInAtOnce() {
        // These ids belong to an account that already exists, so no phone binding is asked for.
        signInWithWechat("o-wx-wangfang", "u-wx-wangfang");
        await("signed in", () -> UserSession.instance(app).isLoggedIn());
        assertEquals("王芳", UserSession.instance(app).getUserProfile().getUserName());
        // The bind dialog must not appear for a known user.
        assertNull(shown(main, BindPhoneFromWechatLoginDialog.class));
    }

    @Test
    public void withoutWechatStaysSignedOut() {
        signInWithWechat(null, null);
        await("error shown", () -> "抱歉，登录未成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.instance(app).isLoggedIn());
        // After the failure the sign-in dialog stays up for another try.
        assertNotNull(shown(main, AuthDialog.class));
    }
}
