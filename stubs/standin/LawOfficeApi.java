/*
 * The stand-in server's law-office methods (lawoffice/*: finding, joining and adding a law office;
 * location/districtlist; userauth/* branch offices and switching to them), see StandInServer.
 * Offices are seed.json's lawOffices (a branch office names its head office in headOfficeId), districts
 * its three-level districts tree.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class LawOfficeApi {

    /** lawOfficeStatus values (the app's LawOfficeType). */
    static final int REVIEWING = 1;
    static final int JOINED = 2;

    private LawOfficeApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store;
        server.register("location/districtlist", false, call -> {
            JsonObject data = new JsonObject();
            data.add("districtInfo", children(store.table("districts"), call.str("code")));
            return data;
        });
        server.register("lawoffice/list", true, call -> {
            String code = call.str("districtId");
            JsonArray found = new JsonArray();
            for (JsonElement e : store.table("lawOffices")) {
                JsonObject o = e.getAsJsonObject();
                if (!o.has("headOfficeId") && ("0".equals(code) || code.isEmpty() || inDistrict(o, code))) {
                    found.add(o);
                }
            }
            return page(found, call);
        });
        // the old-system sign-in's office picker: offices whose name holds the text ("" lists all)
        server.register("lawoffice/searchlawyerlist", false, call -> {
            String name = call.str("searchName").trim();
            JsonArray found = new JsonArray();
            for (JsonElement e : store.table("lawOffices")) {
                JsonObject o = e.getAsJsonObject();
                if (!o.has("headOfficeId") && StandInServer.text(o.get("officeName")).contains(name)) {
                    found.add(o);
                }
            }
            return page(found, call);
        });
        server.register("lawoffice/bind", true, call -> {
            JsonObject office = office(store, call.str("lawOfficeId"));
            if (office == null || office.has("headOfficeId")) {
                throw new StandInServer.Refusal("律所不存在");
            }
            join(call.user, office);
            return null;
        });
        server.register("lawoffice/add", true, call -> {
            String name = call.str("officeName").trim();
            if (name.isEmpty()) {
                throw new StandInServer.Refusal("请输入律所名称");
            }
            if (call.str("districtId").isEmpty()) {
                throw new StandInServer.Refusal("请选择律所所在地");
            }
            for (JsonElement e : store.table("lawOffices")) {
                if (name.equals(StandInServer.text(e.getAsJsonObject().get("officeName")))) {
                    throw new StandInServer.Refusal("该律所已存在，请在列表中选择加入");
                }
            }
            JsonObject office = new JsonObject();
            office.addProperty("id", store.newId());
            office.addProperty("officeName", name);
            for (String key : new String[] {"provinceId", "cityId", "districtId"}) {
                office.addProperty(key, call.str(key));
                String nameKey = key.replace("Id", "Name");
                office.addProperty(nameKey, call.str(nameKey));
            }
            join(call.user, office);
            store.table("lawOffices").add(office);
            return null;
        });
        server.register("userauth/branchofficelist", true, call -> {
            JsonArray list = new JsonArray();
            for (JsonObject o : branches(store, call.user)) {
                JsonObject vo = new JsonObject();
                vo.addProperty("officeId", StandInServer.text(o.get("id")));
                vo.addProperty("officeName", StandInServer.text(o.get("officeName")));
                list.add(vo);
            }
            return list;
        });
        server.register("userauth/cutoverbranchoffice", true, call -> {
            for (JsonObject o : branches(store, call.user)) {
                if (StandInServer.text(o.get("id")).equals(call.str("officeId"))) {
                    JsonObject data = AuthApi.signedIn(store, call.user);
                    store.session(data.get("lsbjToken").getAsString()).add("officeId", o.get("id"));
                    data.addProperty("isBranchOffice", 1);
                    return data;
                }
            }
            throw new StandInServer.Refusal("您不能切换到该分所");
        });
        server.register("userauth/cutoverheadoffice", true, call -> {
            JsonObject data = AuthApi.signedIn(store, call.user);
            data.addProperty("isBranchOffice", 0);
            return data;
        });
    }

    /** The districts under the one with that code ("0": the provinces), each with its subtree. */
    private static JsonArray children(JsonArray level, String code) {
        if ("0".equals(code) || code.isEmpty()) {
            return level;
        }
        for (JsonElement e : level) {
            JsonObject d = e.getAsJsonObject();
            JsonArray below = d.has("child") ? d.getAsJsonArray("child") : new JsonArray();
            if (code.equals(StandInServer.text(d.get("code")))) {
                return below;
            }
            JsonArray found = children(below, code);
            if (found.size() > 0) {
                return found;
            }
        }
        return new JsonArray();
    }

    private static boolean inDistrict(JsonObject office, String code) {
        return code.equals(StandInServer.text(office.get("districtId")))
                || code.equals(StandInServer.text(office.get("cityId")))
                || code.equals(StandInServer.text(office.get("provinceId")));
    }

    /** One page of the offices, as lawoffice/list answers: {lawoffice:{data}, totalPage, totalCount}. */
    private static JsonObject page(JsonArray offices, StandInServer.Call call) {
        JsonObject reply = Store.page(offices, call.num("currentPage", 1), call.num("pageSize", 20));
        JsonObject lawoffice = new JsonObject();
        lawoffice.add("data", reply.remove("data"));
        reply.add("lawoffice", lawoffice);
        return reply;
    }

    private static JsonObject office(Store store, String id) {
        for (JsonElement e : store.table("lawOffices")) {
            if (StandInServer.text(e.getAsJsonObject().get("id")).equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Asks to join the office: the user's membership waits for the office's review. */
    private static void join(JsonObject user, JsonObject office) throws StandInServer.Refusal {
        if (user.get("lawOfficeStatus").getAsInt() == JOINED) {
            throw new StandInServer.Refusal("您已加入律所，不能再申请加入其他律所");
        }
        user.add("lawOfficeId", office.get("id"));
        user.addProperty("lawOfficeStatus", REVIEWING);
    }

    /** The branch offices of the user's (joined) law office. */
    private static List<JsonObject> branches(Store store, JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        if (user.get("lawOfficeStatus").getAsInt() != JOINED) {
            return list;
        }
        String head = StandInServer.text(user.get("lawOfficeId"));
        for (JsonElement e : store.table("lawOffices")) {
            JsonObject o = e.getAsJsonObject();
            if (head.equals(StandInServer.text(o.get("headOfficeId")))) {
                list.add(o);
            }
        }
        return list;
    }
}
