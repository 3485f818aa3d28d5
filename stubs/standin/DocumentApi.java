/*
 * The stand-in server's document methods (dmsfile/*: the document menu, the personal, law-office and
 * case document lists, folders, and the address of a file), see StandInServer. Documents are the records
 * of seed.json's "documents" (DocumentVo fields plus fileType 1 personal with ownerId, or 2 law office
 * with officeId) and the cases' files (CaseApi). A document's url is the storage key of its bytes
 * (seed.json's "storedFiles", {text} or {base64}); law-office documents keep the key in fileKey and are
 * opened by id. FileApi's file route serves the stored bytes of a key at fileUrl(server, key).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class DocumentApi {

    /** fileType values of the document menu. */
    static final int PERSONAL = 1;
    static final int LAW_OFFICE = 2;
    static final int CASE = 3;

    private DocumentApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store;
        server.register("dmsfile/filemenu", true, call -> store.table("documentMenus"));
        server.register("rehash/dmsfile/filelist", true, call -> {
            int fileType = call.num("fileType", 0);
            JsonArray rows = new JsonArray();
            if (fileType == CASE) {
                for (JsonObject c : CaseApi.listed(store, call, call.num("type", 0))) {
                    rows.add(caseFolder(c));
                }
            } else if (fileType == PERSONAL || fileType == LAW_OFFICE) {
                rows = children(store, call, fileType, 0);
            } else {
                throw new StandInServer.Refusal("文档类型不存在");
            }
            JsonObject page = Store.page(rows, call.num("pageNum", 1), call.num("pageSize", 20));
            JsonObject data = new JsonObject();
            data.add("fileList", page.get("data"));
            data.add("totalPage", page.get("totalPage"));
            data.add("totalCount", page.get("totalCount"));
            return data;
        });
        server.register("rehash/dmsfile/dirfilelist", true, call -> {
            JsonArray files;
            if ("true".equals(call.str("isCaseUnderFile"))) {
                JsonObject c = CaseApi.visibleCase(store, call, "infoId");
                // the case's own folder (fixed) holds the case's top level
                files = CaseApi.filesIn(c, "true".equals(call.str("isFixedFile")) ? 0 : call.num("dirId", 0));
            } else {
                JsonObject dir = document(store, call, call.num("dirId", 0));
                if (dir == null || !dir.get("isDirectory").getAsBoolean()) {
                    throw new StandInServer.Refusal("文件夹不存在");
                }
                files = children(store, call, dir.get("fileType").getAsInt(), dir.get("id").getAsLong());
            }
            JsonObject data = new JsonObject();
            data.add("fileList", files);
            return data;
        });
        server.register("rehash/dmsfile/view", true, call -> {
            String key = call.str("encryptionUrl");
            if (!key.isEmpty() && (ownDocumentKey(store, call, key) || caseFileKey(store, call, key))) {
                return viewed(server, key);
            }
            throw new StandInServer.Refusal("文件不存在或已被删除");
        });
        server.register("dmsfile/view", true, call -> {
            JsonObject doc = document(store, call, call.num("id", 0));
            if (doc == null || doc.get("isDirectory").getAsBoolean()) {
                throw new StandInServer.Refusal("文件不存在或已被删除");
            }
            return viewed(server, StandInServer.text(doc.has("url") ? doc.get("url") : doc.get("fileKey")));
        });
    }

    /** The files' list with url and oos (when set) turned from storage keys into the addresses that serve them. */
    static JsonArray addressed(StandInServer server, JsonArray files) {
        JsonArray list = new JsonArray();
        for (JsonElement e : files) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            for (String key : new String[] {"url", "oos"}) {
                if (!StandInServer.text(f.get(key)).isEmpty()) {
                    f.addProperty(key, address(server, f.get(key).getAsString()));
                }
            }
            list.add(f);
        }
        return list;
    }

    private static JsonObject viewed(StandInServer server, String key) {
        JsonObject data = new JsonObject();
        data.addProperty("url", fileUrl(server, key));
        return data;
    }

    /** A case as a folder of the case documents tab: its own (fixed) folder. */
    private static JsonObject caseFolder(JsonObject c) {
        JsonObject dir = new JsonObject();
        dir.add("id", c.get("id"));
        dir.addProperty("isDirectory", true);
        dir.add("directoryName", c.get("infoName"));
        dir.addProperty("icon", "");
        dir.add("infoId", c.get("id"));
        dir.addProperty("isCaseUnderFile", true);
        dir.addProperty("isFixedFile", true);
        return dir;
    }

    /** The user's documents of that kind in the folder of that id: the user's own, or those of the office the session acts in. */
    private static JsonArray children(Store store, StandInServer.Call call, int fileType, long parentId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : store.table("documents")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("fileType").getAsInt() == fileType && d.get("parentId").getAsLong() == parentId && visible(store, call, d)) {
                rows.add(d);
            }
        }
        return rows;
    }

    private static JsonObject document(Store store, StandInServer.Call call, long id) {
        for (JsonElement e : store.table("documents")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("id").getAsLong() == id && visible(store, call, d)) {
                return d;
            }
        }
        return null;
    }

    private static boolean visible(Store store, StandInServer.Call call, JsonObject d) {
        if (d.get("fileType").getAsInt() == PERSONAL) {
            return d.get("ownerId").getAsLong() == call.user.get("id").getAsLong();
        }
        JsonObject session = store.session(call.token);
        String office = StandInServer.text(session.has("officeId") ? session.get("officeId") : call.user.get("lawOfficeId"));
        return call.user.get("lawOfficeStatus").getAsInt() == LawOfficeApi.JOINED && office.equals(StandInServer.text(d.get("officeId")));
    }

    /** True when one of the user's personal or office documents is stored under that key. */
    private static boolean ownDocumentKey(Store store, StandInServer.Call call, String key) {
        for (JsonElement e : store.table("documents")) {
            JsonObject d = e.getAsJsonObject();
            if (key.equals(StandInServer.text(d.get("url"))) && visible(store, call, d)) {
                return true;
            }
        }
        return false;
    }

    /** True when a file of a case the user's office holds is stored under that key. */
    private static boolean caseFileKey(Store store, StandInServer.Call call, String key) {
        for (JsonElement c : store.table("cases")) {
            if (!CaseApi.sameOffice(c.getAsJsonObject(), call.user)) {
                continue;
            }
            for (JsonElement f : c.getAsJsonObject().getAsJsonArray("files")) {
                if (key.equals(StandInServer.text(f.getAsJsonObject().get("url")))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The stored bytes of that key, or null. */
    static byte[] stored(Store store, String key) {
        JsonObject stored = store.seed.getAsJsonObject("storedFiles");
        if (!stored.has(key)) {
            return null;
        }
        JsonObject file = stored.getAsJsonObject(key);
        return file.has("text") ? file.get("text").getAsString().getBytes(StandardCharsets.UTF_8)
                : Base64.getDecoder().decode(file.get("base64").getAsString());
    }

    /** The address of a stored file's key; an address as it is. */
    static String address(StandInServer server, String keyOrAddress) {
        return keyOrAddress.matches("https?://.*") ? keyOrAddress : fileUrl(server, keyOrAddress);
    }

    /** The address at which FileApi's file route serves the stored file of that key. */
    static String fileUrl(StandInServer server, String key) {
        return "http://127.0.0.1:" + server.http.getAddress().getPort() + "/files/" + key;
    }
}
