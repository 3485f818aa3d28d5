/*
 * The stand-in server's sign-in methods (userauth/*), see StandInServer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

final class AuthApi {

    /** VerifyCodeType values the app sends. */
    static final int CODE_REGIST = 1;
    static final int CODE_LOGIN = 3;

    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    private AuthApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store;
        server.register("userauth/sendverifycode", false, call -> {
            String mobile = call.str("mobile");
            int type = call.num("type", 0);
            if (!MOBILE.matcher(mobile).matches()) {
                throw new StandInServer.Refusal("手机号码格式不正确");
            }
            boolean known = store.userByMobileOrAccount(mobile) != null;
            if (type == CODE_REGIST && known) {
                throw new StandInServer.Refusal("该手机号已注册");
            }
            if (type != CODE_REGIST && type != 4 && !known) {
                throw new StandInServer.Refusal("该手机号未注册");
            }
            store.issueCode(mobile, type);
            return null;
        });
        server.register("userauth/regist", false, call -> {
            String mobile = call.str("mobile");
            if (store.userByMobileOrAccount(mobile) != null) {
                throw new StandInServer.Refusal("该手机号已注册");
            }
            if (call.str("userName").isEmpty() || call.str("password").isEmpty()) {
                throw new StandInServer.Refusal("请填写姓名和密码");
            }
            if (!store.takeCode(mobile, CODE_REGIST, call.str("verifyCode"))) {
                throw new StandInServer.Refusal("验证码错误或已过期");
            }
            JsonObject user = new JsonObject();
            user.addProperty("id", store.newId());
            user.addProperty("account", mobile);
            user.addProperty("userName", call.str("userName"));
            user.addProperty("mobile", mobile);
            user.addProperty("password", call.str("password"));
            user.addProperty("lawOfficeStatus", 0);
            user.addProperty("isBranchOffice", 0);
            store.users.add(user);
            return null;
        });
        server.register("userauth/login", false, call -> {
            String name = call.str("username");
            JsonObject user = store.userByMobileOrAccount(name);
            if (!call.str("verifyCode").isEmpty()) {
                if (user == null || !store.takeCode(name, CODE_LOGIN, call.str("verifyCode"))) {
                    throw new StandInServer.Refusal("验证码错误或已过期");
                }
            } else if (user == null || !call.str("password").equals(StandInServer.text(user.get("password")))) {
                throw new StandInServer.Refusal("账号或密码错误");
            }
            return signedIn(store, user);
        });
        server.register("userauth/bindregid", true, call -> {
            JsonArray ids = pushIds(store.session(call.token));
            if (!ids.contains(new com.google.gson.JsonPrimitive(call.str("regId")))) {
                ids.add(call.str("regId"));
            }
            return null;
        });
        server.register("userauth/unbindregid", true, call -> {
            pushIds(store.session(call.token)).remove(new com.google.gson.JsonPrimitive(call.str("regId")));
            return null;
        });
        server.register("userauth/getlawofficestatus", true, call -> {
            JsonObject data = new JsonObject();
            data.add("lawOfficeStatus", call.user.get("lawOfficeStatus"));
            return data;
        });
    }

    /** The reply of every sign-in: a new token, the profile as JSON text, the office state. */
    static JsonObject signedIn(Store store, JsonObject user) {
        JsonObject info = new JsonObject();
        for (String key : new String[] {"id", "account", "userName", "mobile", "tenantId", "tenantName", "gender", "email"}) {
            if (user.has(key)) {
                info.add(key, user.get(key));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("lsbjToken", store.newToken(user));
        data.addProperty("userInfo", info.toString());
        data.add("lawOfficeStatus", user.get("lawOfficeStatus"));
        data.add("isBranchOffice", user.get("isBranchOffice"));
        return data;
    }

    private static JsonArray pushIds(JsonObject session) {
        if (!session.has("pushRegIds")) {
            session.add("pushRegIds", new JsonArray());
        }
        return session.getAsJsonArray("pushRegIds");
    }
}
