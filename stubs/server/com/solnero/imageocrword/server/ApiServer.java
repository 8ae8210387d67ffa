// Stand-in for the app's API server, used by the tests and the start command: accounts and orders
// in memory, OCR by tesseract, translation as a plain stand-in.
package com.solnero.imageocrword.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiServer {
    private static class Account {
        String username, usertoken, uid, nickname = "";
        List<Map<String, Object>> vip = new ArrayList<>();
        List<JsonObject> orders = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> devices = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(10000001);
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer http;

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    public static ApiServer start() {
        try {
            ApiServer server = new ApiServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        Map<String, Object> answer;
        if (route.equals("GET /api/v4/getutctime")) {
            answer = ok();
            answer.put("utctime", now());
        } else if (route.equals("POST /api/v4/quickocr")) {
            answer = ocr(body);
        } else if (route.startsWith("POST /api/v4/")) {
            JsonObject req = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            answer = post(route.substring(13), req);
        } else {
            answer = null;
        }
        byte[] out = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private synchronized Map<String, Object> post(String name, JsonObject req) {
        switch (name) {
            case "virtualactregister":
                return userinfo(devices.computeIfAbsent(s(req, "deviceid"), d -> {
                    Account n = new Account();
                    n.uid = String.valueOf(ids.getAndIncrement());
                    n.username = "user" + n.uid;
                    n.usertoken = tag();
                    accounts.put(n.username, n);
                    return n;
                }));
            case "quickfanyi":
                Map<String, Object> m = ok();
                m.put("tasktag", tag());
                m.put("txtcontent", "[" + s(req, "fanyito") + "] " + s(req, "fanyicon"));
                return m;
            case "memrole", "memprofile", "changenick", "paygoogleinner", "paygooglesubscribe":
                break;
            default:
                return null;
        }
        Account a = accounts.get(s(req, "account"));
        if (a == null || !name.startsWith("pay") && !a.usertoken.equals(s(req, "usertoken"))) {
            return error(18019, "account not found or token invalid");
        }
        if (name.startsWith("mem")) return userinfo(a);
        if (name.equals("changenick")) {
            a.nickname = s(req, "nickname");
            return ok();
        }
        a.orders.add(req);
        if (name.equals("paygooglesubscribe")) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("auth_type", 1);
            v.put("auth_value", now() + ("556".equals(s(req, "packageid")) ? 366 : 31) * 86400L);
            v.put("id", ids.getAndIncrement());
            a.vip = List.of(v);
        }
        return ok();
    }

    private Map<String, Object> userinfo(Account a) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("username", a.username);
        u.put("usertoken", a.usertoken);
        u.put("uid", a.uid);
        u.put("nickname", a.nickname);
        u.put("nowtime", now());
        u.put("vip", a.vip);
        Map<String, Object> m = ok();
        m.put("userinfo", u);
        return m;
    }

    // One entry per tesseract TSV line (level 4 box, level 5 words), in the image's pixels.
    private Map<String, Object> ocr(byte[] image) throws IOException {
        Path file = Files.createTempFile("ocr", ".jpg");
        Map<String, String[]> lines = new LinkedHashMap<>();
        try {
            Files.write(file, image);
            Process p = new ProcessBuilder("tesseract", file.toString(), "stdout", "-l", "eng", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            for (String row; (row = r.readLine()) != null; ) {
                String[] c = row.split("\t", -1);
                if (c.length < 12 || !(c[0].equals("4") || c[0].equals("5"))) continue;
                String key = c[2] + "/" + c[3] + "/" + c[4];
                if (c[0].equals("4")) {
                    lines.put(key, new String[]{c[6], c[7], c[8], c[9], ""});
                } else if (!c[11].isBlank()) {
                    String[] l = lines.get(key);
                    l[4] = l[4].isEmpty() ? c[11].trim() : l[4] + " " + c[11].trim();
                }
            }
            p.waitFor();
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            Files.delete(file);
        }
        StringBuilder txt = new StringBuilder();
        List<Map<String, Object>> words = new ArrayList<>();
        for (String[] l : lines.values()) {
            if (l[4].isEmpty()) continue;
            int x = Integer.parseInt(l[0]), y = Integer.parseInt(l[1]);
            int w = Integer.parseInt(l[2]), h = Integer.parseInt(l[3]);
            txt.append("\r\n").append(l[4]);
            Map<String, Object> loc = new LinkedHashMap<>();
            loc.put("left", x);
            loc.put("top", y);
            loc.put("width", w);
            loc.put("height", h);
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("location", loc);
            e.put("vertexes_location", List.of(Map.of("x", x, "y", y), Map.of("x", x + w, "y", y),
                    Map.of("x", x + w, "y", y + h), Map.of("x", x, "y", y + h)));
            e.put("words", l[4]);
            words.add(e);
        }
        if (words.isEmpty()) return error(10001, "no text found");
        Map<String, Object> m = ok();
        m.put("tasktag", tag());
        m.put("txtcontent", txt.toString());
        m.put("wordpostion", words);
        return m;
    }

    private static Map<String, Object> ok() {
        return error(10000, "");
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String tag() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
