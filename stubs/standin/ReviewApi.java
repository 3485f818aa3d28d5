/*
 * The stand-in server's review methods (flow/*: the review centre's lists, a review's detail, the
 * decision, withdrawing one's own application, starting a general application),
 * see StandInServer. Records of seed.json:
 * - "reviewCategories" {categoryId, categoryName}; the category ids are the app's ReviewType ids
 *   (1 check-in, 2 change, ..., 5 other: the general applications).
 * - "reviewProcesses": an office's flow models {modelId, modelName, categoryId, formId, tenantId,
 *   taskName, taskKey (the node that decides), assigneeIds (who decides: the first who isn't the
 *   applicant)}.
 * - "reviews": one application each {id (the task id; also the number flow/oldcaseview takes),
 *   processInstanceId, executionId, tenantId, modelId, flowVo (the applicant: id, userName,
 *   accountName, startTime), assigneeId, status (1 审批中, 0 已结束), result (approved/rejected),
 *   applyNote, opinions [{userName, result, note, time}]}; a case's review adds infoId (the case), a
 *   change review "change" (case fields → the new values) and, once decided, "before" (the case as
 *   it was then).
 *
 * open(store, kase, reviewType, applicant) opens a pending review of a case: a check-in (type 1;
 * the case goes 审批中) or a change (type 2; the case goes 变更中; put the new values in the returned
 * review's "change"). A decision (flow/report) moves the case: a check-in approved → 办理中, rejected
 * → 审批未通过; a change approved → its values applied and 办理中, rejected → 办理中. Withdrawing
 * (flow/deleteflow) returns a check-in to 草稿 and a change to 办理中. Other types leave the case.
 * Conflict checks (flow/flowautocheck) are CheckInPartiesApi's; flow/view hands them the case's parties.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ReviewApi {

    static final int CHECK_IN = 1;
    static final int CHANGE = 2;
    /** The category of the general applications (日常) flow/flowprocesslist offers. */
    static final int GENERAL = 5;
    static final int PENDING = 1;
    static final int CLOSED = 0;
    /** flow/flowlist's flowType: waiting for my decision, or started by me. */
    static final int FOR_ME = 1;
    static final int MINE = 2;

    private static final Map<Integer, String> CASE_STATUS = Map.of(1, "办理中", 2, "撤案中", 4, "结案中", 6, "变更中", 9, "草稿", 10, "审批中",
            11, "审批未通过", 13, "撤销结案中");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.of("Asia/Shanghai"));

    private ReviewApi() {
    }

    /**
     * Opens a pending review of the case for the applicant (a user record), of reviewType CHECK_IN or
     * CHANGE, with the applicant's office's flow model of that type; the case goes 审批中 or 变更中.
     * Answers the stored review.
     */
    static JsonObject open(Store store, JsonObject kase, int reviewType, JsonObject applicant) {
        JsonObject process = null;
        for (JsonElement e : store.table("reviewProcesses")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("categoryId").getAsInt() == reviewType && p.get("tenantId").equals(applicant.get("tenantId"))) {
                process = p;
                break;
            }
        }
        JsonObject review = start(store, process, applicant);
        review.add("infoId", kase.get("id"));
        setStatus(kase, reviewType == CHECK_IN ? 10 : 6);
        return review;
    }

    static void register(StandInServer server) {
        Store store = server.store;
        server.register("flow/flowcategorylist", true, call -> store.table("reviewCategories"));
        server.register("flow/flowprocesslist", true, call -> {
            JsonArray flows = new JsonArray();
            for (JsonElement e : store.table("reviewProcesses")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("categoryId").getAsInt() == GENERAL && p.get("tenantId").equals(call.user.get("tenantId"))) {
                    flows.add(modelVo(store, p));
                }
            }
            JsonObject data = new JsonObject();
            data.add("flowProcessList", flows);
            return data;
        });
        server.register("flow/flowlist", true, call -> {
            int flowType = call.num("flowType", 0);
            int category = call.num("categoryId", 0);
            if (flowType != FOR_ME && flowType != MINE) {
                throw new StandInServer.Refusal("审批列表类型不正确");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.table("reviews")) {
                JsonObject r = e.getAsJsonObject();
                boolean listed = flowType == FOR_ME ? r.get("status").getAsInt() == PENDING && isAssignee(r, call.user)
                        : isApplicant(r, call.user);
                if (listed && (category == 0 || process(store, r).get("categoryId").getAsInt() == category)) {
                    found.add(r);
                }
            }
            found.sort(Comparator.comparingLong((JsonObject r) -> startTime(r)).reversed());
            JsonArray rows = new JsonArray();
            for (JsonObject r : found) {
                rows.add(reviewVo(store, r));
            }
            JsonObject data = new JsonObject();
            data.add("flowList", Store.page(rows, call.num("currentPage", 1), call.num("pageSize", 20)));
            return data;
        });
        server.register("flow/iscross", true, call -> {
            JsonObject r = find(store, "processInstanceId", call.str("processInstanceId"));
            if (r == null || r.get("status").getAsInt() != PENDING || !isAssignee(r, call.user)
                    || !process(store, r).get("taskKey").getAsString().equals(call.str("modelKey"))) {
                throw new StandInServer.Refusal("该审批已处理或不在您的待办中");
            }
            return null;
        });
        server.register("flow/view", true, call -> {
            JsonObject task;
            try {
                task = JsonParser.parseString(call.str("taskVo")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new StandInServer.Refusal("审批不存在");
            }
            JsonObject r = visible(store, find(store, "id", StandInServer.text(task.get("id"))), call.user);
            JsonObject process = process(store, r);
            JsonArray sections = new JsonArray();
            JsonArray info = new JsonArray();
            info.add(CaseApi.field("label", "流程名称", process.get("modelName").getAsString()));
            info.add(CaseApi.field("label", "发起人", r.getAsJsonObject("flowVo").get("userName").getAsString()));
            info.add(CaseApi.field("label", "发起时间", TIME.format(Instant.ofEpochMilli(startTime(r)))));
            info.add(CaseApi.field("label", "审批状态", r.get("status").getAsInt() == PENDING ? "审批中"
                    : "approved".equals(StandInServer.text(r.get("result"))) ? "已通过" : "未通过"));
            if (r.has("applyNote")) {
                info.add(CaseApi.field("label", "申请内容", r.get("applyNote").getAsString()));
            }
            sections.add(CaseApi.section("审批信息", info));
            JsonObject data = new JsonObject();
            JsonObject kase = r.has("infoId") ? store.caseById(r.get("infoId").getAsLong()) : null;
            if (kase != null) {
                sections.addAll(CaseApi.sections(asReviewed(r, kase), server));
                if (r.get("status").getAsInt() == PENDING) {
                    data.addProperty("confilctParam", CheckInPartiesApi.caseParties(asReviewed(r, kase)));
                    data.add("infoId", kase.get("id"));
                }
            }
            if (r.has("opinions") && r.getAsJsonArray("opinions").size() > 0) {
                JsonArray opinions = new JsonArray();
                for (JsonElement e : r.getAsJsonArray("opinions")) {
                    JsonObject o = e.getAsJsonObject();
                    opinions.add(CaseApi.field("label", o.get("userName").getAsString() + " " + o.get("result").getAsString()
                            + " " + o.get("time").getAsString(), o.get("note").getAsString()));
                }
                sections.add(CaseApi.section("审批意见", opinions));
            }
            data.add("reviewTemplate", sections);
            data.add("reviewType", process.get("categoryId"));
            data.addProperty("reviewOldId", Long.parseLong(r.get("id").getAsString()));
            return data;
        });
        server.register("flow/oldcaseview", true, call -> {
            JsonObject r = visible(store, find(store, "id", call.str("infoId")), call.user);
            if (!r.has("change") || store.caseById(r.get("infoId").getAsLong()) == null) {
                throw new StandInServer.Refusal("该审批没有变更前的案件信息");
            }
            return CaseApi.sections(r.has("before") ? r.getAsJsonObject("before") : store.caseById(r.get("infoId").getAsLong()), server);
        });
        server.register("flow/report", true, call -> {
            JsonObject r = find(store, "id", call.str("taskId"));
            if (r == null || !r.get("processInstanceId").getAsString().equals(call.str("processId"))) {
                throw new StandInServer.Refusal("审批不存在");
            }
            if (r.get("status").getAsInt() != PENDING || !isAssignee(r, call.user)) {
                throw new StandInServer.Refusal("该审批已处理或不在您的待办中");
            }
            int pass = call.num("pass", -1);
            if (pass != 0 && pass != 1) {
                throw new StandInServer.Refusal("审批结果不正确");
            }
            if (pass == 0 && call.str("note").trim().isEmpty()) {
                throw new StandInServer.Refusal("请填写驳回理由");
            }
            JsonObject opinion = new JsonObject();
            opinion.add("userName", call.user.get("userName"));
            opinion.addProperty("result", pass == 1 ? "同意" : "驳回");
            opinion.addProperty("note", call.str("note").trim());
            opinion.addProperty("time", TIME.format(Instant.now()));
            if (!r.has("opinions")) {
                r.add("opinions", new JsonArray());
            }
            r.getAsJsonArray("opinions").add(opinion);
            r.addProperty("status", CLOSED);
            r.addProperty("result", pass == 1 ? "approved" : "rejected");
            JsonObject kase = r.has("infoId") ? store.caseById(r.get("infoId").getAsLong()) : null;
            int category = process(store, r).get("categoryId").getAsInt();
            if (kase != null && category == CHECK_IN) {
                setStatus(kase, pass == 1 ? 1 : 11);
            } else if (kase != null && category == CHANGE) {
                r.add("before", kase.deepCopy());
                if (pass == 1) {
                    for (Map.Entry<String, JsonElement> change : r.getAsJsonObject("change").entrySet()) {
                        kase.add(change.getKey(), change.getValue());
                    }
                }
                setStatus(kase, 1);
            }
            return null;
        });
        server.register("flow/deleteflow", true, call -> {
            JsonObject r = find(store, "executionId", call.str("processId"));
            if (r == null || !isApplicant(r, call.user)) {
                throw new StandInServer.Refusal("审批不存在");
            }
            if (r.get("status").getAsInt() != PENDING) {
                throw new StandInServer.Refusal("只能撤回审批中的申请");
            }
            int category = process(store, r).get("categoryId").getAsInt();
            if (call.num("category", -1) != category) {
                throw new StandInServer.Refusal("审批类型不正确");
            }
            store.table("reviews").remove(r);
            JsonObject kase = r.has("infoId") ? store.caseById(r.get("infoId").getAsLong()) : null;
            if (kase != null && (category == CHECK_IN || category == CHANGE)) {
                setStatus(kase, category == CHECK_IN ? 9 : 1);
            }
            return null;
        });
        server.register("flow/startflow", true, call -> {
            JsonObject process = null;
            for (JsonElement e : store.table("reviewProcesses")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("modelId").getAsString().equals(call.str("wfId")) && p.get("formId").getAsString().equals(call.str("formId"))
                        && p.get("categoryId").getAsInt() == GENERAL && p.get("tenantId").equals(call.user.get("tenantId"))) {
                    process = p;
                }
            }
            if (process == null) {
                throw new StandInServer.Refusal("请选择审批流程");
            }
            if (call.str("applyNote").trim().isEmpty()) {
                throw new StandInServer.Refusal("请填写内容");
            }
            start(store, process, call.user).addProperty("applyNote", call.str("applyNote").trim());
            return null;
        });
    }

    /** A new pending review of the process, started now by the applicant; stored. */
    private static JsonObject start(Store store, JsonObject process, JsonObject applicant) {
        String id = String.valueOf(store.newId());
        JsonObject flowVo = new JsonObject();
        flowVo.add("id", applicant.get("id"));
        flowVo.add("userName", applicant.get("userName"));
        flowVo.add("accountName", applicant.get("account"));
        JsonObject time = new JsonObject();
        time.addProperty("time", System.currentTimeMillis());
        flowVo.add("startTime", time);
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("processInstanceId", "P" + id);
        r.addProperty("executionId", "E" + id);
        r.add("tenantId", applicant.get("tenantId"));
        r.add("modelId", process.get("modelId"));
        r.add("flowVo", flowVo);
        for (JsonElement a : process.getAsJsonArray("assigneeIds")) {
            if (!r.has("assigneeId") && !a.equals(applicant.get("id"))) {
                r.add("assigneeId", a);
            }
        }
        r.addProperty("status", PENDING);
        store.table("reviews").add(r);
        return r;
    }

    static void setStatus(JsonObject kase, int status) {
        kase.addProperty("statusId", status);
        kase.addProperty("statusName", CASE_STATUS.get(status));
    }

    /** The case as the review shows it: a change review's new values over the case as it was. */
    private static JsonObject asReviewed(JsonObject r, JsonObject kase) {
        JsonObject shown = (r.has("before") ? r.getAsJsonObject("before") : kase).deepCopy();
        if (r.has("change")) {
            for (Map.Entry<String, JsonElement> change : r.getAsJsonObject("change").entrySet()) {
                shown.add(change.getKey(), change.getValue());
            }
        }
        return shown;
    }

    private static JsonObject find(Store store, String key, String value) {
        for (JsonElement e : store.table("reviews")) {
            if (StandInServer.text(e.getAsJsonObject().get(key)).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The review when the user started it, decides it or decided it; else the refusal. */
    private static JsonObject visible(Store store, JsonObject r, JsonObject user) throws StandInServer.Refusal {
        boolean decided = false;
        if (r != null && r.has("opinions")) {
            for (JsonElement o : r.getAsJsonArray("opinions")) {
                decided |= user.get("userName").equals(o.getAsJsonObject().get("userName"));
            }
        }
        if (r == null || !r.get("tenantId").equals(user.get("tenantId")) || !(isApplicant(r, user) || isAssignee(r, user) || decided)) {
            throw new StandInServer.Refusal("审批不存在");
        }
        return r;
    }

    private static boolean isApplicant(JsonObject r, JsonObject user) {
        return r.getAsJsonObject("flowVo").get("id").equals(user.get("id")) && r.get("tenantId").equals(user.get("tenantId"));
    }

    private static boolean isAssignee(JsonObject r, JsonObject user) {
        return user.get("id").equals(r.get("assigneeId")) && r.get("tenantId").equals(user.get("tenantId"));
    }

    private static long startTime(JsonObject r) {
        return r.getAsJsonObject("flowVo").getAsJsonObject("startTime").get("time").getAsLong();
    }

    private static JsonObject process(Store store, JsonObject r) {
        for (JsonElement e : store.table("reviewProcesses")) {
            if (e.getAsJsonObject().get("modelId").equals(r.get("modelId"))) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no flow model " + r.get("modelId"));
    }

    /** A flow model as the app reads it (ReviewVo.ModelVo, ReviewFlowVo.Flow). */
    static JsonObject modelVo(Store store, JsonObject p) {
        JsonObject vo = new JsonObject();
        vo.add("modelId", p.get("modelId"));
        vo.add("modelName", p.get("modelName"));
        vo.add("categoryId", p.get("categoryId"));
        for (JsonElement c : store.table("reviewCategories")) {
            if (c.getAsJsonObject().get("categoryId").equals(p.get("categoryId"))) {
                vo.add("categoryName", c.getAsJsonObject().get("categoryName"));
            }
        }
        vo.add("formId", p.get("formId"));
        vo.add("tenantId", p.get("tenantId"));
        return vo;
    }

    /** A review as the lists read it (ReviewVo). */
    private static JsonObject reviewVo(Store store, JsonObject r) {
        JsonObject process = process(store, r);
        JsonObject vo = new JsonObject();
        for (String key : new String[] {"id", "processInstanceId", "executionId", "status", "flowVo"}) {
            vo.add(key, r.get(key));
        }
        vo.add("name", process.get("taskName"));
        vo.add("modelName", process.get("taskName"));
        vo.add("modelKey", process.get("taskKey"));
        vo.add("modelId", process.get("modelId"));
        JsonObject kase = r.has("infoId") ? store.caseById(r.get("infoId").getAsLong()) : null;
        if (kase != null) {
            vo.add("caseInfoName", kase.get("infoName"));
        }
        vo.add("modelVo", modelVo(store, process));
        return vo;
    }
}
