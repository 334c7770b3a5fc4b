/*
 * Stand-in for the SDK's own servers (login, pay, translation, IP attribution, ad log, language files):
 * one plain HTTP server on 127.0.0.1 that serves every path the SDK calls, with the SDK's config pointing
 * sdkDomain.loginUrl / payUrl / languageUrl, IPResolution.url, cloudTranslate.url, flying.ironsourceUrl,
 * account.cancelDestroyUrl and mainlandIntercept.url at it. The work is done in LoginStub, PayStub and
 * ServiceStub; this class parses requests, records them for tests and writes the answers.
 */
package com.melleria.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkStubServer {

    public static final int DEFAULT_PORT = 18765;

    /** One request as the server received it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        /** Form fields (body split on '&' and the first '='; the SDK sends them without URL encoding). */
        public final Map<String, String> params;
        public final String remoteIp;

        Call(String method, String path, String query, String body, String remoteIp) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.remoteIp = remoteIp;
            this.params = parseForm(body);
        }

        public String get(String key) {
            return params.get(key);
        }
    }

    interface Route {
        /** Returns the answer text, or null for 404. */
        String handle(Call call) throws Exception;
    }

    private final int port;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Route> prefixRoutes = new LinkedHashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private ExecutorService executor;

    public final LoginStub login = new LoginStub();
    public final PayStub pay = new PayStub(login);
    public final ServiceStub service;

    public SdkStubServer() {
        this(DEFAULT_PORT);
    }

    public SdkStubServer(int port) {
        this.port = port;
        this.service = new ServiceStub(this);
        login.register(this);
        pay.register(this);
        service.register(this);
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    void routePrefix(String prefix, Route route) {
        prefixRoutes.put(prefix, route);
    }

    public synchronized SdkStubServer start() throws IOException {
        if (server != null) {
            return this;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "sdk-stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            executor.shutdownNow();
        }
    }

    public int getPort() {
        return server == null ? port : server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Every request received so far, oldest first. */
    public List<Call> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The requests received on one path, oldest first. */
    public List<Call> getCalls(String path) {
        List<Call> out = new ArrayList<>();
        for (Call c : getCalls()) {
            if (c.path.equals(path)) {
                out.add(c);
            }
        }
        return out;
    }

    public void clearCalls() {
        calls.clear();
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String answer;
        try {
            String body = readAll(ex.getRequestBody());
            Call call = new Call(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                    body, ex.getRemoteAddress().getAddress().getHostAddress());
            calls.add(call);
            Route route = routes.get(call.path);
            if (route == null) {
                for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
                    if (call.path.startsWith(e.getKey())) {
                        route = e.getValue();
                        break;
                    }
                }
            }
            answer = route == null ? null : route.handle(call);
            if (answer == null) {
                code = 404;
                answer = "not found";
            }
        } catch (Throwable e) {
            code = 500;
            answer = String.valueOf(e);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer.startsWith("{") ? "application/json; charset=utf-8"
                : answer.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> map = new LinkedHashMap<>();
        if (body == null || body.isEmpty() || body.startsWith("{")) {
            return map;
        }
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return map;
    }

    /** Decodes %XX sequences only (Uri.encode leaves '+' as it is). */
    static String percentDecode(String s) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            if (s.charAt(i) == '%' && i + 2 < s.length()) {
                bos.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                int j = s.indexOf('%', i + 1);
                j = j < 0 ? s.length() : j;
                byte[] b = s.substring(i, j).getBytes(StandardCharsets.UTF_8);
                bos.write(b, 0, b.length);
                i = j;
            }
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Starts the server until the process ends: java com.melleria.stub.server.SdkStubServer [port] */
    public static void main(String[] args) throws Exception {
        SdkStubServer s = new SdkStubServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        System.out.println("SDK stand-in server on " + s.getBaseUrl());
        Thread.currentThread().join();
    }
}
