/*
 * The stand-in server's records (see StandInServer): kept in memory, seeded from seed.json.
 * Callers hold the store's lock (StandInServer synchronizes every call on it).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {

    /** How long an issued verify code stays valid. */
    static final long CODE_VALIDITY_MS = 10 * 60 * 1000;

    /** seed.json, as read; tables are taken from it by name. */
    final JsonObject seed;
    final List<JsonObject> users = new ArrayList<>();
    private final Map<String, Long> tokens = new HashMap<>();
    /** What belongs to one session token: the office it acts in (officeId, when a branch), pushRegIds. */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    /** Text messages "sent" to phones: {mobile, text, code}. */
    private final List<String[]> outbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    private Store(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.add(e.getAsJsonObject());
        }
    }

    static Store seeded() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(in).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("seed.json of the stand-in server can't be read", e);
        }
    }

    long newId() {
        return nextId++;
    }

    JsonArray table(String name) {
        return seed.getAsJsonArray(name);
    }

    /** The case record of seed.json's "cases" with that id, or null. */
    JsonObject caseById(long id) {
        for (JsonElement e : table("cases")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The case record with that id as JSON text, or null: what the server holds of it. */
    public synchronized String caseJson(long id) {
        JsonObject c = caseById(id);
        return c == null ? null : c.toString();
    }

    /** One page of rows as the app's paged lists read it: {data, totalPage, totalCount}; pages count from 1. */
    static JsonObject page(JsonArray rows, int currentPage, int pageSize) {
        int size = Math.max(pageSize, 1);
        JsonArray data = new JsonArray();
        for (int i = (Math.max(currentPage, 1) - 1) * size; i < rows.size() && data.size() < size; i++) {
            data.add(rows.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("data", data);
        page.addProperty("totalPage", (rows.size() + size - 1) / size);
        page.addProperty("totalCount", rows.size());
        return page;
    }

    static JsonObject page(List<JsonObject> rows, int currentPage, int pageSize) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return page(array, currentPage, pageSize);
    }

    JsonObject userByMobileOrAccount(String name) {
        for (JsonObject u : users) {
            if (name.equals(StandInServer.text(u.get("mobile"))) || name.equals(StandInServer.text(u.get("account")))) {
                return u;
            }
        }
        return null;
    }

    JsonObject userById(long id) {
        for (JsonObject u : users) {
            if (u.get("id").getAsLong() == id) {
                return u;
            }
        }
        return null;
    }

    /** A new session token for the user; earlier tokens of the user stay valid. */
    String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("id").getAsLong());
        return token;
    }

    JsonObject userByToken(String token) {
        Long id = tokens.get(token);
        return id == null ? null : userById(id);
    }

    JsonObject session(String token) {
        return sessions.computeIfAbsent(token, t -> new JsonObject());
    }

    /** True when the push registration id is bound under the session token. */
    public synchronized boolean pushBound(String token, String regId) {
        JsonObject s = sessions.get(token);
        return s != null && s.has("pushRegIds") && s.getAsJsonArray("pushRegIds").contains(new JsonPrimitive(regId));
    }

    void dropToken(String token) {
        tokens.remove(token);
    }

    /** Issues a 6-digit code for the phone and purpose, and "sends" it (the outbox). */
    String issueCode(String mobile, int type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "|" + type, new String[] {code, Long.toString(System.currentTimeMillis() + CODE_VALIDITY_MS)});
        String text = "【律师工作站】您的验证码是" + code + "，10分钟内有效。";
        outbox.add(new String[] {mobile, text, code});
        System.out.println("[stand-in server] SMS to " + mobile + ": " + text);
        return code;
    }

    /** True, and the code is used up, when it is the live code issued for the phone and purpose. */
    boolean takeCode(String mobile, int type, String code) {
        String key = mobile + "|" + type;
        String[] issued = codes.get(key);
        if (issued == null || !issued[0].equals(code) || Long.parseLong(issued[1]) < System.currentTimeMillis()) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    /** The public writes in their consult, from their own app (not here): what a consult push tells the lawyer of. */
    public synchronized void userWritesInConsult(long consultId, String text) {
        for (JsonElement e : table("consults")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsLong() == consultId) {
                JsonObject m = new JsonObject();
                m.addProperty("messageId", newId());
                m.addProperty("commenterRole", "user");
                m.addProperty("messageContent", text);
                m.addProperty("type", 1);
                m.addProperty("createTime", ConsultApi.now());
                c.getAsJsonArray("messages").add(m);
                c.addProperty("modifyTime", ConsultApi.now());
                c.addProperty("readTag", "unread");
            }
        }
    }

    /** The code last texted to the phone, or null: what the phone's owner would read. */
    public synchronized String lastCodeSentTo(String mobile) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(mobile)) {
                return outbox.get(i)[2];
            }
        }
        return null;
    }
}
