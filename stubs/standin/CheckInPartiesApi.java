/*
 * The stand-in server's methods for the parties of a check-in (see CheckInApi): the customer picker (its
 * menus from seed.json customerMenus, the office's customers of a type, searching, adding a customer through
 * customerForm), the lawyer picker (the office's lawyerGroups and lawyers, searching), and the
 * conflict-of-interest checks against the office's cases and customers: a client of ours may not be the other
 * side of one of our cases, the other side may not be our client.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

final class CheckInPartiesApi {

    /** Customer type of the other side of a case (当事人); 1 and 2 (委托人, 顾问单位) are clients. */
    private static final int OTHER_SIDE = 3;

    private CheckInPartiesApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store;
        // one path for the picker's menu (style 0) and the customers of a menu's type (its style)
        server.register("casehandling/casecustomer", true, call -> {
            JsonArray found = new JsonArray();
            if (call.num("style", 0) == 0) {
                for (JsonElement e : store.table("customerMenus")) {
                    if (e.getAsJsonObject().get("fieldTypeId").getAsInt() == call.num("typeId", 0)) {
                        found.add(e);
                    }
                }
                return found;
            }
            return customers(store, call, "");
        });
        server.register("customer/searchcustomer", true, call -> customers(store, call, call.str("name").trim()));
        server.register("customer/addcustomertemplate", true, call -> {
            int type = customerType(call.str("customerType"));
            JsonArray sections = store.table("customerForm").deepCopy();
            sections.get(0).getAsJsonObject().getAsJsonArray("sectionVos").get(0).getAsJsonObject().addProperty("value", String.valueOf(type));
            return sections;
        });
        server.register("customer/addcustomer", true, call -> {
            int type = customerType(call.str("customerType"));
            String name = call.str("mandatorName").trim();
            if (name.isEmpty()) {
                throw new StandInServer.Refusal("请填写名称");
            }
            if (!call.str("phone").isEmpty() && !call.str("phone").matches("1\\d{10}")) {
                throw new StandInServer.Refusal("手机号码格式不正确");
            }
            // the customer tab's edit form (CustomerApi) carries the customer's id
            JsonObject customer = call.str("id").isEmpty() ? null : CustomerApi.customer(store, call, call.num("id", 0));
            if (!call.str("id").isEmpty() && customer == null) {
                throw new StandInServer.Refusal("客户不存在");
            }
            for (JsonElement e : CheckInApi.ofOffice(store.table("customers"), call.user)) {
                if (e != customer && e.getAsJsonObject().get("customerType").getAsInt() == type && name.equals(StandInServer.text(e.getAsJsonObject().get("mandatorName")))) {
                    throw new StandInServer.Refusal("该客户已存在");
                }
            }
            if (customer == null) {
                customer = new JsonObject();
                customer.addProperty("id", store.newId());
                customer.addProperty("customerType", type);
                customer.addProperty("type", type);
                customer.add("lawyerId", call.user.get("id"));
                customer.add("tenantId", call.user.get("tenantId"));
                customer.addProperty("status", "正常");
                store.table("customers").add(customer);
            }
            customer.addProperty("mandatorName", name);
            for (String key : new String[] {"categoryName", "linkman", "phone", "tel"}) {
                customer.addProperty(key, call.str(key));
            }
            JsonObject added = new JsonObject();
            added.add("bailorId", customer.get("id"));
            added.addProperty("bailorName", name);
            JsonObject data = new JsonObject();
            data.addProperty("display", name);
            data.add("responseData", added);
            return data;
        });
        // one path for the picker's menu (the office's lawyer groups) and a group's lawyers (style 1, roleType = group)
        server.register("casehandling/caselawyer", true, call -> {
            if (call.num("style", 0) != 1) {
                return CheckInApi.ofOffice(store.table("lawyerGroups"), call.user);
            }
            return lawyers(store, call, l -> l.get("groupId").getAsInt() == call.num("roleType", 0));
        });
        server.register("customer/searchlawyer", true,
                call -> lawyers(store, call, l -> l.get("name").getAsString().contains(call.str("name").trim())));
        server.register("casehanding/autocheck", true, call -> {
            JsonArray sections = new JsonArray();
            StringBuilder names = new StringBuilder();
            for (JsonElement e : CheckInApi.array(call.str("confilctParam"))) {
                JsonArray found = conflicts(store, call.user, e.getAsJsonObject(), 0);
                if (found.size() > 0) {
                    names.append(names.length() > 0 ? "、" : "").append(CheckInApi.either(e.getAsJsonObject(), "name", "bailorName"));
                }
                sections.addAll(found);
            }
            JsonObject data = new JsonObject();
            data.addProperty("isConflict", sections.size() > 0 ? 1 : 0);
            data.addProperty("text", sections.size() > 0 ? names + " 与本所的案件或客户存在利益冲突" : "未发现利益冲突");
            data.addProperty("content", sections.toString());
            return data;
        });
        server.register("customer/caseconfilcts", true, call -> {
            JsonObject c = CaseApi.visibleCase(store, call, "caseId");
            JsonObject data = new JsonObject();
            data.addProperty("confilctParam", caseParties(c));
            data.add("infoId", c.get("id"));
            return data;
        });
        server.register("flow/flowautocheck", true, call -> {
            JsonArray results = new JsonArray();
            for (JsonElement e : CheckInApi.array(call.str("confilctParam"))) {
                JsonArray found = conflicts(store, call.user, e.getAsJsonObject(), call.num("infoId", 0));
                JsonObject result = new JsonObject();
                result.addProperty("name", CheckInApi.either(e.getAsJsonObject(), "name", "bailorName"));
                result.addProperty("isConflict", found.size() > 0 ? 1 : 0);
                result.addProperty("content", found.toString());
                results.add(result);
            }
            return results;
        });
    }

    static JsonObject customer(Store store, String id) {
        for (JsonElement e : store.table("customers")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int customerType(String type) throws StandInServer.Refusal {
        if (!type.matches("[123]")) {
            throw new StandInServer.Refusal("客户类型不存在");
        }
        return Integer.parseInt(type);
    }

    /** The office's customers of the call's typeId whose name holds the text. */
    private static JsonArray customers(Store store, StandInServer.Call call, String text) {
        JsonArray found = new JsonArray();
        for (JsonElement e : CheckInApi.ofOffice(store.table("customers"), call.user)) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("customerType").getAsInt() == call.num("typeId", 0) && StandInServer.text(c.get("mandatorName")).contains(text)) {
                found.add(c);
            }
        }
        return found;
    }

    private interface LawyerTest {
        boolean test(JsonObject lawyer);
    }

    private static JsonArray lawyers(Store store, StandInServer.Call call, LawyerTest test) {
        JsonArray found = new JsonArray();
        for (JsonElement e : CheckInApi.ofOffice(store.table("lawyers"), call.user)) {
            if (test.test(e.getAsJsonObject())) {
                JsonObject lawyer = new JsonObject();
                lawyer.add("id", e.getAsJsonObject().get("id"));
                lawyer.add("name", e.getAsJsonObject().get("name"));
                found.add(lawyer);
            }
        }
        return found;
    }

    /** A case's parties as flow/flowautocheck takes them: a JSON array text of {name, customerType, crmId}. */
    static String caseParties(JsonObject c) {
        JsonArray parties = new JsonArray();
        for (String[] side : new String[][] {{"bailorJson", "bailorName", "1"}, {"adversaryJson", "adversary", String.valueOf(OTHER_SIDE)}}) {
            JsonArray picked = CheckInApi.array(CheckInApi.saved(c, side[0]));
            for (JsonElement e : picked) {
                parties.add(party(CheckInApi.either(e.getAsJsonObject(), "bailorName", "name"),
                        CheckInApi.either(e.getAsJsonObject(), "customerTypeId", "customerType"), StandInServer.text(e.getAsJsonObject().get("bailorId"))));
            }
            for (String name : picked.size() > 0 ? new String[0] : split(CheckInApi.saved(c, side[1]))) {
                parties.add(party(name, side[2], ""));
            }
        }
        return parties.toString();
    }

    private static JsonObject party(String name, String customerType, String crmId) {
        JsonObject p = new JsonObject();
        p.addProperty("name", name);
        p.addProperty("customerType", customerType);
        p.addProperty("crmId", crmId);
        return p;
    }

    private static String[] split(String names) {
        return names.trim().isEmpty() ? new String[0] : names.trim().split("\\s*[,，、]\\s*");
    }

    /**
     * The conflicts of one checked party ({name, customerType} or {bailorName, customerTypeId}) with the office's
     * cases (drafts and the case skipped aside) and customers, one detail section each.
     */
    private static JsonArray conflicts(Store store, JsonObject user, JsonObject party, long skipCase) {
        String name = CheckInApi.either(party, "name", "bailorName").trim();
        boolean otherSide = String.valueOf(OTHER_SIDE).equals(CheckInApi.either(party, "customerType", "customerTypeId"));
        JsonArray sections = new JsonArray();
        for (JsonElement e : CheckInApi.ofOffice(store.table("cases"), user)) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("statusId").getAsInt() == CaseApi.DRAFT || c.get("id").getAsLong() == skipCase
                    || !Arrays.asList(split(StandInServer.text(c.get(otherSide ? "bailorName" : "adversary")))).contains(name)) {
                continue;
            }
            sections.add(section(StandInServer.text(c.get("infoName")), name, otherSide ? "该当事人是本所案件的委托人" : "该当事人是本所案件的对方当事人",
                    "委托人", c.get("bailorName"), "对方当事人", c.get("adversary"), "承办律师", c.get("lawyerName"), "案件状态", c.get("statusName")));
        }
        for (JsonElement e : otherSide ? CheckInApi.ofOffice(store.table("customers"), user) : new JsonArray()) {
            JsonObject c = e.getAsJsonObject();
            int type = c.get("customerType").getAsInt();
            if ((type == 1 || type == 2) && name.equals(StandInServer.text(c.get("mandatorName")))) {
                sections.add(section("本所客户：" + name, name, "该当事人是本所客户", "客户类别", c.get("categoryName"), "联系人", c.get("linkman")));
            }
        }
        return sections;
    }

    private static JsonObject section(String title, String party, String reason, Object... labels) {
        JsonArray fields = new JsonArray();
        fields.add(CaseApi.field("label", "冲突当事人", party));
        fields.add(CaseApi.field("label", "冲突原因", reason));
        for (int i = 0; i < labels.length; i += 2) {
            fields.add(CaseApi.field("label", (String) labels[i], StandInServer.text((JsonElement) labels[i + 1])));
        }
        return CaseApi.section(title, fields);
    }

}
