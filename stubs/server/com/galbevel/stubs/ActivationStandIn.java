/*
 * Stand-in for the activation-code service (host api.activation.example) that ZTActive calls.
 * It is a licence server that always refuses: /game-cdkey/is-activated answers "not activated"
 * for the user in the request, and /game-cdkey/active rejects every code with an info text that
 * names the code. Not SDK code; it runs in the test or example JVM over HTTPS (StubServer).
 */
package com.galbevel.stubs;

import com.sun.net.httpserver.Headers;

import java.util.Map;

public class ActivationStandIn extends StubServer {

    @Override
    protected Answer answer(String path, Map<String, String> form, Headers headers) {
        if ("/game-cdkey/is-activated".equals(path)) {
            // info is itself a JSON text, as checkActived parses it a second time
            String info = "{\"status\":\"0\",\"game_id\":" + quote(form.get("game_id"))
                    + ",\"uid\":" + quote(form.get("uid")) + "}";
            return new Answer(200, "{\"code\":\"0\",\"info\":" + quote(info) + "}");
        }
        if ("/game-cdkey/active".equals(path)) {
            String cdkey = form.get("cdkey");
            String info = cdkey == null || cdkey.isEmpty() ? "激活码不能为空" : "激活码" + cdkey + "无效";
            return new Answer(200, "{\"code\":\"1\",\"info\":" + quote(info) + "}");
        }
        return new Answer(404, "{\"detail\":" + quote("no such path: " + path) + "}");
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\');
            }
            b.append(c);
        }
        return b.append('"').toString();
    }
}
