/*
 * The stand-in server's case methods (casehandling/*: case menus, the case list and its filter, the case
 * detail and the case's documents), see StandInServer. Cases are the records of seed.json's "cases": the
 * CaseVo fields the screens read, plus lawyerId, chargeDistribution, attachments (the detail's files; url
 * and oos are keys of DocumentApi's stored files) and files (the case's folders and files, DocumentVo
 * fields; parentId 0 = top level).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class CaseApi {

    /** Status id of a check-in saved as a draft: not yet a case, so no case list shows it. */
    static final int DRAFT = 9;
    /** Menu types of casehandling/casemenu: the lawyer's own cases, and all cases of the office. */
    static final int MENU_MINE = 1;
    static final int MENU_OFFICE = 2;

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private CaseApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store;
        server.register("casehandling/casemenu", true, call -> store.table("caseMenus"));
        server.register("casehandling/casefindfilter", true, call -> store.table("caseFilter"));
        server.register("casehandling/caselist", true, call -> {
            JsonArray rows = new JsonArray();
            for (JsonObject c : listed(store, call, call.num("type", 0))) {
                rows.add(caseVo(c));
            }
            JsonObject data = new JsonObject();
            data.add("pmsList", Store.page(rows, call.num("currentPage", 1), call.num("pageSize", 20)));
            return data;
        });
        server.register("casehandling/caseinfo", true, call -> {
            JsonObject c = visibleCase(store, call, "caseId");
            JsonObject data = new JsonObject();
            data.add("caseTemplate", sections(c, server));
            data.add("caseStatusId", c.get("statusId"));
            return data;
        });
        server.register("casehandling/casefilelist", true, call -> {
            JsonObject data = new JsonObject();
            data.add("fileList", filesIn(visibleCase(store, call, "infoId"), 0));
            return data;
        });
    }

    /** The cases of a case menu (mine or the office's), drafts left out, matching the call's filter keys, newest first. */
    static List<JsonObject> listed(Store store, StandInServer.Call call, int type) throws StandInServer.Refusal {
        if (type != MENU_MINE && type != MENU_OFFICE) {
            throw new StandInServer.Refusal("案件菜单不存在");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.table("cases")) {
            JsonObject c = e.getAsJsonObject();
            boolean inMenu = type == MENU_MINE ? c.get("lawyerId").getAsLong() == call.user.get("id").getAsLong()
                    : sameOffice(c, call.user);
            if (inMenu && c.get("statusId").getAsInt() != DRAFT && matches(c, call)) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject c) -> time(c)).thenComparingLong(c -> c.get("id").getAsLong()).reversed());
        return found;
    }

    /** The case's folders and files in the folder of that id (0: the top level). */
    static JsonArray filesIn(JsonObject c, long parentId) {
        JsonArray files = new JsonArray();
        for (JsonElement f : c.getAsJsonArray("files")) {
            if (f.getAsJsonObject().get("parentId").getAsLong() == parentId) {
                files.add(f);
            }
        }
        return files;
    }

    /** The case of the id in that parameter, when the user's office holds it; else the refusal. */
    static JsonObject visibleCase(Store store, StandInServer.Call call, String idParam) throws StandInServer.Refusal {
        JsonObject c = store.caseById(call.num(idParam, 0));
        if (c == null || !sameOffice(c, call.user)) {
            throw new StandInServer.Refusal("案件不存在");
        }
        return c;
    }

    static boolean sameOffice(JsonObject c, JsonObject user) {
        return user.has("tenantId") && c.get("tenantId").getAsLong() == user.get("tenantId").getAsLong();
    }

    /** A case as the lists read it (CaseVo): the record without its detail parts. */
    static JsonObject caseVo(JsonObject c) {
        JsonObject vo = c.deepCopy();
        vo.remove("chargeDistribution");
        vo.remove("attachments");
        vo.remove("files");
        vo.add("caseStatus", c.get("statusId"));
        return vo;
    }

    /** The filter keys of casehandling/casefindfilter; an empty value filters nothing. */
    private static boolean matches(JsonObject c, StandInServer.Call call) throws StandInServer.Refusal {
        for (String key : new String[] {"infoName", "infoNo", "bailorName"}) {
            if (!text(c, key).contains(call.str(key).trim())) {
                return false;
            }
        }
        for (String key : new String[] {"statusId", "categoryId"}) {
            String chosen = call.str(key).trim();
            if (!chosen.isEmpty() && !Arrays.asList(chosen.split(",")).contains(text(c, key))) {
                return false;
            }
        }
        LocalDate day = Instant.ofEpochMilli(time(c)).atZone(ZONE).toLocalDate();
        LocalDate start = date(call, "startDate");
        LocalDate end = date(call, "endDate");
        return (start == null || !day.isBefore(start)) && (end == null || !day.isAfter(end));
    }

    private static LocalDate date(StandInServer.Call call, String key) throws StandInServer.Refusal {
        String s = call.str(key).trim();
        try {
            return s.isEmpty() ? null : LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s);
        } catch (DateTimeParseException e) {
            throw new StandInServer.Refusal("日期格式不正确");
        }
    }

    private static long time(JsonObject c) {
        return c.getAsJsonObject("processingTime").get("time").getAsLong();
    }

    private static String text(JsonObject c, String key) {
        return StandInServer.text(c.get(key));
    }

    /** The detail's template sections (labels, the fee split as a label table, the attached files). */
    static JsonArray sections(JsonObject c, StandInServer server) {
        JsonArray sections = new JsonArray();
        sections.add(section("案件信息", labels(c, "案件名称", "infoName", "案件编号", "infoNo", "案件类型", "categoryName",
                "案由", "causeOfActionName", "审理阶段", "levelOfTrialName", "受理机关", "court")));
        JsonArray state = labels(c, "案件状态", "statusName");
        state.add(field("label", "收案日期", Instant.ofEpochMilli(time(c)).atZone(ZONE).toLocalDate().toString()));
        sections.add(section("办理情况", state));
        sections.add(section("当事人", labels(c, "委托人", "bailorName", "委托人类型", "bailorCategoryName", "对方当事人", "adversary")));
        sections.add(section("承办律师", labels(c, "主办律师", "lawyerName", "协办律师", "synergicName")));
        JsonArray fee = labels(c, "收费方式", "chargeTypeName", "律师费(元)", "fixedAmount");
        if (c.getAsJsonArray("chargeDistribution").size() > 0) {
            JsonArray keys = new JsonArray();
            for (String[] k : new String[][] {{"律师", "lawyerName"}, {"角色", "roleName"}, {"比例(%)", "percent"}, {"金额(元)", "amount"}}) {
                JsonObject key = new JsonObject();
                key.addProperty("title", k[0]);
                key.addProperty("key", k[1]);
                keys.add(key);
            }
            JsonObject table = new JsonObject();
            table.add("keys", keys);
            table.add("list", c.get("chargeDistribution"));
            JsonObject split = field("section_label_list", "收费分配", null);
            split.add("value", table);
            fee.add(split);
        }
        sections.add(section("收费信息", fee));
        if (c.getAsJsonArray("attachments").size() > 0) {
            JsonObject files = field("file", "委托合同", null);
            files.add("value", DocumentApi.addressed(server, c.getAsJsonArray("attachments")));
            JsonArray attached = new JsonArray();
            attached.add(files);
            sections.add(section("附件", attached));
        }
        return sections;
    }

    private static JsonArray labels(JsonObject c, String... titlesAndKeys) {
        JsonArray fields = new JsonArray();
        for (int i = 0; i < titlesAndKeys.length; i += 2) {
            fields.add(field("label", titlesAndKeys[i], text(c, titlesAndKeys[i + 1])));
        }
        return fields;
    }

    static JsonObject field(String type, String name, String value) {
        JsonObject f = new JsonObject();
        f.addProperty("type", type);
        f.addProperty("name", name);
        if (value != null) {
            f.addProperty("value", value);
        }
        return f;
    }

    /** A field the form carries back unseen (an input_text with hide 1). */
    static JsonObject hidden(String key, String value) {
        JsonObject f = new JsonObject();
        f.addProperty("type", "input_text");
        f.addProperty("key", key);
        f.addProperty("value", value);
        f.addProperty("hide", 1);
        return f;
    }

    static JsonObject section(String name, JsonArray fields) {
        JsonObject s = new JsonObject();
        s.addProperty("name", name);
        s.addProperty("type", "form");
        s.add("sectionVos", fields);
        return s;
    }
}
