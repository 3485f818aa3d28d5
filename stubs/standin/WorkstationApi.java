/*
 * The stand-in server's workstation methods (the home tab), see StandInServer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

final class WorkstationApi {

    private WorkstationApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store;
        server.register("workstation/getroles", true, call -> {
            List<String> allows = Arrays.asList(call.str("allows").split(","));
            JsonArray menus = new JsonArray();
            for (JsonElement e : store.table("workstationMenus")) {
                if (allows.contains(e.getAsJsonObject().get("type").getAsString())) {
                    menus.add(e);
                }
            }
            return menus;
        });
        // the app's map settings (1 = AMap), asked for once the privacy policy is agreed
        server.register("map/getKeyWithType", false, call -> store.seed.get("map"));
        server.register("casehandling/casecount", true, call -> {
            long userId = call.user.get("id").getAsLong();
            int count = 0;
            for (JsonElement e : store.table("cases")) {
                if (e.getAsJsonObject().get("lawyerId").getAsLong() == userId
                        && e.getAsJsonObject().get("statusId").getAsInt() != CaseApi.DRAFT) {
                    count++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("registerCount", count);
            return data;
        });
    }
}
