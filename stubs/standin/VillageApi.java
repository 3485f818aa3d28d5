/*
 * The stand-in server's village legal-adviser methods (village/*), see StandInServer: the lawyer's
 * villages, sign-ins at them, the work reports (work logs) filed for a sign-in or on their own, and
 * the older per-sign-in task counts. Records: seed.json villages, villageSigns, villageWorkLogs,
 * villageWorkTypes; the report form is villageReportTemplate with the villageServiceModes and
 * villageObjectTypes as its choices.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class VillageApi {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The longest service time one report may cover. */
    private static final Duration MAX_SERVICE = Duration.ofHours(8);

    private VillageApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store;
        server.register("village/villagelist", true, call -> {
            JsonObject data = new JsonObject();
            data.add("villageList", mine(store.table("villages"), call.user));
            return data;
        });
        server.register("village/villagemenu", true, call -> store.table("villageMenus"));
        server.register("village/quicksign", true, call -> {
            JsonObject village = village(store, call.str("villageId"));
            if (village == null || !isMine(village, call.user)) {
                throw new StandInServer.Refusal("该村居不在您的服务范围内");
            }
            if (call.str("signPlace").isEmpty() || call.str("signCoordinate").split(",").length != 2) {
                throw new StandInServer.Refusal("未获取到签到位置");
            }
            JsonObject sign = new JsonObject();
            sign.addProperty("id", String.valueOf(store.newId()));
            sign.add("lawyerId", call.user.get("id"));
            sign.addProperty("villageId", call.str("villageId"));
            sign.addProperty("signTime", LocalDateTime.now().format(TIME));
            sign.addProperty("signPlace", call.str("signPlace"));
            sign.addProperty("signCoordinate", call.str("signCoordinate"));
            sign.addProperty("workMatters", "");
            sign.add("workTypes", new JsonArray());
            store.table("villageSigns").add(sign);
            JsonArray list = new JsonArray();
            list.add(signVo(store, sign));
            JsonObject data = new JsonObject();
            data.add("signWorkList", list);
            return data;
        });
        server.register("village/signorloglist", true, call -> {
            List<JsonObject> rows = new ArrayList<>();
            String type = call.str("type");
            if ("1".equals(type)) {
                for (JsonElement e : mine(store.table("villageSigns"), call.user)) {
                    rows.add(signVo(store, e.getAsJsonObject()));
                }
                rows.sort(Comparator.comparing((JsonObject o) -> o.get("signTime").getAsString()).reversed());
            } else if ("2".equals(type)) {
                for (JsonElement e : mine(store.table("villageWorkLogs"), call.user)) {
                    rows.add(logVo(store, e.getAsJsonObject()));
                }
                rows.sort(Comparator.comparing((JsonObject o) -> o.get("serviceStartTime").getAsString()).reversed());
            } else {
                throw new StandInServer.Refusal("未知的列表类型");
            }
            return page(rows, call);
        });
        server.register("village/getworklistbysign", true, call -> {
            JsonObject sign = ownSign(store, call.str("villageSignId"), call.user);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject log : logsOf(store, sign)) {
                rows.add(logVo(store, log));
            }
            rows.sort(Comparator.comparing((JsonObject o) -> o.get("serviceStartTime").getAsString()));
            return page(rows, call);
        });
        server.register("village/reporttable", true, call -> {
            JsonObject log = call.str("workId").isEmpty() ? null : ownLog(store, call.str("workId"), call.user);
            String signId = log != null ? text(log, "villageSignId") : call.str("signId");
            JsonObject sign = signId.isEmpty() ? null : ownSign(store, signId, call.user);
            return reportForm(store, sign, log);
        });
        server.register("village/savereport", true, call -> {
            JsonObject log = call.str("id").isEmpty() ? new JsonObject() : ownLog(store, call.str("id"), call.user);
            if (!log.has("id") && !call.str("villageSignId").isEmpty()) {
                ownSign(store, call.str("villageSignId"), call.user);
            }
            for (JsonElement e : fields(store.table("villageReportTemplate"))) {
                JsonObject field = e.getAsJsonObject();
                String key = field.get("key").getAsString();
                if (field.has("isRequired") && call.str(key).trim().isEmpty()) {
                    throw new StandInServer.Refusal("请填写" + field.get("name").getAsString());
                }
                if (field.has("array") && option(store, field, call.str(key)) == null) {
                    throw new StandInServer.Refusal(field.get("name").getAsString() + "不存在");
                }
            }
            LocalDateTime start = time(call.str("serviceStartTime"));
            LocalDateTime end = time(call.str("serviceEndTime"));
            if (!end.isAfter(start)) {
                throw new StandInServer.Refusal("服务结束时间须晚于开始时间");
            }
            if (Duration.between(start, end).compareTo(MAX_SERVICE) > 0) {
                throw new StandInServer.Refusal("服务时间段超过8小时，不符合要求");
            }
            if (!log.has("id")) {
                log.addProperty("id", String.valueOf(store.newId()));
                log.add("lawyerId", call.user.get("id"));
                log.addProperty("villageSignId", call.str("villageSignId"));
                store.table("villageWorkLogs").add(log);
            }
            for (JsonElement e : fields(store.table("villageReportTemplate"))) {
                String key = e.getAsJsonObject().get("key").getAsString();
                log.addProperty(key, call.str(key).trim());
            }
            return null;
        });
        server.register("village/villagereportview", true, call -> {
            JsonObject log = ownLog(store, call.str("id"), call.user);
            JsonObject vo = logVo(store, log);
            JsonArray labels = new JsonArray();
            JsonObject sign = text(log, "villageSignId").isEmpty() ? null : sign(store, text(log, "villageSignId"));
            if (sign != null) {
                labels.add(CaseApi.field("label", "村(社区)", villageName(store, sign)));
                labels.add(CaseApi.field("label", "签到时间", text(sign, "signTime")));
                labels.add(CaseApi.field("label", "签到地址", text(sign, "signPlace")));
            }
            labels.add(CaseApi.field("label", "服务时间", text(vo, "serviceStartTime") + " - " + text(vo, "serviceEndTime")));
            labels.add(CaseApi.field("label", "服务方式", text(vo, "serviceModeName")));
            labels.add(CaseApi.field("label", "服务对象类型", text(vo, "serviceObjectTypeName")));
            labels.add(CaseApi.field("label", "服务对象", text(vo, "serviceObjectName")));
            labels.add(CaseApi.field("label", "联系方式", text(vo, "serviceObjectPhone")));
            labels.add(CaseApi.field("label", "工作内容", text(log, "workContent")));
            return sections(CaseApi.section("工作日志", labels));
        });
        server.register("village/worktypelist", true, call -> {
            JsonArray types = new JsonArray();
            for (JsonElement e : store.table("villageWorkTypes")) {
                JsonObject type = e.getAsJsonObject().deepCopy();
                type.addProperty("Times", 0);
                types.add(type);
            }
            JsonObject data = new JsonObject();
            data.add("workTypeList", types);
            return data;
        });
        server.register("village/worklist", true, call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : mine(store.table("villageSigns"), call.user)) {
                JsonObject sign = e.getAsJsonObject();
                JsonObject work = new JsonObject();
                work.addProperty("ID", text(sign, "id"));
                work.addProperty("VillageID", text(sign, "villageId"));
                work.addProperty("VillageName", villageName(store, sign));
                work.addProperty("LawyerID", text(sign, "lawyerId"));
                work.addProperty("SignPlace", text(sign, "signPlace"));
                work.addProperty("SignCoordinate", text(sign, "signCoordinate"));
                work.addProperty("SignTime", text(sign, "signTime"));
                work.addProperty("WorkMatters", text(sign, "workMatters"));
                work.add("WorkTypeList", sign.get("workTypes").deepCopy());
                rows.add(work);
            }
            rows.sort(Comparator.comparing((JsonObject o) -> o.get("SignTime").getAsString()).reversed());
            JsonArray list = new JsonArray();
            rows.forEach(list::add);
            JsonObject data = new JsonObject();
            data.add("signWorkList", list);
            return data;
        });
        server.register("village/savework", true, call -> {
            JsonObject sign = ownSign(store, call.str("id"), call.user);
            JsonArray counts = new JsonArray();
            try {
                for (JsonElement e : JsonParser.parseString(call.str("workList")).getAsJsonArray()) {
                    JsonObject item = e.getAsJsonObject();
                    String code = text(item, "workType");
                    int times = Integer.parseInt(text(item, "count"));
                    if (!knownWorkType(store, code) || times <= 0) {
                        throw new StandInServer.Refusal("工作任务项不正确");
                    }
                    JsonObject count = new JsonObject();
                    count.addProperty("WorkType", code);
                    count.addProperty("Times", times);
                    counts.add(count);
                }
            } catch (RuntimeException e) {
                throw new StandInServer.Refusal("工作任务项不正确");
            }
            if (counts.size() == 0) {
                throw new StandInServer.Refusal("请至少选择一个工作任务项！");
            }
            sign.add("workTypes", counts);
            sign.addProperty("workMatters", call.str("workMatters"));
            return null;
        });
    }

    // ---- the records ----

    private static boolean isMine(JsonObject record, JsonObject user) {
        return text(record, "lawyerId").equals(text(user, "id"));
    }

    private static JsonArray mine(JsonArray table, JsonObject user) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : table) {
            if (isMine(e.getAsJsonObject(), user)) {
                rows.add(e);
            }
        }
        return rows;
    }

    private static JsonObject find(JsonArray table, String key, String id) {
        for (JsonElement e : table) {
            if (text(e.getAsJsonObject(), key).equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject village(Store store, String id) {
        return find(store.table("villages"), "ID", id);
    }

    private static String villageName(Store store, JsonObject sign) {
        JsonObject village = village(store, text(sign, "villageId"));
        return village == null ? "" : text(village, "villageName");
    }

    private static JsonObject sign(Store store, String id) {
        return find(store.table("villageSigns"), "id", id);
    }

    private static JsonObject ownSign(Store store, String id, JsonObject user) throws StandInServer.Refusal {
        JsonObject sign = sign(store, id);
        if (sign == null || !isMine(sign, user)) {
            throw new StandInServer.Refusal("签到记录不存在");
        }
        return sign;
    }

    private static JsonObject ownLog(Store store, String id, JsonObject user) throws StandInServer.Refusal {
        JsonObject log = find(store.table("villageWorkLogs"), "id", id);
        if (log == null || !isMine(log, user)) {
            throw new StandInServer.Refusal("工作日志不存在");
        }
        return log;
    }

    private static List<JsonObject> logsOf(Store store, JsonObject sign) {
        List<JsonObject> logs = new ArrayList<>();
        for (JsonElement e : store.table("villageWorkLogs")) {
            if (text(e.getAsJsonObject(), "villageSignId").equals(text(sign, "id"))) {
                logs.add(e.getAsJsonObject());
            }
        }
        return logs;
    }

    private static boolean knownWorkType(Store store, String code) {
        return find(store.table("villageWorkTypes"), "Code", code) != null;
    }

    /** A sign-in as the app reads it (VillageSignVo): reported once a work report is filed for it. */
    private static JsonObject signVo(Store store, JsonObject sign) {
        JsonObject vo = new JsonObject();
        for (String key : new String[] {"id", "lawyerId", "villageId", "signTime", "signPlace"}) {
            vo.addProperty(key, text(sign, key));
        }
        vo.addProperty("villageName", villageName(store, sign));
        vo.addProperty("reportedOrNot", !logsOf(store, sign).isEmpty());
        return vo;
    }

    /** A work report as the app reads it (VillageSignContentVo), with the names of its choices. */
    private static JsonObject logVo(Store store, JsonObject log) {
        JsonObject vo = new JsonObject();
        for (String key : new String[] {"id", "villageSignId", "serviceStartTime", "serviceEndTime", "serviceMode",
                "serviceObjectType", "serviceObjectName", "serviceObjectPhone"}) {
            vo.addProperty(key, text(log, key));
        }
        for (JsonElement e : fields(store.table("villageReportTemplate"))) {
            JsonObject field = e.getAsJsonObject();
            if (field.has("array")) {
                JsonObject chosen = option(store, field, text(log, field.get("key").getAsString()));
                vo.addProperty(field.get("key").getAsString() + "Name", chosen == null ? "" : text(chosen, "string"));
            }
        }
        return vo;
    }

    /** The choice of a select field (its "array" names the seed table of choices) with that value. */
    private static JsonObject option(Store store, JsonObject field, String value) {
        return find(store.table(field.get("array").getAsString()), "value", value);
    }

    // ---- the forms ----

    private static JsonArray fields(JsonArray template) {
        JsonArray fields = new JsonArray();
        for (JsonElement section : template) {
            fields.addAll(section.getAsJsonObject().getAsJsonArray("sectionVos"));
        }
        return fields;
    }

    /**
     * The report form: the sign-in it is for (when there is one), then the template's fields with
     * their choices, filled from the report being edited, and the ids the form sends back.
     */
    private static JsonArray reportForm(Store store, JsonObject sign, JsonObject log) {
        JsonArray sections = new JsonArray();
        if (sign != null) {
            JsonArray labels = new JsonArray();
            labels.add(CaseApi.field("label", "村(社区)", villageName(store, sign)));
            labels.add(CaseApi.field("label", "签到时间", text(sign, "signTime")));
            labels.add(CaseApi.field("label", "签到地址", text(sign, "signPlace")));
            sections.add(CaseApi.section("签到信息", labels));
        }
        JsonArray template = store.table("villageReportTemplate").deepCopy();
        for (JsonElement e : fields(template)) {
            JsonObject field = e.getAsJsonObject();
            String key = field.get("key").getAsString();
            String value = log == null ? "" : text(log, key);
            if (field.has("array")) {
                JsonObject chosen = option(store, field, value);
                field.add("array", store.table(field.get("array").getAsString()).deepCopy());
                if (chosen != null) {
                    JsonObject selected = new JsonObject();
                    selected.addProperty(key, value);
                    field.add("value", selected);
                    field.addProperty("display", text(chosen, "string"));
                }
            } else {
                field.addProperty("value", value);
                field.addProperty("display", value);
            }
        }
        JsonArray last = template.get(template.size() - 1).getAsJsonObject().getAsJsonArray("sectionVos");
        last.add(CaseApi.hidden("id", log == null ? "" : text(log, "id")));
        last.add(CaseApi.hidden("villageSignId", sign == null ? "" : text(sign, "id")));
        sections.addAll(template);
        return sections;
    }

    private static JsonArray sections(JsonObject... sections) {
        JsonArray array = new JsonArray();
        for (JsonObject s : sections) {
            array.add(s);
        }
        return array;
    }

    // ---- values ----

    /** One page of the rows: {pageInfo: {data, totalPage, totalCount}}. */
    private static JsonObject page(List<JsonObject> rows, StandInServer.Call call) {
        JsonObject reply = new JsonObject();
        reply.add("pageInfo", Store.page(rows, call.num("currentPage", 1), call.num("pageSize", 20)));
        return reply;
    }

    private static LocalDateTime time(String text) throws StandInServer.Refusal {
        try {
            return LocalDateTime.parse(text.trim(), TIME);
        } catch (DateTimeParseException e) {
            throw new StandInServer.Refusal("服务时间格式不正确");
        }
    }

    private static String text(JsonObject o, String key) {
        return StandInServer.text(o.get(key));
    }
}
