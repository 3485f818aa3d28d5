/*
 * The stand-in server's customer-tab methods (customer/*: the customer menus, the paged and searched
 * customer lists, a customer's edit form), see StandInServer; CheckInPartiesApi's customer/addcustomer
 * stores the edit. Customers are the records of seed.json's "customers" (customerType 0 friend, 1 trust,
 * 2 adviser company, 3 party; lawyerId, tenantId; an adviser company's contract dates).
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
            JsonObject menus = store.seed.getAsJsonObject("customerTabMenus").deepCopy();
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
            return editForm(store, c);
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

    /** The edit form: the add-customer form (seed.json's customerForm) filled from the record, its id going back hidden. */
    private static JsonArray editForm(Store store, JsonObject c) {
        JsonArray sections = store.table("customerForm").deepCopy();
        JsonArray fields = sections.get(0).getAsJsonObject().getAsJsonArray("sectionVos");
        for (JsonElement e : fields) {
            JsonObject f = e.getAsJsonObject();
            String key = f.get("key").getAsString();
            String value = StandInServer.text(c.get(key));
            if ("input_select".equals(f.get("type").getAsString())) {
                JsonObject chosen = new JsonObject();
                chosen.addProperty(key, value);
                f.add("value", chosen);
                f.addProperty("display", value);
            } else {
                f.addProperty("value", value);
            }
        }
        JsonObject id = new JsonObject();
        id.addProperty("type", "input_text");
        id.addProperty("key", "id");
        id.addProperty("name", "客户编号");
        id.addProperty("value", StandInServer.text(c.get("id")));
        id.addProperty("hide", 1);
        fields.add(id);
        return sections;
    }
}
