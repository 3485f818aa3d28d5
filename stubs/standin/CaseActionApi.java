/*
 * The stand-in server's case actions (see StandInServer): changing a case (casehandling/casechangelevel,
 * changecasechargetemplate, savecasechange: the check-in's forms of CheckInApi, filled from the case; the new
 * values wait in a change review, ReviewApi), withdrawing it (casehandling/stylelist, revokelist, withdrawal),
 * applying to close it (casehandling/closeview, closeandresult, complete) and revoking a closing
 * (casehanding/revoketemplate, casehandling/revokecase), on the cases of CaseApi.
 * Records of seed.json: "withdrawStyles" {id, name}; the office's withdraw and close flows are its
 * "reviewProcesses" of category 3 and 4; "closeResults" and "closeCaseResults" {id, name, subList};
 * "closeTemplate" and "revokeCloseTemplate" (sections; a label's key names the case field it shows,
 * an empty input_date is today). Only the case's own lawyer applies, on a case in the status the
 * action needs; the application is kept on the case ("withdrawal", "closing", "revokeClosing") and
 * the case goes 变更中, 撤案中, 结案中 or 撤销结案中.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

final class CaseActionApi {

    /** Review categories of the withdraw and close flows (seed.json "reviewCategories"). */
    static final int WITHDRAW_FLOW = 3;
    static final int CLOSE_FLOW = 4;

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private CaseActionApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store;
        server.register("casehandling/casechangelevel", true, call -> {
            JsonObject c = ownCase(store, call, "caseId", 1, "变更");
            JsonObject type = CheckInApi.caseType(store, c.get("categoryId").getAsString());
            boolean levelled = CheckInApi.levelled(type, c);
            JsonArray written = CheckInApi.writtenLevels(c);
            // a case registered without the check-in form: its level by name
            for (JsonElement l : written.size() > 0 ? new JsonArray() : type.getAsJsonArray("levelParam")) {
                if (l.getAsJsonObject().get("name").equals(c.get("levelOfTrialName"))) {
                    written.add(l);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("hasLevel", levelled ? 1 : 0);
            data.addProperty("levels", levelled ? type.get("levelParam").toString() : "[]");
            data.addProperty("writerLevel", written.toString());
            return data;
        });
        server.register("casehandling/changecasechargetemplate", true, call -> {
            ownCase(store, call, "caseId", 1, "变更");
            return CheckInApi.feeForm(store, call);
        });
        server.register("casehandling/savecasechange", true, call -> {
            JsonObject c = ownCase(store, call, "caseId", 1, "变更");
            JsonObject change = CheckInApi.formValues(store, call, CheckInApi.caseType(store, c.get("categoryId").getAsString()), false);
            ReviewApi.open(store, c, ReviewApi.CHANGE, call.user).add("change", change);
            return null;
        });
        server.register("casehandling/stylelist", true, call -> {
            JsonObject data = new JsonObject();
            data.add("styleList", store.table("withdrawStyles"));
            return data;
        });
        server.register("casehandling/revokelist", true, call -> {
            JsonObject data = new JsonObject();
            data.add("revokeList", flows(store, call.user, WITHDRAW_FLOW));
            return data;
        });
        server.register("casehandling/withdrawal", true, call -> {
            JsonObject c = ownCase(store, call, "infoId", 1, "撤案");
            JsonObject style = byId(store.table("withdrawStyles"), "id", call.str("categoryId"));
            if (style == null) {
                throw new StandInServer.Refusal("请选择撤案方式");
            }
            long date = (long) number(call.str("revocationDate"));
            if (date <= 0) {
                throw new StandInServer.Refusal("请选择撤案日期");
            }
            notBeforeCheckIn(c, day(date), "撤案日期");
            if (byId(flows(store, call.user, WITHDRAW_FLOW), "modelId", call.str("modelId")) == null) {
                throw new StandInServer.Refusal("请选择审批流程");
            }
            JsonObject withdrawal = new JsonObject();
            withdrawal.add("categoryId", style.get("id"));
            withdrawal.add("categoryName", style.get("name"));
            withdrawal.addProperty("revocationDate", date);
            withdrawal.addProperty("modelId", call.str("modelId"));
            withdrawal.addProperty("applyNote", call.str("applyNote"));
            c.add("withdrawal", withdrawal);
            ReviewApi.setStatus(c, 2);
            return null;
        });
        server.register("casehandling/closeview", true, call ->
                filled(store.table("closeTemplate"), ownCase(store, call, "infoId", 1, "结案")));
        server.register("casehandling/closeandresult", true, call -> {
            ownCase(store, call, "infoId", 1, "结案");
            JsonObject data = new JsonObject();
            data.add("closeList", flows(store, call.user, CLOSE_FLOW));
            data.add("resultList", store.table("closeResults"));
            data.add("caseResultList", store.table("closeCaseResults"));
            return data;
        });
        server.register("casehandling/complete", true, call -> {
            JsonObject c = ownCase(store, call, "infoId", 1, "结案");
            if (byId(flows(store, call.user, CLOSE_FLOW), "modelId", call.str("modelId")) == null) {
                throw new StandInServer.Refusal("请选择结案流程");
            }
            JsonObject result = byId(store.table("closeResults"), "id", call.str("resultId"));
            if (result == null) {
                throw new StandInServer.Refusal("请选择处理结果");
            }
            JsonObject sub = byId(result.getAsJsonArray("subList"), "id", call.str("mediationTypeId"));
            if (result.getAsJsonArray("subList").size() > 0 && sub == null) {
                throw new StandInServer.Refusal("请选择" + result.get("name").getAsString() + "类型");
            }
            JsonObject caseResult = byId(store.table("closeCaseResults"), "id", call.str("caseResultId"));
            if (!call.str("caseResultId").isEmpty() && caseResult == null) {
                throw new StandInServer.Refusal("办案结果不存在");
            }
            LocalDate closeDate;
            try {
                closeDate = LocalDate.parse(call.str("closeDate").trim());
            } catch (DateTimeParseException e) {
                throw new StandInServer.Refusal("请选择结案日期");
            }
            notBeforeCheckIn(c, closeDate, "结案日期");
            JsonObject closing = new JsonObject();
            closing.addProperty("modelId", call.str("modelId"));
            closing.add("result", result.get("name"));
            closing.add("resultType", sub == null ? null : sub.get("name"));
            closing.add("caseResult", caseResult == null ? null : caseResult.get("name"));
            closing.addProperty("closeDate", closeDate.toString());
            closing.addProperty("closeNote", call.str("closeNote").trim());
            closing.add("dossier", json(call, "dossier"));
            closing.add("attachments", json(call, "attachments"));
            c.add("closing", closing);
            ReviewApi.setStatus(c, 4);
            return null;
        });
        server.register("casehanding/revoketemplate", true, call ->
                filled(store.table("revokeCloseTemplate"), ownCase(store, call, "infoId", 5, "撤销结案")));
        server.register("casehandling/revokecase", true, call -> {
            JsonObject c = ownCase(store, call, "infoId", 5, "撤销结案");
            if (call.str("revokeReason").trim().isEmpty()) {
                throw new StandInServer.Refusal("请填写撤销原因");
            }
            JsonObject revoke = new JsonObject();
            revoke.addProperty("revokeReason", call.str("revokeReason").trim());
            revoke.add("attachments", json(call, "attachments"));
            c.add("revokeClosing", revoke);
            ReviewApi.setStatus(c, 13);
            return null;
        });
    }

    /** The user's own case of the id in that parameter, in the status the action needs; else the refusal. */
    private static JsonObject ownCase(Store store, StandInServer.Call call, String idParam, int status, String action)
            throws StandInServer.Refusal {
        JsonObject c = CaseApi.visibleCase(store, call, idParam);
        if (c.get("lawyerId").getAsLong() != call.user.get("id").getAsLong()) {
            throw new StandInServer.Refusal("只有主办律师可以申请" + action);
        }
        if (c.get("statusId").getAsInt() != status) {
            throw new StandInServer.Refusal("案件" + c.get("statusName").getAsString() + "，不能申请" + action);
        }
        return c;
    }

    /** The user's office's flow models of that review category, as the pickers read them. */
    private static JsonArray flows(Store store, JsonObject user, int category) {
        JsonArray flows = new JsonArray();
        for (JsonElement e : store.table("reviewProcesses")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("categoryId").getAsInt() == category && p.get("tenantId").equals(user.get("tenantId"))) {
                flows.add(ReviewApi.modelVo(store, p));
            }
        }
        return flows;
    }

    /** The row whose key holds that id; ids given as numbers match in any form (the app sends 31 as 31.0). */
    private static JsonObject byId(JsonArray rows, String key, String id) {
        for (JsonElement e : rows) {
            String own = StandInServer.text(e.getAsJsonObject().get(key));
            if (own.equals(id.trim()) || (number(own) != 0 && number(own) == number(id))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The text as a number; 0 when it is none. */
    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The template with the case's values in its labels (infoId: the case's id) and today in empty dates. */
    private static JsonArray filled(JsonArray template, JsonObject c) {
        JsonArray sections = template.deepCopy();
        for (JsonElement s : sections) {
            for (JsonElement e : s.getAsJsonObject().getAsJsonArray("sectionVos")) {
                JsonObject f = e.getAsJsonObject();
                String key = StandInServer.text(f.get("key"));
                if ("label".equals(f.get("type").getAsString())) {
                    f.addProperty("value", "infoId".equals(key) ? StandInServer.text(c.get("id"))
                            : "processingDate".equals(key) ? checkInDay(c).toString() : StandInServer.text(c.get(key)));
                } else if ("input_date".equals(f.get("type").getAsString()) && !f.has("value")) {
                    f.addProperty("value", LocalDate.now(ZONE).toString());
                    f.addProperty("display", LocalDate.now(ZONE).toString());
                }
            }
        }
        return sections;
    }

    private static LocalDate day(long epochMs) {
        return Instant.ofEpochMilli(epochMs).atZone(ZONE).toLocalDate();
    }

    private static LocalDate checkInDay(JsonObject c) {
        return day(c.getAsJsonObject("processingTime").get("time").getAsLong());
    }

    private static void notBeforeCheckIn(JsonObject c, LocalDate date, String what) throws StandInServer.Refusal {
        if (date.isBefore(checkInDay(c))) {
            throw new StandInServer.Refusal(what + "不能早于收案日期" + checkInDay(c));
        }
        if (date.isAfter(LocalDate.now(ZONE))) {
            throw new StandInServer.Refusal(what + "不能晚于今天");
        }
    }

    /** A parameter holding JSON (the form's dossier rows, the attached files); empty when absent. */
    private static JsonElement json(StandInServer.Call call, String key) throws StandInServer.Refusal {
        try {
            return call.str(key).trim().isEmpty() ? new JsonArray() : JsonParser.parseString(call.str(key));
        } catch (RuntimeException e) {
            throw new StandInServer.Refusal("参数无法解析: " + key);
        }
    }
}
