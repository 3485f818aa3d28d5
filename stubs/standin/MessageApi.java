/*
 * The stand-in server's message centre methods (message/*), see StandInServer: announcements (read
 * state kept per user) and the user's own reminders (court sessions, meetings, schedule), on the
 * records "announcements", "reminders" and "reminderTemplate" of seed.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class MessageApi {

    /** MessageType values the app sends as msgCategoryId. */
    static final int NOTICE = 1;
    static final int REMINDER = 2;

    private MessageApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store;
        server.register("message/msglist", true, call -> {
            int category = call.num("msgCategoryId", 0);
            List<JsonObject> rows = new ArrayList<>();
            if (category == NOTICE) {
                for (JsonElement e : store.table("announcements")) {
                    JsonObject a = e.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    for (String key : new String[] {"id", "title", "infoName", "categoryName", "author"}) {
                        row.add(key, a.get(key));
                    }
                    row.add("sentTime", dateVo(a.get("sentTime").getAsString()));
                    row.addProperty("isRead", readers(a).contains(call.user.get("id")));
                    rows.add(row);
                }
                rows.sort(Comparator.comparingLong((JsonObject r) -> r.getAsJsonObject("sentTime").get("time").getAsLong()).reversed());
            } else if (category == REMINDER) {
                for (JsonObject r : reminders(store, call.user)) {
                    rows.add(reminderRow(r));
                }
                rows.sort(Comparator.comparingLong((JsonObject r) -> r.getAsJsonObject("startTime").get("time").getAsLong()).reversed());
            } else {
                throw new StandInServer.Refusal("消息类别不存在");
            }
            JsonObject data = new JsonObject();
            data.add("msgList", Store.page(rows, call.num("currentPage", 1), call.num("pageSize", 20)));
            return data;
        });
        server.register("message/noticemessageview", true, call -> {
            JsonObject a = byId(store.table("announcements"), call.str("msgId"));
            if (a == null) {
                throw new StandInServer.Refusal("公告不存在");
            }
            if (!readers(a).contains(call.user.get("id"))) {
                readers(a).add(call.user.get("id"));
            }
            JsonObject data = new JsonObject();
            data.add("messageView", view("公告详情",
                    "label", "标题", a.get("title").getAsString(),
                    "label", "栏目", a.get("infoName").getAsString(),
                    "label", "发布人", a.get("author").getAsString(),
                    "label", "发布时间", a.get("sentTime").getAsString(),
                    "text", "内容", a.get("content").getAsString()));
            if (a.has("redirect")) {
                data.add("redirect", a.get("redirect"));
            }
            return data;
        });
        server.register("message/remindmessageview", true, call -> {
            JsonObject r = ownReminder(store, call);
            JsonObject data = new JsonObject();
            data.add("messageView", view("提醒详情",
                    "label", "提醒类型", r.get("categoryName").getAsString(),
                    "label", "事项", StandInServer.text(r.get("title")),
                    "label", "开始时间", r.get("startTime").getAsString(),
                    "label", "结束时间", StandInServer.text(r.get("endTime")),
                    "label", "地点", StandInServer.text(r.get("address")) + StandInServer.text(r.get("addressDetail")),
                    "text", "备注", StandInServer.text(r.get("note"))));
            return data;
        });
        server.register("message/delmsg", true, call -> {
            store.table("reminders").remove(ownReminder(store, call));
            return null;
        });
        server.register("message/addmsg", true, call -> {
            JsonObject data = new JsonObject();
            data.add("msgTemplate", store.table("reminderTemplate").deepCopy());
            return data;
        });
        server.register("message/savemsg", true, call -> {
            JsonObject r = new JsonObject();
            for (JsonElement s : store.table("reminderTemplate")) {
                for (JsonElement f : s.getAsJsonObject().getAsJsonArray("sectionVos")) {
                    JsonObject field = f.getAsJsonObject();
                    String key = field.get("key").getAsString();
                    String value = call.str(key).trim();
                    if (value.isEmpty() && field.has("isRequired") && field.get("isRequired").getAsInt() == 1) {
                        throw new StandInServer.Refusal("请填写" + field.get("name").getAsString());
                    }
                    if (field.has("array") && !value.isEmpty()) {
                        for (JsonElement o : field.getAsJsonArray("array")) {
                            if (o.getAsJsonObject().get("value").getAsString().equals(value)) {
                                r.addProperty("categoryName", o.getAsJsonObject().get("string").getAsString());
                            }
                        }
                        if (!r.has("categoryName")) {
                            throw new StandInServer.Refusal(field.get("name").getAsString() + "不正确");
                        }
                    } else if ("input_date".equals(field.get("type").getAsString()) && !value.isEmpty()) {
                        value = text(millis(value, field.get("name").getAsString()));
                    }
                    r.addProperty(key, value);
                }
            }
            String end = StandInServer.text(r.get("endTime"));
            if (!end.isEmpty() && millis(end, "") < millis(r.get("startTime").getAsString(), "")) {
                throw new StandInServer.Refusal("结束时间不能早于开始时间");
            }
            r.addProperty("id", store.newId());
            r.add("accountId", call.user.get("id"));
            store.table("reminders").add(r);
            return null;
        });
    }

    /** The app's date object (DateVo) for a "yyyy-MM-dd[ HH:mm]" text. */
    static JsonObject dateVo(String text) throws StandInServer.Refusal {
        JsonObject date = new JsonObject();
        date.addProperty("time", millis(text, ""));
        return date;
    }

    /** The instant of a "yyyy-MM-dd[ HH:mm[:ss]]" text; what names the field in the refusal. */
    static long millis(String text, String what) throws StandInServer.Refusal {
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                if (format.format(format.parse(text)).length() == text.length()) {
                    return format.parse(text).getTime();
                }
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new StandInServer.Refusal(what + "格式不正确");
    }

    private static String text(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(millis);
    }

    private static JsonArray readers(JsonObject announcement) {
        if (!announcement.has("readBy")) {
            announcement.add("readBy", new JsonArray());
        }
        return announcement.getAsJsonArray("readBy");
    }

    private static List<JsonObject> reminders(Store store, JsonObject user) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement e : store.table("reminders")) {
            if (e.getAsJsonObject().get("accountId").equals(user.get("id"))) {
                own.add(e.getAsJsonObject());
            }
        }
        return own;
    }

    private static JsonObject ownReminder(Store store, StandInServer.Call call) throws StandInServer.Refusal {
        JsonObject r = byId(store.table("reminders"), call.str(call.params.has("msgId") ? "msgId" : "id"));
        if (r == null || !r.get("accountId").equals(call.user.get("id"))) {
            throw new StandInServer.Refusal("提醒不存在或已删除");
        }
        return r;
    }

    private static JsonObject reminderRow(JsonObject r) throws StandInServer.Refusal {
        JsonObject row = new JsonObject();
        for (String key : new String[] {"id", "categoryId", "categoryName", "title", "note"}) {
            row.add(key, r.get(key));
        }
        row.addProperty("address", StandInServer.text(r.get("address")));
        row.addProperty("addressDetail", StandInServer.text(r.get("addressDetail")));
        row.add("startTime", dateVo(r.get("startTime").getAsString()));
        String end = StandInServer.text(r.get("endTime"));
        if (!end.isEmpty()) {
            row.add("endTime", dateVo(end));
        }
        return row;
    }

    static JsonObject byId(JsonArray table, String id) {
        for (JsonElement e : table) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id.replaceAll("\\.0$", ""))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A detail view: one section of (type, name, value) cells. */
    private static JsonArray view(String name, String... cells) {
        JsonArray fields = new JsonArray();
        for (int i = 0; i < cells.length; i += 3) {
            fields.add(CaseApi.field(cells[i], cells[i + 1], cells[i + 2]));
        }
        JsonArray sections = new JsonArray();
        sections.add(CaseApi.section(name, fields));
        return sections;
    }
}
