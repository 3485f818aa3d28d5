/*
 * The stand-in server's user centre methods (usercenter/*: profile, office history, licence; the
 * password change userauth/repasswordbyoldpassword) and the fee calculators (calculate/*), see
 * StandInServer. Records: the user's own fields, "lawyerCategories", "officeHistory" and
 * "calculators" (templates and fee tiers) of seed.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.regex.Pattern;

final class UserCenterApi {

    /** The app's password rule (DensityUtil.isValidPassword): 8-20 characters with upper and lower case and a digit. */
    private static final Pattern PASSWORD = Pattern.compile("(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)\\S{8,20}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final Pattern QQ = Pattern.compile("[1-9]\\d{4,10}");
    private static final Pattern WECHAT = Pattern.compile("[A-Za-z][\\w-]{5,19}");

    private UserCenterApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store;
        server.register("usercenter/accountinfo", true, call -> {
            JsonObject u = call.user;
            JsonObject data = new JsonObject();
            data.add("name", u.get("userName"));
            for (String key : new String[] {"gender", "mobile", "email", "qq", "wechat", "licenseNo"}) {
                data.addProperty(key, StandInServer.text(u.get(key)));
            }
            JsonObject category = category(store, StandInServer.text(u.get("lawyerCategoryId")));
            data.addProperty("lawyerCategory", category == null ? "" : category.get("name").getAsString());
            data.add("lawyerCategoryList", store.table("lawyerCategories"));
            return data;
        });
        server.register("usercenter/saveuserinfo", true, call -> {
            JsonObject u = call.user;
            if (call.params.size() != 1) {
                throw new StandInServer.Refusal("每次只能修改一项信息");
            }
            String key = call.params.keySet().iterator().next();
            String value = call.str(key).trim();
            switch (key) {
                case "name":
                    if (value.isEmpty() || value.length() > 20) {
                        throw new StandInServer.Refusal("姓名不能为空且不超过20个字");
                    }
                    u.addProperty("userName", value);
                    return null;
                case "gender":
                    if (!value.equals("M") && !value.equals("F")) {
                        throw new StandInServer.Refusal("性别不正确");
                    }
                    break;
                case "lawyerCategoryId":
                    if (category(store, value) == null) {
                        throw new StandInServer.Refusal("律师类别不存在");
                    }
                    break;
                case "email":
                    check(value, EMAIL, "邮箱格式不正确");
                    break;
                case "qq":
                    check(value, QQ, "QQ号格式不正确");
                    break;
                case "wechat":
                    check(value, WECHAT, "微信号格式不正确");
                    break;
                default:
                    throw new StandInServer.Refusal("该信息不能修改");
            }
            u.addProperty(key, value);
            return null;
        });
        server.register("usercenter/officeinfo", true, call -> {
            JsonArray offices = new JsonArray();
            for (JsonElement e : store.table("officeHistory")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("userId").equals(call.user.get("id"))) {
                    JsonObject row = new JsonObject();
                    row.add("officeName", o.get("officeName"));
                    row.add("status", o.get("status"));
                    if (o.has("endDate")) {
                        row.add("endDate", MessageApi.dateVo(o.get("endDate").getAsString()));
                    }
                    offices.add(row);
                }
            }
            return offices;
        });
        server.register("usercenter/licenseinfo", true, call -> {
            JsonObject data = new JsonObject();
            data.add("licenseNo", call.user.get("licenseNo"));
            return data;
        });
        server.register("userauth/repasswordbyoldpassword", true, call -> {
            JsonObject u = call.user;
            if (!call.str("oldPassword").equals(StandInServer.text(u.get("password")))) {
                throw new StandInServer.Refusal("原密码错误");
            }
            String password = call.str("newPassword");
            if (!PASSWORD.matcher(password).matches()) {
                throw new StandInServer.Refusal("密码长度为8-20位，且包含大小写字母和数字");
            }
            if (password.equals(call.str("oldPassword"))) {
                throw new StandInServer.Refusal("新密码不能与原密码相同");
            }
            u.addProperty("password", password);
            // the app keeps the whole reply as its session token
            return store.newToken(u);
        });
        server.register("calculate/caltemplate", true, call -> calculator(store, call.str("type")).get("template"));
        server.register("calculate/evlcal", true, call -> {
            JsonObject calc = calculator(store, call.str("calcType"));
            BigDecimal amount;
            try {
                amount = new BigDecimal(call.str("amount").trim());
            } catch (NumberFormatException e) {
                throw new StandInServer.Refusal(call.str("amount").trim().isEmpty() ? "请输入标的金额" : "标的金额格式不正确");
            }
            if (amount.signum() <= 0) {
                throw new StandInServer.Refusal("标的金额须大于0");
            }
            // progressive: each tier's rate applies to the part of the amount within the tier
            BigDecimal fee = calc.get("base").getAsBigDecimal();
            BigDecimal lower = BigDecimal.ZERO;
            for (JsonElement e : calc.getAsJsonArray("tiers")) {
                JsonObject tier = e.getAsJsonObject();
                BigDecimal upper = tier.has("upTo") ? tier.get("upTo").getAsBigDecimal().min(amount) : amount;
                if (upper.compareTo(lower) > 0) {
                    fee = fee.add(upper.subtract(lower).multiply(tier.get("rate").getAsBigDecimal()));
                    lower = upper;
                }
            }
            return String.format("标的金额：%,.2f元\n%s：%,.2f元", amount, calc.get("feeName").getAsString(), fee);
        });
    }

    private static void check(String value, Pattern rule, String refusal) throws StandInServer.Refusal {
        if (!value.isEmpty() && !rule.matcher(value).matches()) {
            throw new StandInServer.Refusal(refusal);
        }
    }

    private static JsonObject category(Store store, String id) {
        for (JsonElement e : store.table("lawyerCategories")) {
            if (e.getAsJsonObject().get("lawyerCategoryId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject calculator(Store store, String type) throws StandInServer.Refusal {
        for (JsonElement e : store.table("calculators")) {
            if (e.getAsJsonObject().get("type").getAsString().equals(type)) {
                return e.getAsJsonObject();
            }
        }
        throw new StandInServer.Refusal("计算器类型不存在");
    }
}
