/*
 * The stand-in server's case check-in methods, see StandInServer: registering a case (its types, causes,
 * courts, step-2 and fee templates, the fee relief, saving it) and the lawyer's own check-ins (list,
 * resume, delete); the methods for its parties (pickers, new customers, conflict checks) are CheckInPartiesApi's.
 * Records of seed.json: caseTypes (CaseCheckInTypeVo, plus riskAgency and the identities a client may take),
 * causes (CaseCauseVo), courts, the templates checkInForm, feeForm and reliefForm (off, on); customers in
 * "customers". A check-in is a case of CaseApi's shape in "cases", plus applicantId
 * (who registered it; seeded cases without it were registered by their lawyer) and form (the values
 * submitted, for resuming and editing). Submitted it has status 10 (审批中), saved as a draft status 9.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class CheckInApi {

    static final int REVIEWING = 10;
    static final int REJECTED = 11;
    /** Charge type id of risk agency (风险代理), as the fee screen knows it. */
    private static final String RISK_AGENCY = "338";

    private CheckInApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store;
        server.register("casehandling/firstcasetemplate", true, call -> store.table("caseTypes"));
        server.register("casehandling/causeofaction", true, call -> {
            long type = caseType(store, call.str("caseTypeId")).get("id").getAsLong();
            JsonArray causes = new JsonArray();
            for (JsonElement e : store.table("causes")) {
                if (e.getAsJsonObject().get("category").getAsLong() == type) {
                    causes.add(e);
                }
            }
            return causes;
        });
        server.register("casehandling/courtlist", true, call -> ofOffice(store.table("courts"), call.user));
        server.register("casehandling/secondcasetemplate", true, call -> checkInForm(store, call));
        server.register("casehanding/thirdcasemsg", true, call -> feeForm(store, call));
        server.register("casehanding/isreliefslow", true, call -> {
            boolean on = "1".equals(call.str("isAid")) || "1".equals(call.str("settingReliefSlow"));
            JsonObject data = new JsonObject();
            data.addProperty("isReliefSlow", on ? 1 : 0);
            data.addProperty("reliefSlowTemplate", relief(store, on, call.params).toString());
            return data;
        });
        server.register("casehanding/caseadd", true, call -> {
            JsonObject c = save(store, call);
            JsonObject data = new JsonObject();
            data.add("caseId", c.get("id"));
            return data;
        });
        server.register("casehanding/receivelist", true, call -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : store.table("cases")) {
                if (isMine(e.getAsJsonObject(), call.user)) {
                    mine.add(e.getAsJsonObject());
                }
            }
            mine.sort(Comparator.comparingLong((JsonObject c) -> c.getAsJsonObject("processingTime").get("time").getAsLong())
                    .thenComparingLong(c -> c.get("id").getAsLong()).reversed());
            JsonArray rows = new JsonArray();
            for (JsonObject c : mine) {
                rows.add(CaseApi.caseVo(c));
            }
            return Store.page(rows, call.num("currentPage", 1), call.num("pageSize", 20));
        });
        server.register("casehanding/getlevelmsg", true, call -> {
            JsonObject c = myCheckIn(store, call);
            JsonObject type = caseType(store, call.str("categoryId").isEmpty() ? c.get("categoryId").getAsString() : call.str("categoryId"));
            JsonObject pre = type.getAsJsonObject("preSelect");
            String chosen = pre == null ? "" : saved(c, pre.get("key").getAsString());
            boolean levelled = levelled(type, c);
            JsonArray written = writtenLevels(c);
            JsonObject data = new JsonObject();
            data.addProperty("hasPreSelect", pre == null ? 0 : 1);
            data.addProperty("preSelectWrited", chosen.isEmpty() ? 0 : 1);
            if (pre != null) {
                data.add("preSelect", pre);
            }
            data.addProperty("hasLevel", levelled ? 1 : 0);
            data.addProperty("levels", type.get("levelParam").toString());
            data.addProperty("writerLevel", written.toString());
            data.addProperty("levelWrited", written.size() > 0 ? 1 : 0);
            return data;
        });
        server.register("casehanding/casedelete", true, call -> {
            JsonObject c = myCheckIn(store, call);
            int status = c.get("statusId").getAsInt();
            if (status != CaseApi.DRAFT && status != REJECTED) {
                throw new StandInServer.Refusal("只能删除草稿或审批未通过的收案");
            }
            store.table("cases").remove(c);
            return new JsonObject();
        });
        CheckInPartiesApi.register(server);
    }

    /** True when the case, of that type, has trial levels: the type has them and no pre-select option it was saved with says otherwise. */
    static boolean levelled(JsonObject type, JsonObject c) {
        JsonObject pre = type.getAsJsonObject("preSelect");
        String chosen = pre == null ? "" : saved(c, pre.get("key").getAsString());
        boolean optionLevelled = chosen.isEmpty();
        for (JsonElement item : chosen.isEmpty() ? new JsonArray() : pre.getAsJsonArray("array")) {
            JsonObject i = item.getAsJsonObject();
            optionLevelled |= Arrays.asList(chosen.split(",")).contains(i.get("value").getAsString()) && i.get("hasLevel").getAsBoolean();
        }
        return type.get("hasLevel").getAsBoolean() && optionLevelled;
    }

    /** The trial levels the case was saved with, as LevelParam {id, name}. */
    static JsonArray writtenLevels(JsonObject c) {
        JsonArray written = new JsonArray();
        for (JsonElement e : array(saved(c, "levelParam"))) {
            JsonObject level = new JsonObject();
            level.addProperty("id", Long.parseLong(either(e.getAsJsonObject(), "levelOfTrialId", "id")));
            level.addProperty("name", either(e.getAsJsonObject(), "levelOfTrialName", "name"));
            written.add(level);
        }
        return written;
    }

    /** The case type of that id; else the refusal. */
    static JsonObject caseType(Store store, String id) throws StandInServer.Refusal {
        for (JsonElement e : store.table("caseTypes")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id.trim())) {
                return e.getAsJsonObject();
            }
        }
        throw new StandInServer.Refusal("案件类型不存在");
    }

    /** The records of the table that belong to the user's office. */
    static JsonArray ofOffice(JsonArray table, JsonObject user) {
        JsonArray found = new JsonArray();
        for (JsonElement e : table) {
            if (CaseApi.sameOffice(e.getAsJsonObject(), user)) {
                found.add(e);
            }
        }
        return found;
    }

    /** True when the user registered the case. */
    private static boolean isMine(JsonObject c, JsonObject user) {
        JsonElement applicant = c.has("applicantId") ? c.get("applicantId") : c.get("lawyerId");
        return CaseApi.sameOffice(c, user) && applicant.getAsLong() == user.get("id").getAsLong();
    }

    /** The user's own check-in named by caseId; else the refusal. */
    private static JsonObject myCheckIn(Store store, StandInServer.Call call) throws StandInServer.Refusal {
        JsonObject c = CaseApi.visibleCase(store, call, "caseId");
        if (!isMine(c, call.user)) {
            throw new StandInServer.Refusal("该收案不是您登记的");
        }
        return c;
    }

    /** A value the case was saved with: from its submitted form, else the case's own field; "" when none. */
    static String saved(JsonObject c, String key) {
        JsonObject form = c.getAsJsonObject("form");
        JsonElement v = form != null && form.has(key) ? form.get(key) : c.get(key);
        return v == null || !v.isJsonPrimitive() ? "" : v.getAsString();
    }

    static JsonElement json(String s) {
        try {
            JsonElement e = JsonParser.parseString(s);
            return e == null ? JsonNull.INSTANCE : e;
        } catch (RuntimeException e) {
            return JsonNull.INSTANCE;
        }
    }

    /** The JSON array the text holds; empty when it holds none. */
    static JsonArray array(String s) {
        JsonElement e = json(s);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject object(String s) {
        JsonElement e = json(s);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The first of the keys the object has, as text ("" when none). */
    static String either(JsonObject o, String key, String other) {
        return StandInServer.text(o.has(key) ? o.get(key) : o.get(other));
    }

    /** The names (under that key) of a picker's JSON list, joined by commas. */
    static String names(String list, String key) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : array(list)) {
            sb.append(sb.length() > 0 ? "," : "").append(StandInServer.text(e.getAsJsonObject().get(key)));
        }
        return sb.toString();
    }

    /** Step 2 of a check-in: the case-type's form, with the chosen trial levels and pre-select, and the saved values of caseId's case. */
    private static JsonArray checkInForm(Store store, StandInServer.Call call) throws StandInServer.Refusal {
        JsonObject type = caseType(store, call.str("caseTypeId"));
        JsonObject c = call.str("caseId").isEmpty() ? null : CaseApi.visibleCase(store, call, "caseId");
        JsonArray levels = array(call.str("levelParam"));
        JsonArray sections = store.table("checkInForm").deepCopy();
        for (JsonElement s : sections) {
            JsonArray fields = s.getAsJsonObject().getAsJsonArray("sectionVos");
            for (int i = fields.size() - 1; i >= 0; i--) {
                JsonObject f = fields.get(i).getAsJsonObject();
                String key = f.get("key").getAsString();
                if (levels.size() == 0 && ("levelOfTrial".equals(key) || "typeJson".equals(key))) {
                    fields.remove(i);
                } else if ("levelOfTrial".equals(key)) {
                    for (JsonElement l : levels) {
                        JsonObject level = new JsonObject();
                        level.addProperty("levelOfTrialId", either(l.getAsJsonObject(), "levelOfTrialId", "id"));
                        level.addProperty("levelOfTrialName", either(l.getAsJsonObject(), "levelOfTrialName", "name"));
                        f.getAsJsonArray("value").add(option("name", level.get("levelOfTrialName").getAsString(), level.toString()));
                    }
                } else if ("identityJson".equals(key)) {
                    JsonArray identities = type.getAsJsonArray("identities");
                    for (int n = 0; n < identities.size(); n++) {
                        JsonObject identity = new JsonObject();
                        identity.addProperty("identityId", String.valueOf(n + 1));
                        identity.addProperty("identityName", identities.get(n).getAsString());
                        f.getAsJsonArray("array").add(option("string", identities.get(n).getAsString(), identity.toString()));
                    }
                } else if (f.get("type").getAsString().matches("input_select_(casetype|customer)")) {
                    f.add("caseTypeId", type.get("id"));
                }
            }
        }
        JsonArray hidden = sections.get(0).getAsJsonObject().getAsJsonArray("sectionVos");
        hidden.add(CaseApi.hidden("caseTypeId", type.get("id").getAsString()));
        hidden.add(CaseApi.hidden("levelParam", levels.toString()));
        JsonObject pre = type.getAsJsonObject("preSelect");
        if (pre != null) {
            String key = pre.get("key").getAsString();
            String chosen = StandInServer.text(object(call.str("preData")).get(key));
            hidden.add(CaseApi.hidden(key, chosen.isEmpty() && c != null ? saved(c, key) : chosen));
        }
        if (c != null) {
            hidden.add(CaseApi.hidden("caseId", c.get("id").getAsString()));
            fill(sections, c);
        }
        return sections;
    }

    /** The fee step: charge types the case type allows, the charge split among the lawyers in lawyerJson, the relief section. */
    static JsonArray feeForm(Store store, StandInServer.Call call) throws StandInServer.Refusal {
        JsonObject type = caseType(store, call.str("caseTypeId"));
        JsonObject c = call.str("caseId").isEmpty() ? null : CaseApi.visibleCase(store, call, "caseId");
        JsonArray sections = store.table("feeForm").deepCopy();
        for (JsonElement e : sections.get(0).getAsJsonObject().getAsJsonArray("sectionVos")) {
            JsonObject f = e.getAsJsonObject();
            if ("chargeTypeMsg".equals(f.get("key").getAsString()) && !type.get("riskAgency").getAsBoolean()) {
                JsonArray options = f.getAsJsonArray("value");
                for (int i = options.size() - 1; i >= 0; i--) {
                    if (RISK_AGENCY.equals(StandInServer.text(object(options.get(i).getAsJsonObject().get("value").getAsString()).get("chargeTypeId")))) {
                        options.remove(i);
                    }
                }
            } else if ("allocationJson".equals(f.get("key").getAsString())) {
                JsonArray rows = f.getAsJsonObject("value").getAsJsonArray("list");
                for (JsonElement l : array(call.str("lawyerJson"))) {
                    JsonObject lawyer = l.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.add("lawyerId", lawyer.get("lawyerId"));
                    row.add("lawyerName", lawyer.get("lawyerName"));
                    row.add("roleId", lawyer.get("lawyerRoleId"));
                    row.add("roleName", lawyer.get("lawyerRoleName"));
                    row.addProperty("isParticipate", false);
                    row.addProperty("amount", "");
                    row.addProperty("percent", "");
                    rows.add(row);
                }
            }
        }
        JsonObject values = new JsonObject();
        for (String key : new String[] {"isAid", "settingReliefSlow", "fixedAmount"}) {
            values.addProperty(key, c == null ? "" : saved(c, key));
        }
        sections.addAll(relief(store, "1".equals(saved(values, "isAid")) || "1".equals(saved(values, "settingReliefSlow")), values));
        if (c != null) {
            fill(sections, c);
        }
        return sections;
    }

    /** The relief (减免缓) section: "不适用", or its fields up to the fee; legal aid (isAid) is relieved in full. */
    private static JsonArray relief(Store store, boolean on, JsonObject values) {
        JsonObject section = store.table("reliefForm").get(on ? 1 : 0).getAsJsonObject().deepCopy();
        if (on) {
            String fee = saved(values, "fixedAmount");
            boolean aid = "1".equals(saved(values, "isAid"));
            for (JsonElement e : section.getAsJsonArray("sectionVos")) {
                JsonObject f = e.getAsJsonObject();
                String key = f.get("key").getAsString();
                if ("reliefType".equals(key) && aid) {
                    f.addProperty("select_value", "2");
                    f.addProperty("display", "免收");
                } else if ("reliefAmount".equals(key)) {
                    f.addProperty("max", fee.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(fee) : 0);
                    f.addProperty("value", aid ? fee : "");
                } else if ("reliefReason".equals(key) && aid) {
                    f.addProperty("value", "法律援助案件");
                }
            }
        }
        JsonArray sections = new JsonArray();
        sections.add(section);
        return sections;
    }

    /** Saves a check-in (caseadd): a draft (option 保存草稿) as is, a submission after the server's checks, with a pending check-in review (ReviewApi.open). */
    private static JsonObject save(Store store, StandInServer.Call call) throws StandInServer.Refusal {
        boolean draft = "保存草稿".equals(call.str("option"));
        JsonObject type = caseType(store, call.str("caseTypeId"));
        JsonObject c;
        if (call.str("caseId").isEmpty()) {
            c = new JsonObject();
            c.addProperty("id", store.newId());
            c.add("tenantId", call.user.get("tenantId"));
            c.add("applicantId", call.user.get("id"));
            c.addProperty("infoNo", "");
            c.add("attachments", new JsonArray());
            c.add("files", new JsonArray());
            store.table("cases").add(c);
        } else {
            c = myCheckIn(store, call);
            int status = c.get("statusId").getAsInt();
            if (status != CaseApi.DRAFT && status != REJECTED) {
                throw new StandInServer.Refusal("该收案已提交，不能再修改");
            }
        }
        for (Map.Entry<String, JsonElement> e : formValues(store, call, type, draft).entrySet()) {
            c.add(e.getKey(), e.getValue());
        }
        c.addProperty("statusId", draft ? CaseApi.DRAFT : REVIEWING);
        c.addProperty("statusName", draft ? "草稿" : "审批中");
        JsonObject time = new JsonObject();
        time.addProperty("time", System.currentTimeMillis());
        c.add("processingTime", time);
        if (!draft) {
            ReviewApi.open(store, c, ReviewApi.CHECK_IN, call.user);
        }
        return c;
    }

    /**
     * The case fields a submitted form (the call's params) gives: the CaseVo fields, chargeDistribution and the
     * form itself; unless a draft, a charge split must sum to 100%.
     */
    static JsonObject formValues(Store store, StandInServer.Call call, JsonObject type, boolean draft) throws StandInServer.Refusal {
        JsonObject v = new JsonObject();
        JsonObject form = call.params.deepCopy();
        for (String key : new String[] {"option", "statusId", "statusName"}) {
            form.remove(key);
        }
        if (!saved(form, "allocationJson").isEmpty() && !json(saved(form, "allocationJson")).isJsonArray()) {
            throw new StandInServer.Refusal("收费分配数据有误");
        }
        JsonArray split = new JsonArray();
        double percent = 0;
        for (JsonElement e : array(saved(form, "allocationJson"))) {
            JsonObject row = e.getAsJsonObject();
            if (row.has("isParticipate") && row.get("isParticipate").getAsBoolean()) {
                JsonObject share = new JsonObject();
                share.add("lawyerName", row.get("lawyerName"));
                share.add("roleName", row.get("roleName"));
                share.addProperty("percent", number(StandInServer.text(row.get("percent"))));
                share.addProperty("amount", number(StandInServer.text(row.get("amount"))));
                percent += share.get("percent").getAsDouble();
                split.add(share);
            }
        }
        if (!draft && number(saved(form, "fixedAmount")) > 0 && Math.abs(percent - 100) > 0.01) {
            throw new StandInServer.Refusal(String.format("收费分配比例合计须为100%%，当前为%.2f%%", percent));
        }
        JsonObject host = array(saved(form, "hostLawyerJson")).size() > 0 ? array(saved(form, "hostLawyerJson")).get(0).getAsJsonObject() : null;
        v.addProperty("lawyerId", host == null ? call.user.get("id").getAsLong() : Long.parseLong(host.get("lawyerId").getAsString()));
        v.addProperty("lawyerName", host == null ? call.user.get("userName").getAsString() : host.get("lawyerName").getAsString());
        v.addProperty("synergicName", names(saved(form, "assistLawyerJson"), "lawyerName"));
        v.addProperty("infoName", saved(form, "infoName"));
        v.add("categoryId", type.get("id"));
        v.add("categoryName", type.get("name"));
        v.addProperty("causeOfActionId", (long) number(saved(form, "causeOfActionId")));
        v.addProperty("causeOfActionName", saved(form, "causeOfActionName"));
        v.addProperty("levelOfTrialName", StandInServer.text(object(saved(form, "levelOfTrial")).get("levelOfTrialName")));
        v.addProperty("court", saved(form, "court"));
        v.addProperty("bailorName", names(saved(form, "bailorJson"), "bailorName"));
        JsonArray bailors = array(saved(form, "bailorJson"));
        JsonObject first = bailors.size() == 0 ? null : CheckInPartiesApi.customer(store, StandInServer.text(bailors.get(0).getAsJsonObject().get("bailorId")));
        v.addProperty("bailorCategoryName", first == null ? "" : StandInServer.text(first.get("categoryName")));
        v.addProperty("adversary", names(saved(form, "adversaryJson"), "bailorName"));
        v.addProperty("chargeTypeName", StandInServer.text(object(saved(form, "chargeTypeMsg")).get("chargeTypeName")));
        v.addProperty("fixedAmount", saved(form, "fixedAmount"));
        v.add("chargeDistribution", split);
        v.add("form", form);
        return v;
    }

    private static double number(String s) {
        try {
            return s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject option(String nameKey, String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(nameKey, name);
        o.addProperty("value", value);
        return o;
    }

    /** Puts the values the case was saved with into the template's fields, in each field type's own form. */
    private static void fill(JsonArray sections, JsonObject c) {
        for (JsonElement s : sections) {
            fillFields(s.getAsJsonObject().getAsJsonArray("sectionVos"), c);
        }
    }

    private static void fillFields(JsonArray fields, JsonObject c) {
        for (JsonElement e : fields) {
            JsonObject f = e.getAsJsonObject();
            String type = f.get("type").getAsString();
            String key = StandInServer.text(f.get("key"));
            String v = key.isEmpty() ? "" : saved(c, key);
            if ("radio_group".equals(type)) {
                for (JsonElement o : f.getAsJsonArray("value")) {
                    JsonObject option = o.getAsJsonObject();
                    if (!v.isEmpty() && json(v).equals(json(option.get("value").getAsString()))) {
                        f.add("select_value", option.get("value"));
                        f.add("display", option.get("name"));
                    }
                    if (option.has("frame")) {
                        JsonArray frame = new JsonArray();
                        frame.add(option.get("frame"));
                        fillFields(frame, c);
                    }
                }
            } else if ("input_list".equals(type)) {
                fillFields(f.getAsJsonArray("value"), c);
            } else if (key.contains(",")) {
                JsonObject value = new JsonObject();
                String display = "";
                for (String k : key.split(",")) {
                    display = saved(c, k);
                    value.addProperty(k, display);
                }
                if (!display.isEmpty()) {
                    f.add("value", value);
                    f.addProperty("display", display);
                }
            } else if ("input_select".equals(type) && !v.isEmpty()) {
                JsonObject value = new JsonObject();
                value.addProperty(key, v);
                StringBuilder display = new StringBuilder();
                for (JsonElement o : f.getAsJsonArray("array")) {
                    String choice = o.getAsJsonObject().get("value").getAsString();
                    if (v.equals(choice) || Arrays.asList(v.split(",")).contains(choice)) {
                        display.append(display.length() > 0 ? "," : "").append(o.getAsJsonObject().get("string").getAsString());
                    }
                }
                f.add("value", value);
                f.addProperty("display", display.toString());
            } else if ("input_section_charge_rate".equals(type)) {
                for (JsonElement r : f.getAsJsonObject("value").getAsJsonArray("list")) {
                    JsonObject row = r.getAsJsonObject();
                    for (JsonElement s : array(v)) {
                        JsonObject was = s.getAsJsonObject();
                        if (row.get("lawyerId").equals(was.get("lawyerId")) && row.get("roleId").equals(was.get("roleId"))) {
                            row.add("amount", was.get("amount"));
                            row.add("percent", was.get("percent"));
                            row.add("isParticipate", was.get("isParticipate"));
                        }
                    }
                }
            } else if (!v.isEmpty() && f.has("value") && !f.get("value").isJsonObject()) {
                f.addProperty("value", v);
                if (type.matches("input_select_(customer|lawyer)")) {
                    f.addProperty("display", names(v, type.endsWith("customer") ? "bailorName" : "lawyerName"));
                } else if ("input_date".equals(type)) {
                    f.addProperty("display", v);
                }
            }
        }
    }
}
