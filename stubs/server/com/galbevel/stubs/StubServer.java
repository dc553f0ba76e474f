/*
 * Stand-in support, not SDK code: a small HTTPS server on 127.0.0.1 that the service stand-ins
 * (sign-in, pay order, activation) build on. Its key is the keystore named by the system property
 * "stub.keystore" (made by keytool in the build), which the test and example JVM trust. Each
 * request's form body is decoded and handed to answer(); the answer is written back as JSON.
 */
package com.galbevel.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public abstract class StubServer implements HttpHandler {

    /** One reply: HTTP status, JSON body and extra response headers. */
    public static final class Answer {
        public final int status;
        public final String body;
        public final Map<String, String> headers = new HashMap<String, String>();

        public Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public Answer header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private HttpsServer server;

    /** Starts on 127.0.0.1 at a free port; returns "127.0.0.1:port" for the domain switch. */
    public synchronized String start() throws Exception {
        if (server == null) {
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(System.getProperty("stub.keystore"));
            try {
                ks.load(in, pass);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", this);
            server.setExecutor(Executors.newFixedThreadPool(2));
            server.start();
        }
        return address();
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Answers one request from its path, decoded form (body and query) and headers. */
    protected abstract Answer answer(String path, Map<String, String> form, Headers headers);

    @Override
    public void handle(HttpExchange exchange) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            Map<String, String> form = new LinkedHashMap<String, String>();
            parse(exchange.getRequestURI().getRawQuery(), form);
            parse(body.toString("UTF-8"), form);
            Answer answer;
            try {
                answer = answer(exchange.getRequestURI().getPath(), form, exchange.getRequestHeaders());
            } catch (RuntimeException e) {
                answer = new Answer(500, "{\"detail\":\"" + e + "\"}");
            }
            byte[] out = answer.body.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> h : answer.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            exchange.sendResponseHeaders(answer.status, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    private static void parse(String text, Map<String, String> form) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
