/*
 * The stand-in server's other ways of signing in and keeping an account (userauth/*: old-system
 * tenant login, WeChat login, binding a phone or a WeChat account, resetting a forgotten password),
 * see StandInServer. The password login, codes and push binding are in AuthApi.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.regex.Pattern;

final class AccountApi {

    /** VerifyCodeType values the app sends (REGIST and LOGIN are in AuthApi). */
    static final int CODE_CHANGEPASSWORD = 2;
    static final int CODE_BIND_WECHAT = 4;

    /** The password rule of the reset form: 8-20 characters with upper and lower case letters and digits. */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).{8,20}$");

    private AccountApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store;
        server.register("userauth/oldsystemlogin", false, call -> {
            if (call.str("tenantId").isEmpty()) {
                throw new StandInServer.Refusal("请先选择您所在的律所");
            }
            JsonObject user = store.userByMobileOrAccount(call.str("username"));
            if (user == null || !call.str("tenantId").equals(StandInServer.text(user.get("tenantId")))
                    || !call.str("password").equals(StandInServer.text(user.get("password")))) {
                throw new StandInServer.Refusal("账号或密码错误");
            }
            return AuthApi.signedIn(store, user);
        });
        server.register("userauth/bindmobile", true, call -> {
            String mobile = call.str("mobile");
            if (store.userByMobileOrAccount(mobile) != null) {
                throw new StandInServer.Refusal("该手机号已被其他账号绑定");
            }
            if (!store.takeCode(mobile, AuthApi.CODE_REGIST, call.str("verifyCode"))) {
                throw new StandInServer.Refusal("验证码错误或已过期");
            }
            call.user.addProperty("mobile", mobile);
            return null;
        });
        server.register("userauth/loginbywechat", false, call -> {
            String openId = call.str("wxOpenId");
            if (openId.isEmpty()) {
                throw new StandInServer.Refusal("微信授权失败，请重试");
            }
            JsonObject user = userByWechat(store, openId);
            if (user == null) {
                JsonObject data = new JsonObject();
                data.addProperty("registStatus", 0);
                return data;
            }
            JsonObject data = AuthApi.signedIn(store, user);
            data.addProperty("registStatus", 1);
            return data;
        });
        server.register("userauth/bindwechat", false, call -> {
            String mobile = call.str("mobile");
            String openId = call.str("wxOpenId");
            if (openId.isEmpty()) {
                throw new StandInServer.Refusal("微信授权失败，请重试");
            }
            if (!store.takeCode(mobile, CODE_BIND_WECHAT, call.str("verifyCode"))) {
                throw new StandInServer.Refusal("验证码错误或已过期");
            }
            JsonObject user = store.userByMobileOrAccount(mobile);
            if (user != null && user.has("wxOpenId") && !openId.equals(StandInServer.text(user.get("wxOpenId")))) {
                throw new StandInServer.Refusal("该手机号已绑定其他微信");
            }
            if (user == null) {
                // a phone nobody has registered: a new account, not yet in a law office
                user = new JsonObject();
                user.addProperty("id", store.newId());
                user.addProperty("account", mobile);
                user.addProperty("userName", mobile);
                user.addProperty("mobile", mobile);
                user.addProperty("lawOfficeStatus", 0);
                user.addProperty("isBranchOffice", 0);
                store.users.add(user);
            }
            user.addProperty("wxOpenId", openId);
            user.addProperty("wxUnionId", call.str("wxUnionId"));
            return AuthApi.signedIn(store, user);
        });
        server.register("userauth/resetpassword", false, call -> {
            String mobile = call.str("mobile");
            JsonObject user = store.userByMobileOrAccount(mobile);
            if (user == null || !mobile.equals(StandInServer.text(user.get("mobile")))) {
                throw new StandInServer.Refusal("该手机号未注册");
            }
            if (!PASSWORD.matcher(call.str("password")).matches()) {
                throw new StandInServer.Refusal("密码长度为8-20位，且包含大小写字母和数字");
            }
            if (!store.takeCode(mobile, CODE_CHANGEPASSWORD, call.str("verifyCode"))) {
                throw new StandInServer.Refusal("验证码错误或已过期");
            }
            user.addProperty("password", call.str("password"));
            return null;
        });
    }

    private static JsonObject userByWechat(Store store, String openId) {
        for (JsonObject u : store.users) {
            if (openId.equals(StandInServer.text(u.get("wxOpenId")))) {
                return u;
            }
        }
        return null;
    }
}
