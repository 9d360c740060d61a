/*
 * Stand-in for the recipes REST API, which can't be had here: a small HTTP server on this machine
 * at the address of the strings api_baseurl and storage_url. It keeps its data in memory, loaded
 * from stubs/seed.json at start, computes every answer from that data and the request, wraps
 * bodies as {"data": ...}, and serves the pictures in stubs/pictures under storage_url.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    /** The collections of the seed, by the API's path names. */
    public final JsonObject data;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final HttpServer server;
    private final String apiPath;

    private ApiServer(URI api, URI storage) throws IOException {
        data = JsonParser.parseString(Files.readString(Paths.get("stubs/seed.json"))).getAsJsonObject();
        apiPath = api.getPath();
        server = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 0);
        server.createContext(apiPath, this::api);
        server.createContext(storage.getPath() + "/", exchange -> {
            Path file = Paths.get("stubs/pictures", exchange.getRequestURI().getPath().substring(storage.getPath().length() + 1));
            if (Files.isRegularFile(file)) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
    }

    public static ApiServer start(String apiBaseUrl, String storageUrl) throws IOException {
        return new ApiServer(URI.create(apiBaseUrl), URI.create(storageUrl));
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the stand-in alone, at the addresses in the app's strings. */
    public static void main(String[] args) throws IOException {
        String strings = Files.readString(Paths.get("src/main/res/values/strings.xml"));
        start(string(strings, "api_baseurl"), string(strings, "storage_url"));
        System.out.println("API stand-in at " + string(strings, "api_baseurl"));
    }

    private static String string(String xml, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\">([^<]*)<").matcher(xml);
        m.find();
        return m.group(1);
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(apiPath.length()).split("/");
        String method = exchange.getRequestMethod();
        JsonObject body = method.equals("GET") ? new JsonObject()
                : JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        Integer caller = tokens.get(exchange.getRequestHeaders().getFirst("Token"));
        String resource = path[0];
        JsonArray items = data.getAsJsonArray(resource);
        JsonObject item = path.length > 1 && items != null ? find(items, "Id", path[1]) : null;

        if (method.equals("GET") && resource.equals("login")) {
            if (caller == null) {
                error(exchange, 401, "Token no válido");
            } else {
                reply(exchange, 200, withoutPassword(find(data.getAsJsonArray("users"), "Id", caller + "")));
            }
        } else if (method.equals("POST") && resource.equals("login")) {
            JsonObject found = find(data.getAsJsonArray("users"), "Email", string(body, "Email"));
            if (found != null && found.get("Password").getAsString().equals(string(body, "Password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, found.get("Id").getAsInt());
                JsonObject answer = new JsonObject();
                answer.addProperty("Token", token);
                reply(exchange, 200, answer);
            } else {
                error(exchange, 401, "Email o contraseña incorrectos");
            }
        } else if (method.equals("POST") && resource.equals("users")) {
            for (String field : new String[] {"Email", "Password", "Name"}) {
                if (string(body, field) == null || string(body, field).isEmpty()) {
                    error(exchange, 400, "Falta el campo " + field);
                    return;
                }
            }
            if (find(items, "Email", string(body, "Email")) != null) {
                error(exchange, 400, "El email ya está registrado");
                return;
            }
            int id = 1;
            for (JsonElement existing : items) {
                id = Math.max(id, existing.getAsJsonObject().get("Id").getAsInt() + 1);
            }
            body.addProperty("Id", id);
            items.add(body);
            reply(exchange, 200, withoutPassword(body));
        } else if (method.equals("PUT") && (resource.equals("users") || resource.equals("password"))) {
            JsonObject user = find(data.getAsJsonArray("users"), "Id", path.length > 1 ? path[1] : "");
            if (user == null || caller == null || caller != user.get("Id").getAsInt()) {
                error(exchange, 401, "Token no válido");
            } else if (resource.equals("users")) {
                for (String field : body.keySet()) {
                    if (!field.equals("Id")) {
                        user.add(field, body.get(field));
                    }
                }
                reply(exchange, 200, withoutPassword(user));
            } else if (user.get("Password").getAsString().equals(string(body, "Password"))) {
                user.addProperty("Password", string(body, "NewPassword"));
                send(exchange, 200, new byte[0]);
            } else {
                error(exchange, 403, "La contraseña actual no es correcta");
            }
        } else if (method.equals("POST") && resource.equals("password")) {
            if (find(data.getAsJsonArray("users"), "Email", string(body, "Email")) != null) {
                send(exchange, 200, new byte[0]);
            } else {
                error(exchange, 404, "No hay ningún usuario con ese email");
            }
        } else if (method.equals("GET") && items != null && !resource.equals("users")) {
            if (path.length > 1) {
                if (item == null) {
                    error(exchange, 404, "No encontrado");
                } else {
                    reply(exchange, 200, withCategory(item));
                }
            } else {
                reply(exchange, 200, list(items, query(exchange.getRequestURI().getRawQuery())));
            }
        } else {
            error(exchange, 404, "No encontrado");
        }
    }

    /** Filters by the query's fields that the items carry, sorts by By in Order, caps at Limit. */
    private JsonArray list(JsonArray items, Map<String, String> query) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            boolean matches = true;
            for (Map.Entry<String, String> filter : query.entrySet()) {
                if (item.has(filter.getKey()) && !item.get(filter.getKey()).getAsString().equals(filter.getValue())) {
                    matches = false;
                }
            }
            if (matches) {
                found.add(withCategory(item));
            }
        }
        String by = query.get("By");
        if (by != null) {
            found.sort((a, b) -> {
                if (!a.has(by) || !b.has(by)) {
                    return 0;
                }
                if (a.get(by).getAsJsonPrimitive().isNumber()) {
                    return Double.compare(a.get(by).getAsDouble(), b.get(by).getAsDouble());
                }
                return a.get(by).getAsString().compareToIgnoreCase(b.get(by).getAsString());
            });
            if ("desc".equalsIgnoreCase(query.get("Order"))) {
                Collections.reverse(found);
            }
        }
        int limit = query.containsKey("Limit") ? Integer.parseInt(query.get("Limit")) : found.size();
        JsonArray result = new JsonArray();
        for (JsonObject item : found.subList(0, Math.min(limit, found.size()))) {
            result.add(item);
        }
        return result;
    }

    /** A recipe carries its CategoryId; answers nest the whole category too. */
    private JsonObject withCategory(JsonObject item) {
        if (!item.has("CategoryId")) {
            return item;
        }
        JsonObject copy = item.deepCopy();
        copy.add("Category", find(data.getAsJsonArray("categories"), "Id", item.get("CategoryId").getAsString()));
        return copy;
    }

    private static JsonObject withoutPassword(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("Password");
        return copy;
    }

    private static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(field) && item.get(field).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static String string(JsonObject body, String field) {
        return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString() : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, JsonElement payload) throws IOException {
        JsonObject wrapper = new JsonObject();
        wrapper.add("data", payload);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, new Gson().toJson(wrapper).getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
