/*
 * Stand-in for the backend server the plugins talk to: a real HTTP server on 127.0.0.1 that stores
 * what it receives and answers from it. Routes are its own; the app gets them from configure calls.
 *   POST /token     form username, password (checked against the users given at start), imeiNumber,
 *                   permissionInfo; answers 200 with a new token in the Authorization header, 401
 *                   for a wrong password.
 *   POST /logs      multipart log upload: stores each zip (name, size, entries) and the headers;
 *                   answers {"response":{"code":200,...}}, or code 806 for a file stored before.
 *   POST /batch     form field breq = {"request":[{…,"rno"}]}: stores each row; answers
 *                   {"res":[{"rno","code","message"}]}, code 200 for a row stored now, 409 for one
 *                   stored before.
 *   POST /request   needs a token; stores the JSON body and answers {"code":"200","status":…},
 *                   or HTTP 409 for a body stored before.
 *   POST /locations JSON {"locations":[{…,"rno"}],"diagnostics":[{…,"rno"}]}: stores each one;
 *                   answers {"response":[{"rno","code","message"}]}, code 200 for one stored now,
 *                   409 for one stored before.
 *   POST /geofence-alerts  needs a token; a JSON array of alerts, each with "rowNumber": stores
 *                   each; answers {"code":200,"results":[{"rowNumber","message"}]}.
 *   GET  /received  what it stored, as JSON.
 * Start: java -cp CLASSPATH server.Server PORT [user:password ...]; it prints one line per request.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Server {
    private final HttpServer http;
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    public final Map<String, List<Object>> received = new LinkedHashMap<>();
    final Gson gson = new Gson();

    public Server(int port, String... users) throws IOException {
        for (String user : users) {
            String[] up = user.split(":", 2);
            this.users.put(up[0], up[1]);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, e.toString(), null);
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String[] users = java.util.Arrays.copyOfRange(args, 1, args.length);
        Server server = new Server(Integer.parseInt(args[0]), users);
        System.out.println("server listening on 127.0.0.1:" + server.port());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        switch (route) {
            case "GET /received":
                reply(exchange, 200, gson.toJson(received), null);
                break;
            case "POST /token":
                token(exchange, form(new String(body, StandardCharsets.UTF_8)));
                break;
            case "POST /logs":
                logs(exchange, body);
                break;
            case "POST /batch":
                batch(exchange, form(new String(body, StandardCharsets.UTF_8)).get("breq"));
                break;
            case "POST /request":
                request(exchange, new String(body, StandardCharsets.UTF_8));
                break;
            case "POST /locations":
                locations(exchange, new String(body, StandardCharsets.UTF_8));
                break;
            case "POST /geofence-alerts":
                alerts(exchange, new String(body, StandardCharsets.UTF_8));
                break;
            default:
                reply(exchange, 404, "{\"message\":\"no route " + route + "\"}", null);
        }
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String user = form.get("username");
        if (!users.containsKey(user) || !users.get(user).equals(form.get("password"))) {
            reply(exchange, 401, "{\"message\":\"wrong username or password\"}", "user=" + user);
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        store("token", form);
        exchange.getResponseHeaders().set("Authorization", token);
        reply(exchange, 200, "{\"message\":\"token issued\"}", "user=" + user + " imeiNumber="
                + form.get("imeiNumber") + " permissionInfo=" + form.get("permissionInfo"));
    }

    /** The user a request's Authorization token was issued to, or null. */
    String tokenUser(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        return token == null ? null : tokens.get(token);
    }

    private void logs(HttpExchange exchange, byte[] body) throws IOException {
        List<String> names = new ArrayList<>();
        List<String> again = new ArrayList<>();
        Map<String, String> fields = new LinkedHashMap<>();
        for (Part part : multipart(exchange, body)) {
            if (part.filename == null) {
                fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                continue;
            }
            List<String> entries = new ArrayList<>();
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(part.data))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    entries.add(entry.getName());
                }
            }
            boolean stored = received.getOrDefault("logs", List.of()).stream()
                    .anyMatch(o -> part.filename.equals(((Map<?, ?>) o).get("name")));
            if (stored) {
                again.add(part.filename);
                continue;
            }
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("name", part.filename);
            file.put("size", part.data.length);
            file.put("entries", entries);
            file.put("fields", fields);
            file.put("headers", headers(exchange));
            store("logs", file);
            names.add(part.filename + "(" + entries.size() + " entries)");
        }
        int code = again.isEmpty() ? 200 : 806;
        String message = again.isEmpty() ? "stored " + names.size() + " file(s)" : "already stored: " + again;
        reply(exchange, 200, gson.toJson(Map.of("response", Map.of("code", code, "message", message))),
                "code=" + code + " files=" + names + " again=" + again + " fields=" + fields
                        + " Authorization=" + exchange.getRequestHeaders().getFirst("Authorization"));
    }

    private void batch(HttpExchange exchange, String breq) throws IOException {
        List<Map<String, Object>> res = new ArrayList<>();
        for (Object item : (List<?>) gson.fromJson(breq, Map.class).get("request")) {
            Map<?, ?> row = new LinkedHashMap<>((Map<?, ?>) item);
            Object rno = row.remove("rno");
            boolean again = received.getOrDefault("batch", List.of()).contains(row);
            if (!again) {
                store("batch", row);
            }
            res.add(Map.of("rno", rno, "code", again ? 409 : 200, "message", again ? "already stored" : "stored"));
        }
        reply(exchange, 200, gson.toJson(Map.of("res", res)), "res=" + res
                + " Authorization=" + exchange.getRequestHeaders().getFirst("Authorization"));
    }

    private void request(HttpExchange exchange, String body) throws IOException {
        String user = tokenUser(exchange);
        if (user == null) {
            reply(exchange, 401, "{\"status\":\"token missing or unknown\"}", "body=" + body);
            return;
        }
        Object json = gson.fromJson(body, Object.class);
        if (received.getOrDefault("request", List.of()).contains(json)) {
            reply(exchange, 409, "{\"code\":\"409\",\"status\":\"already stored\"}", "user=" + user + " body=" + body);
            return;
        }
        store("request", json);
        reply(exchange, 200, "{\"code\":\"200\",\"status\":\"stored\"}", "user=" + user + " body=" + body);
    }

    private void locations(HttpExchange exchange, String body) throws IOException {
        Map<?, ?> sent = gson.fromJson(body, Map.class);
        List<Map<String, Object>> response = new ArrayList<>();
        for (String kind : new String[]{"locations", "diagnostics"}) {
            for (Object row : (List<?>) sent.get(kind)) {
                // A row sent again comes with the same rno.
                boolean again = received.getOrDefault(kind, List.of()).contains(row);
                if (!again) {
                    store(kind, row);
                }
                response.add(Map.of("rno", whole(((Map<?, ?>) row).get("rno")),
                        "code", again ? 409 : 200, "message", again ? "already stored" : "stored"));
            }
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        store("locationHeaders", headers(exchange));
        reply(exchange, 200, gson.toJson(Map.of("response", response)), "response=" + response
                + " Authorization=" + authorization);
    }

    private void alerts(HttpExchange exchange, String body) throws IOException {
        String user = tokenUser(exchange);
        if (user == null) {
            reply(exchange, 401, "{\"code\":401,\"message\":\"token missing or unknown\"}", "body=" + body);
            return;
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (Object item : (List<?>) gson.fromJson(body, List.class)) {
            Map<?, ?> alert = new LinkedHashMap<>((Map<?, ?>) item);
            Object rowNumber = alert.remove("rowNumber");
            store("alerts", alert);
            results.add(Map.of("rowNumber", whole(rowNumber), "message", "stored"));
        }
        reply(exchange, 200, gson.toJson(Map.of("code", 200, "results", results)), "user=" + user + " results=" + results);
    }

    /** A JSON number as Gson reads it (a double), written back whole. */
    private static Object whole(Object number) {
        return number instanceof Double ? (Object) ((Double) number).longValue() : number;
    }

    void store(String kind, Object what) {
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(what);
    }

    static Map<String, String> headers(HttpExchange exchange) {
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
        return headers;
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static class Part {
        String name;
        String filename;
        byte[] data;
    }

    /** Splits a multipart/form-data body into its parts. */
    static List<Part> multipart(HttpExchange exchange, byte[] body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        for (String chunk : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = chunk.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = chunk.substring(0, split);
            Part part = new Part();
            part.name = attribute(head, "name");
            part.filename = attribute(head, "filename");
            part.data = chunk.substring(split + 4, chunk.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
        }
        return parts;
    }

    private static String attribute(String head, String name) {
        int at = head.indexOf("; " + name + "=\"");
        return at < 0 ? null : head.substring(at + name.length() + 4, head.indexOf('"', at + name.length() + 4));
    }

    void reply(HttpExchange exchange, int status, String body, String summary) throws IOException {
        System.out.println("server " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + " -> " + status + (summary == null ? "" : " " + summary));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
