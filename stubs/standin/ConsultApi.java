/*
 * The stand-in server's consult methods (consult/*: the public's messages to the lawyer and their
 * bookings of a meeting), see StandInServer. Records: seed.json "consults" (the ConsultVo fields the
 * list shows, lawyerId, messageStatus 1 in progress / 2 ended, and the conversation's "messages",
 * ConsultMessageVo fields, oldest first) and "bookings" (ConsultVo fields; appointmentStatus 0 not yet
 * handled, 1 accepted, 2 done, 3 rejected; the list's third state "已处理" holds 2 and above).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ConsultApi {

    static final int CONSULT_ENDED = 2;
    static final int BOOKING_NEW = 0;
    static final int BOOKING_ACCEPTED = 1;
    static final int BOOKING_HANDLED = 2;
    static final int BOOKING_REJECTED = 3;
    /** A message of the user's marked "非法律问题" (consult/signGuestbookIsLaw tag). */
    static final String NOT_LEGAL = "1";

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private ConsultApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store;
        server.register("consult/guestbookList", true, call -> {
            int state = call.num("messageStatus", 0);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : mine(store.table("consults"), call.user)) {
                if (c.get("messageStatus").getAsInt() == state) {
                    found.add(c);
                }
            }
            JsonArray rows = new JsonArray();
            for (JsonObject c : byModifyTime(found)) {
                rows.add(consultVo(c));
            }
            return paged(rows, call);
        });
        server.register("consult/dialogueList", true, call -> {
            JsonObject c = own(store.table("consults"), call.num("id", 0), call.user, "咨询不存在");
            c.addProperty("readTag", "read");
            JsonArray messages = c.getAsJsonArray("messages");
            JsonArray newestFirst = new JsonArray();
            for (int i = messages.size() - 1; i >= 0; i--) {
                JsonObject m = messages.get(i).getAsJsonObject().deepCopy();
                if (m.get("type").getAsInt() == 2) {
                    m.addProperty("messageContent", DocumentApi.address(server, m.get("messageContent").getAsString()));
                }
                newestFirst.add(m);
            }
            return paged(newestFirst, call);
        });
        server.register("consult/replyGuestbook", true, call -> {
            JsonObject c = consultOfUserMessage(store, call.num("messageId", 0), call.user);
            if (c.get("messageStatus").getAsInt() == CONSULT_ENDED) {
                throw new StandInServer.Refusal("该对话已结束，无法回复");
            }
            int type = call.num("type", 0);
            if (type != 1 && type != 2) {
                throw new StandInServer.Refusal("消息类型不正确");
            }
            if (call.str("messageContent").trim().isEmpty()) {
                throw new StandInServer.Refusal("回复内容不能为空");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("messageId", store.newId());
            reply.addProperty("commenterRole", "lawyer");
            reply.addProperty("messageContent", call.str("messageContent"));
            reply.addProperty("type", type);
            reply.addProperty("createTime", now());
            c.getAsJsonArray("messages").add(reply);
            c.addProperty("modifyTime", now());
            return null;
        });
        server.register("consult/signGuestbookIsLaw", true, call -> {
            JsonObject c = consultOfUserMessage(store, call.num("id", 0), call.user);
            if (!NOT_LEGAL.equals(call.str("tag"))) {
                throw new StandInServer.Refusal("标记类型不正确");
            }
            // marked: the user can't write again, so the consult has ended
            c.addProperty("tag", Integer.parseInt(NOT_LEGAL));
            c.addProperty("messageStatus", CONSULT_ENDED);
            c.addProperty("modifyTime", now());
            return null;
        });
        server.register("consult/subscribeList", true, call -> {
            int state = call.num("appointmentStatus", -1);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject b : mine(store.table("bookings"), call.user)) {
                int s = b.get("appointmentStatus").getAsInt();
                if (state == BOOKING_HANDLED ? s >= BOOKING_HANDLED : s == state) {
                    found.add(b);
                }
            }
            JsonArray rows = new JsonArray();
            for (JsonObject b : byModifyTime(found)) {
                rows.add(withPhotos(server, b));
            }
            return paged(rows, call);
        });
        server.register("consult/subscribeView", true, call -> {
            JsonObject b = own(store.table("bookings"), call.num("id", 0), call.user, "预约不存在");
            b.addProperty("readTag", "read");
            return withPhotos(server, b);
        });
        server.register("consult/acceptSubscribe", true, call -> {
            JsonObject b = newBooking(store, call);
            if (call.num("appointmentStatus", -1) != BOOKING_ACCEPTED) {
                throw new StandInServer.Refusal("预约状态不正确");
            }
            b.addProperty("appointmentStatus", BOOKING_ACCEPTED);
            b.addProperty("modifyTime", now());
            return null;
        });
        server.register("consult/refuseSubscribe", true, call -> {
            JsonObject b = newBooking(store, call);
            if (call.str("content").trim().isEmpty()) {
                throw new StandInServer.Refusal("请填写预约反馈");
            }
            b.addProperty("appointmentStatus", BOOKING_REJECTED);
            b.addProperty("refuseContent", call.str("content").trim());
            b.addProperty("modifyTime", now());
            return null;
        });
    }

    static String now() {
        return LocalDateTime.now(ZONE).format(TIME);
    }

    private static JsonObject paged(JsonArray rows, StandInServer.Call call) {
        JsonObject data = new JsonObject();
        data.add("pageInfo", Store.page(rows, call.num("currentPage", 1), call.num("pageSize", 20)));
        return data;
    }

    private static List<JsonObject> mine(JsonArray table, JsonObject user) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table) {
            if (e.getAsJsonObject().get("lawyerId").getAsLong() == user.get("id").getAsLong()) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    private static JsonObject own(JsonArray table, int id, JsonObject user, String missing) throws StandInServer.Refusal {
        for (JsonObject row : mine(table, user)) {
            if (row.get("id").getAsInt() == id) {
                return row;
            }
        }
        throw new StandInServer.Refusal(missing);
    }

    /** The booking with its photos (fileUrl, ";"-separated) at the addresses that serve them. */
    private static JsonObject withPhotos(StandInServer server, JsonObject b) {
        JsonObject vo = b.deepCopy();
        StringBuilder photos = new StringBuilder();
        for (String photo : StandInServer.text(b.get("fileUrl")).split(";")) {
            photos.append(photos.length() > 0 ? ";" : "").append(photo.isEmpty() ? "" : DocumentApi.address(server, photo));
        }
        vo.addProperty("fileUrl", photos.toString());
        return vo;
    }

    private static List<JsonObject> byModifyTime(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject r) -> r.get("modifyTime").getAsString()).reversed());
        return rows;
    }

    /** A consult as the list reads it: its fields without the messages, the last message as its text. */
    private static JsonObject consultVo(JsonObject c) {
        JsonObject vo = c.deepCopy();
        vo.remove("messages");
        JsonArray messages = c.getAsJsonArray("messages");
        JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
        vo.addProperty("messageContent", last.get("type").getAsInt() == 2 ? "[图片]" : last.get("messageContent").getAsString());
        return vo;
    }

    /** The lawyer's consult holding that message of the user's; else the refusal. */
    private static JsonObject consultOfUserMessage(Store store, int messageId, JsonObject user) throws StandInServer.Refusal {
        for (JsonObject c : mine(store.table("consults"), user)) {
            for (JsonElement m : c.getAsJsonArray("messages")) {
                JsonObject msg = m.getAsJsonObject();
                if (msg.get("messageId").getAsInt() == messageId && "user".equals(msg.get("commenterRole").getAsString())) {
                    return c;
                }
            }
        }
        throw new StandInServer.Refusal("留言不存在");
    }

    /** The lawyer's booking of consultationId, while it waits for an answer; else the refusal. */
    private static JsonObject newBooking(Store store, StandInServer.Call call) throws StandInServer.Refusal {
        JsonObject b = own(store.table("bookings"), call.num("consultationId", 0), call.user, "预约不存在");
        if (b.get("appointmentStatus").getAsInt() != BOOKING_NEW) {
            throw new StandInServer.Refusal("该预约已处理");
        }
        return b;
    }
}
