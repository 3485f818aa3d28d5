/*
 * The stand-in server's customer-tab methods (customer/*: the customer menus, the paged and searched
 * customer lists, a customer's edit form and its submit), see StandInServer. Customers are the records
 * of seed.json's "customers" (customerType 0 friend, 1 trust, 2 adviser company, 3 party; lawyerId,
 * tenantId; an adviser company's contract dates).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CustomerApi {

    static final int ADVISER_COMPANY = 2;
    /** Menu types: the lawyer's own customers, and the law office's. */
    static final int MENU_MINE = 1;
    static final int MENU_OFFICE = 2;

    private CustomerApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store;
        server.register("customer/customermenu", true, call -> {
            JsonObject menus = store.seed.getAsJsonObject("customerMenus").deepCopy();
            if (!joined(call.user)) {
                menus.getAsJsonObject("lawOfficeCustomer").add("menus", new JsonArray());
            }
            return menus;
        });
        server.register("customer/customerlist", true, call -> {
            int menu = call.num("type", 0);
            if (menu != MENU_MINE && (menu != MENU_OFFICE || !joined(call.user))) {
                throw new StandInServer.Refusal("客户菜单不存在");
            }
            int customerType = call.num("customerType", -1);
            String keyword = call.str("keyword").trim();
            JsonArray rows = new JsonArray();
            for (JsonElement e : store.table("customers")) {
                JsonObject c = e.getAsJsonObject();
                boolean inMenu = menu == MENU_MINE ? c.get("lawyerId").getAsLong() == call.user.get("id").getAsLong()
                        : c.get("tenantId").getAsLong() == call.user.get("tenantId").getAsLong();
                if (inMenu && c.get("customerType").getAsInt() == customerType && matches(c, keyword)) {
                    rows.add(listed(c));
                }
            }
            return Store.page(rows, call.num("currentPage", 1), call.num("pageSize", 20));
        });
        server.register("customer/editcustomer", true, call -> {
            JsonObject c = customer(store, call, call.num("id", 0));
            if (c == null || c.get("customerType").getAsInt() != call.num("type", -1)) {
                throw new StandInServer.Refusal("客户不存在");
            }
            return editForm(c);
        });
        server.register("customer/addcustomer", true, call -> {
            String name = call.str("mandatorName").trim();
            if (name.isEmpty()) {
                throw new StandInServer.Refusal("请填写客户名称");
            }
            JsonObject c;
            if (!call.str("id").isEmpty()) {
                c = customer(store, call, call.num("id", 0));
                if (c == null) {
                    throw new StandInServer.Refusal("客户不存在");
                }
            } else {
                c = new JsonObject();
                c.addProperty("id", store.newId());
                c.addProperty("customerType", call.num("customerType", 1));
                c.add("type", c.get("customerType"));
                c.add("lawyerId", call.user.get("id"));
                c.add("tenantId", call.user.get("tenantId"));
                c.addProperty("status", "正常");
                store.table("customers").add(c);
            }
            c.addProperty("mandatorName", name);
            for (String key : new String[] {"categoryName", "tel", "linkman", "phone"}) {
                if (call.params.has(key)) {
                    c.addProperty(key, call.str(key).trim());
                }
            }
            // the customer picker selects the customer it added from this
            JsonObject added = new JsonObject();
            added.add("bailorId", c.get("id"));
            added.addProperty("bailorName", name);
            JsonObject data = new JsonObject();
            data.add("responseData", added);
            return data;
        });
    }

    private static boolean joined(JsonObject user) {
        return user.get("lawOfficeStatus").getAsInt() == LawOfficeApi.JOINED && user.has("tenantId");
    }

    /** The customer of that id when it is the user's own or one of the user's law office. */
    static JsonObject customer(Store store, StandInServer.Call call, long id) {
        for (JsonElement e : store.table("customers")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsLong() == id && (c.get("lawyerId").getAsLong() == call.user.get("id").getAsLong()
                    || joined(call.user) && c.get("tenantId").getAsLong() == call.user.get("tenantId").getAsLong())) {
                return c;
            }
        }
        return null;
    }

    private static boolean matches(JsonObject c, String keyword) {
        for (String key : new String[] {"mandatorName", "linkman", "friendName"}) {
            if (StandInServer.text(c.get(key)).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** A customer as the lists read it; an adviser company's status follows its contract. */
    private static JsonObject listed(JsonObject c) {
        JsonObject vo = c.deepCopy();
        if (c.get("customerType").getAsInt() == ADVISER_COMPANY) {
            vo.addProperty("status", contractStatus(c));
        }
        return vo;
    }

    static String contractStatus(JsonObject c) {
        if (!c.has("contractEndTime")) {
            return "待签约";
        }
        long end = c.getAsJsonObject("contractEndTime").get("time").getAsLong();
        return end < System.currentTimeMillis() ? "已到期" : "未到期";
    }

    /** The edit form: the editable fields filled from the record; id and customerType go back hidden. */
    private static JsonArray editForm(JsonObject c) {
        int type = c.get("customerType").getAsInt();
        JsonArray fields = new JsonArray();
        fields.add(field("label", "id", "客户编号", StandInServer.text(c.get("id")), true));
        fields.add(field("label", "customerType", "客户种类", Integer.toString(type), true));
        JsonObject name = field("input_text", "mandatorName", type == ADVISER_COMPANY ? "单位名称" : type == 3 ? "当事人名称" : "委托人名称",
                StandInServer.text(c.get("mandatorName")), false);
        name.addProperty("isRequired", 1);
        fields.add(name);
        fields.add(field("label", "categoryName", "类型", StandInServer.text(c.get("categoryName")), false));
        fields.add(field("input_text", "tel", "客户电话", StandInServer.text(c.get("tel")), false));
        fields.add(field("input_text", "linkman", "联系人", StandInServer.text(c.get("linkman")), false));
        fields.add(field("input_text", "phone", "联系方式", StandInServer.text(c.get("phone")), false));
        JsonObject section = new JsonObject();
        section.addProperty("name", "客户信息");
        section.addProperty("type", "form");
        section.add("sectionVos", fields);
        JsonArray sections = new JsonArray();
        sections.add(section);
        return sections;
    }

    private static JsonObject field(String type, String key, String name, String value, boolean hidden) {
        JsonObject f = new JsonObject();
        f.addProperty("type", type);
        f.addProperty("key", key);
        f.addProperty("name", name);
        f.addProperty("value", value);
        if (hidden) {
            f.addProperty("hide", 1);
        }
        return f;
    }
}
