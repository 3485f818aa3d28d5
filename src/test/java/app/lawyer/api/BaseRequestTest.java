/*
 * Drives LawyerApi against a local HTTP server to check the request layer. Each login is captured
 * as a URL-encoded form, and the test checks the MD5 sign, the Base64 JSON parameter blocks and
 * the session token in them. Swapping the canned reply, then stopping the server, checks how a
 * success, an unparseable body and an unreachable server reach the listener. A second test gives
 * the session an expired token and checks that a token-invalid reply keeps the session on one call
 * but signs out once MainActivity asks for its menus.
 */
package app.lawyer.api;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.response.Response;
import com.renrerex.lawyerestation.support.StandInTest;
import com.renrerex.lawyerestation.util.DebugUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import app.shared.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The transport every job rests on: sign, param encoding, replies, and the token-invalid logout. */
public class BaseRequestTest extends StandInTest {

    /** What a listener heard: the data of a success, or "fail <code> <message>". */
    private static final class Heard implements ResponseListener {
        /**
         * Stays null until the listener fires; login() polls it through await, so each call
         * expects exactly one reply.
         */
        String result;

        @Override
        public void requestSuccess(BaseRequest request, String data) {
            result = data;
        }

        @Override
        public void requestFail(BaseRequest request, String message, int code) {
            // Folding code and message into one string lets a single assertEquals check both.
            result = "fail " + code + " " + message;
        }
    }

    private static JsonObject decode(String param) {
        // The URL-safe Base64 decoder rejects '+' and '/', so these checks also require the app to
        // use the URL-safe alphabet before the UTF-8 JSON is parsed.
        return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(param), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // %02x on a Byte prints negative values as their unsigned form, so the 16 digest bytes
            // give 32 lowercase hex digits.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private Heard login(String user, String password) {
        Heard heard = new Heard();
        // A fresh LawyerApi per call keeps each reply going to its own Heard.
        LawyerApi api = new LawyerApi(app);
        api.setListener(heard);
        api.login(user, password, "");
        await("a reply", () -> heard.result != null);
        return heard;
    }

    @Test
    public void formIsSignedAndParamsEncoded() throws Exception {
        Map<String, String> form = new HashMap<>();
        // A one-element array lets the handler lambda see the later change of reply while the
        // variable itself stays effectively final.
        String[] reply = {"{\"status\":200,\"message\":\"成功\",\"data\":{\"ok\":1}}"};
        // Port 0 lets the system pick a free port, read back from getAddress() when the URL is
        // built.
        HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        capture.createContext("/", exchange -> {
            // Each pair is split on its first '=' only and both sides are URL-decoded, so escaped
            // '&' and '=' inside values survive; form is never cleared, so later requests
            // overwrite the same keys.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        capture.start();
        try {
            DebugUtils.setDebugUrl(app, "http://127.0.0.1:" + capture.getAddress().getPort() + "/api/api");

            // The password's space, '&' and '=' must come through the form encoding intact, and a
            // status-200 reply must hand the listener its data object as {"ok":1}.
            assertEquals("{\"ok\":1}", login("张明", "密 码&=").result);
            assertEquals("userauth/login", form.get("method"));
            // The expected sign is the MD5 hex of name+value for method, publicParam, privateParam
            // and timestamp, in that order, using the values exactly as they were sent.
            assertEquals(md5("method" + form.get("method") + "publicParam" + form.get("publicParam")
                    + "privateParam" + form.get("privateParam") + "timestamp" + form.get("timestamp")), form.get("sign"));
            JsonObject params = decode(form.get("privateParam"));
            assertEquals("张明", params.get("username").getAsString());
            assertEquals("密 码&=", params.get("password").getAsString());
            JsonObject pub = decode(form.get("publicParam"));
            assertEquals("lawapp", pub.get("appCode").getAsString());
            assertEquals("com.renrerex.lawyerestation", pub.get("packageName").getAsString());
            // With no stored token the key is absent rather than empty.
            assertFalse(pub.has("lsbjToken"));

            UserSession.instance(app).setUserToken("t0ken");
            login("a", "b");
            assertEquals("t0ken", decode(form.get("publicParam")).get("lsbjToken").getAsString());

            // Same HTTP 200, but a body that is not JSON must surface as ClientNetError.
            reply[0] = "not json";
            assertEquals("fail " + Response.Status.ClientNetError.code + " " + Response.Status.ClientNetError.message, login("a", "b").result);
        } finally {
            capture.stop(0);
        }
        // Runs after finally has stopped the server, so the same login now fails to connect and
        // must surface as ServerNetError.
        assertEquals("fail " + Response.Status.ServerNetError.code + " " + Response.Status.ServerNetError.message, login("a", "b").result);
    }

    @Test
    public void invalidTokenSignsOutExceptOnSignInPaths() {
        UserSession session = UserSession.instance(app);
        session.setUserToken("expired");

        Heard heard = new Heard();
        LawyerApi api = new LawyerApi(app);
        api.setListener(heard);
        api.loadLawOfficeStatus();
        await("a reply", () -> heard.result != null);
        // Only the prefix is checked, so the message text of the token-invalid reply is free to
        // vary.
        assertTrue(heard.result.startsWith("fail " + Response.Status.TokenInvalid.code));
        assertTrue("a sign-in path keeps the session", session.isLoggedIn());

        // the workstation asks for its menus with the expired token
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting up MainActivity sends a request with the expired token; the test expects the
        // session to be cleared and MainActivity to be started again.
        await("signed out", () -> !session.isLoggedIn());
        Intent reopened = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
    }
}
