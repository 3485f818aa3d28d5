/*
 * The stand-in server's customer-tab methods (customer/*: the customer menus, the paged and searched
 * customer lists, a customer's edit form, an adviser company's renewal form), see StandInServer;
 * CheckInPartiesApi's customer/addcustomer stores the edit, CheckInApi's casehanding/caseadd the renewal
 * (a check-in of case type 135). Customers are the records of seed.json's "customers" (customerType 0
 * friend, 1 trust, 2 adviser company, 3 party; lawyerId, tenantId; an adviser company's contract dates).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

final class CustomerApi {

    static final int ADVISER_COMPANY = 2;
    /** The case type of an adviser contract's renewal (RenewAdviserActivity goes on with it). */
    static final int RENEWAL_CASE_TYPE = 135;
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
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
                    rows.add(listed(store, c));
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
        server.register("customer/renew", true, call -> {
            JsonObject c = customer(store, call, call.num("id", 0));
            if (c == null || c.get("customerType").getAsInt() != ADVISER_COMPANY) {
                throw new StandInServer.Refusal("顾问单位不存在");
            }
            return renewForm(store, c);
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

    /** A customer as the lists read it; an adviser company's status and contract follow its renewals. */
    private static JsonObject listed(Store store, JsonObject c) {
        JsonObject vo = c.deepCopy();
        if (c.get("customerType").getAsInt() == ADVISER_COMPANY) {
            long end = contractEnd(store, c);
            if (end > 0) {
                vo.add("contractEndTime", time(end));
            }
            boolean renewing = false;
            for (JsonObject r : renewals(store, c)) {
                renewing |= r.get("statusId").getAsInt() == CheckInApi.REVIEWING;
            }
            vo.addProperty("status", renewing ? "签约中" : end < 0 ? "待签约" : end < System.currentTimeMillis() ? "已到期" : "未到期");
        }
        return vo;
    }

    /** The adviser company's renewals: check-ins of the renewal case type naming it as the client. */
    private static List<JsonObject> renewals(Store store, JsonObject c) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.table("cases")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("categoryId").getAsInt() == RENEWAL_CASE_TYPE) {
                for (JsonElement b : CheckInApi.array(CheckInApi.saved(r, "bailorJson"))) {
                    if (StandInServer.text(b.getAsJsonObject().get("bailorId")).equals(c.get("id").getAsString())) {
                        found.add(r);
                    }
                }
            }
        }
        return found;
    }

    /** The end of the company's contract (ms; -1 when none): its own, or that of its latest approved renewal. */
    private static long contractEnd(Store store, JsonObject c) {
        long end = c.has("contractEndTime") ? c.getAsJsonObject("contractEndTime").get("time").getAsLong() : -1;
        for (JsonObject r : renewals(store, c)) {
            int status = r.get("statusId").getAsInt();
            String until = CheckInApi.saved(r, "contractEndTime");
            if (status != CaseApi.DRAFT && status != CheckInApi.REVIEWING && status != CheckInApi.REJECTED && !until.isEmpty()) {
                end = Math.max(end, LocalDate.parse(until).atStartOfDay(ZONE).toInstant().toEpochMilli());
            }
        }
        return end;
    }

    private static JsonObject time(long ms) {
        JsonObject t = new JsonObject();
        t.addProperty("time", ms);
        return t;
    }

    /**
     * The renewal form: the company and its contract, the new contract's name and term (from the day after
     * the contract ends, or today when it has ended, for a year) and its lawyers (the company's lawyer as
     * host); hidden, what the check-in (casehanding/caseadd) needs: the case type, cause and client.
     */
    private static JsonArray renewForm(Store store, JsonObject c) {
        long end = contractEnd(store, c);
        LocalDate today = LocalDate.now(ZONE);
        LocalDate start = end < 0 ? today : Instant.ofEpochMilli(end).atZone(ZONE).toLocalDate().plusDays(1);
        start = start.isBefore(today) ? today : start;
        String name = c.get("mandatorName").getAsString();
        JsonArray company = new JsonArray();
        company.add(field("label", "companyName", "顾问单位", name, false));
        company.add(field("label", "contractTerm", "原合同期限", c.has("contractStartTime") && end > 0
                ? day(c.getAsJsonObject("contractStartTime").get("time").getAsLong()) + " 至 " + day(end) : "无", false));
        JsonObject client = new JsonObject();
        client.addProperty("bailorId", c.get("id").getAsString());
        client.addProperty("bailorName", name);
        client.addProperty("customerTypeId", String.valueOf(ADVISER_COMPANY));
        JsonArray clients = new JsonArray();
        clients.add(client);
        String[][] hidden = {{"caseTypeId", String.valueOf(RENEWAL_CASE_TYPE)}, {"levelParam", "[]"}, {"causeOfActionId", "13501"},
                {"causeOfActionName", "常年法律顾问"}, {"bailorJson", clients.toString()}};
        for (String[] h : hidden) {
            company.add(field("input_text", h[0], h[0], h[1], true));
        }
        JsonArray term = new JsonArray();
        JsonObject title = field("input_text", "infoName", "合同名称", name + "常年法律顾问（续签）", false);
        title.addProperty("isRequired", 1);
        term.add(title);
        term.add(date("contractStartTime", "服务开始日期", start));
        term.add(date("contractEndTime", "服务结束日期", start.plusYears(1).minusDays(1)));
        JsonArray lawyers = new JsonArray();
        lawyers.add(lawyer(store, "hostLawyerJson", "主办律师", 1, c.get("lawyerId").getAsLong()));
        lawyers.add(lawyer(store, "assistLawyerJson", "协办律师", 2, -1));
        JsonArray sections = new JsonArray();
        sections.add(CaseApi.section("顾问单位", company));
        sections.add(CaseApi.section("续签信息", term));
        sections.add(CaseApi.section("承办律师", lawyers));
        return sections;
    }

    private static String day(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZONE).toLocalDate().toString();
    }

    private static JsonObject date(String key, String name, LocalDate value) {
        JsonObject f = field("input_date", key, name, value.toString(), false);
        f.addProperty("display", value.toString());
        f.addProperty("dateStyle", "date");
        f.addProperty("dateFormatter", "yyyy-MM-dd");
        f.addProperty("isRequired", 1);
        return f;
    }

    /** A lawyer picker field of that role (the check-in's), holding the lawyer of that id when there is one. */
    private static JsonObject lawyer(Store store, String key, String role, int roleId, long lawyerId) {
        JsonObject f = field("input_select_lawyer", key, role, "", false);
        f.addProperty("style", 0);
        f.addProperty("roleType", roleId);
        f.addProperty("id", roleId);
        f.addProperty("commission", 1);
        if (roleId == 1) {
            f.addProperty("isRequired", 1);
        }
        for (JsonElement e : store.table("lawyers")) {
            if (e.getAsJsonObject().get("id").getAsLong() == lawyerId) {
                JsonObject chosen = new JsonObject();
                chosen.addProperty("lawyerId", String.valueOf(lawyerId));
                chosen.addProperty("lawyerName", e.getAsJsonObject().get("name").getAsString());
                chosen.addProperty("lawyerRoleId", String.valueOf(roleId));
                chosen.addProperty("lawyerRoleName", role);
                JsonArray value = new JsonArray();
                value.add(chosen);
                f.addProperty("value", value.toString());
                f.addProperty("display", chosen.get("lawyerName").getAsString() + ",");
            }
        }
        return f;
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
        fields.add(field("input_text", "id", "客户编号", c.get("id").getAsString(), true));
        return sections;
    }
}
