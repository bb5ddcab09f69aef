// Stand-in for the instance https://instance.example/ (and demo-instance.example for icons).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.SSLContext;

/**
 * Stands in for the instance at https://instance.example/ (the same server answers as
 * https://demo-instance.example/ for the HR and catalogue icons): the OAuth token endpoint, the
 * table API, the attachment API, the mobile scripted API under /api/vsng2/uofl_mobile and the
 * service catalogue's submit_producer, all computed from the Store's seed records and the request.
 */
final class InstanceServer {

    /**
     * Serves HTTPS on a daemon thread pool. serve passes each request to route and turns a thrown
     * Reply into its status and JSON body, or any runtime failure into a 500. Access and refresh
     * tokens live in two concurrent maps: oauth fills them, and authenticate checks them for every
     * /api path. Other paths are served as classpath images without authentication. Changes to the
     * Store are made while holding its lock, and records are rendered through Store.render with
     * the query's sysparm_fields and display-value options.
     */
    static final String BASE_URL = "https://instance.example";

    private final Store store;
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Token> refreshTokens = new ConcurrentHashMap<>();
    private final boolean log = Boolean.getBoolean("stub.log");
    private HttpsServer server;

    private static final class Token {
        final String userSysId;
        final long expiresAt;

        Token(String userSysId, long expiresAt) {
            this.userSysId = userSysId;
            this.expiresAt = expiresAt;
        }
    }

    /** A reply that ends request handling with a status and a JSON body. */
    private static final class Reply extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    InstanceServer(Store store) {
        this.store = store;
    }

    void start(String host, int port, SSLContext ssl) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(host, port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-instance");
                t.setDaemon(true);
                return t;
            }
        }));
        server.start();
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = path(ex.getRequestURI());
        int status;
        try {
            try {
                route(ex, method, path);
                status = ex.getResponseCode();
            } catch (Reply r) {
                status = r.status;
                send(ex, r.status, r.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            send(ex, 500, error("Stand-in failure", e.toString()));
        } finally {
            ex.close();
        }
        if (log) {
            System.err.println("[instance] " + method + " " + ex.getRequestURI() + " -> " + status);
        }
    }

    /** The request path with repeated slashes folded ("//api/x" may arrive as authority "api"). */
    private static String path(URI uri) {
        String p = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (uri.getScheme() == null && uri.getRawAuthority() != null) {
            p = "/" + uri.getRawAuthority() + p;
        }
        p = p.replaceAll("/{2,}", "/");
        try {
            return URLDecoder.decode(p.replace("+", "%2B"), "UTF-8");
        } catch (IOException e) {
            return p;
        }
    }

    private void route(HttpExchange ex, String method, String path) throws IOException, Reply {
        List<String> seg = new ArrayList<>(Arrays.asList(path.replaceAll("^/|/$", "").split("/")));
        if (path.equals("/oauth_token.do")) {
            requireMethod(method, "POST");
            oauth(ex);
            return;
        }
        if (!path.startsWith("/api/")) {
            requireMethod(method, "GET", "HEAD");
            image(ex, path);
            return;
        }
        String user = authenticate(ex);
        Map<String, String> q = query(ex.getRequestURI());
        // /api/now/v1/... is the same API as /api/now/...
        if (seg.size() > 2 && seg.get(1).equals("now") && seg.get(2).equals("v1")) {
            seg.remove(2);
        }
        if (seg.size() >= 4 && seg.get(1).equals("now") && seg.get(2).equals("table")) {
            String table = seg.get(3);
            if (seg.size() == 4) {
                if (method.equals("GET")) {
                    tableList(ex, table, q, user);
                } else {
                    requireMethod(method, "POST");
                    tableCreate(ex, table, q, user);
                }
                return;
            }
            if (seg.size() == 5) {
                tableRecord(ex, method, table, seg.get(4), q);
                return;
            }
        }
        if (seg.size() >= 3 && seg.get(1).equals("now") && seg.get(2).equals("attachment")) {
            attachment(ex, method, seg.subList(3, seg.size()), q, user);
            return;
        }
        if (seg.size() >= 3 && seg.get(1).equals("vsng2") && seg.get(2).equals("uofl_mobile")) {
            mobile(ex, method, seg.size() > 3 ? seg.get(3) : "", q, user);
            return;
        }
        if (seg.size() == 6 && seg.get(1).equals("sn_sc") && seg.get(2).equals("servicecatalog")
                && seg.get(3).equals("items") && seg.get(5).equals("submit_producer")) {
            requireMethod(method, "POST");
            submitProducer(ex, seg.get(4), user);
            return;
        }
        throw new Reply(400, error("Requested URI does not represent any resource", path));
    }

    // ---------------------------------------------------------------- OAuth

    private void oauth(HttpExchange ex) throws IOException, Reply {
        Map<String, String> form = parseForm(new String(body(ex), StandardCharsets.UTF_8));
        String grant = form.get("grant_type");
        String user = null;
        String refresh = null;
        if ("password".equals(grant)) {
            user = checkPassword(form.get("username"), form.get("password"));
        } else if ("refresh_token".equals(grant)) {
            String given = form.get("refresh_token");
            Token t = given == null ? null : refreshTokens.get(given);
            if (t != null && t.expiresAt > System.currentTimeMillis()) {
                user = t.userSysId;
                refresh = given;
            }
        }
        if (user == null) {
            JsonObject denied = new JsonObject();
            denied.addProperty("error_description", "access_denied");
            denied.addProperty("error", "server_error");
            throw new Reply(401, denied);
        }
        long ttl = Long.getLong("stub.token.ttl.seconds", 1800L);
        String access = newToken();
        accessTokens.put(access, new Token(user, System.currentTimeMillis() + ttl * 1000L));
        if (refresh == null) {
            refresh = newToken();
            refreshTokens.put(refresh, new Token(user, System.currentTimeMillis() + 100L * 24 * 3600 * 1000));
        }
        JsonObject out = new JsonObject();
        out.addProperty("access_token", access);
        out.addProperty("refresh_token", refresh);
        out.addProperty("scope", "useraccount");
        out.addProperty("token_type", "Bearer");
        out.addProperty("expires_in", ttl);
        send(ex, 200, out);
    }

    /** The user's sys_id when the seed credentials match, else null. */
    private String checkPassword(String userName, String password) {
        if (userName == null || password == null) {
            return null;
        }
        for (JsonElement c : store.seed().getAsJsonArray("credentials")) {
            JsonObject cred = c.getAsJsonObject();
            if (userName.equals(Store.str(cred, "user_name")) && password.equals(Store.str(cred, "password"))) {
                JsonObject u = store.findBy("sys_user", "user_name", userName);
                return u != null && Store.bool(u, "active") ? Store.str(u, "sys_id") : null;
            }
        }
        return null;
    }

    private static String newToken() {
        return (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "");
    }

    /** The sys_id of the caller: a live Bearer token, or Basic credentials of a seed user. */
    private String authenticate(HttpExchange ex) throws Reply {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String user = null;
        if (header != null && header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            Token t = accessTokens.get(header.substring(7).trim());
            if (t != null && t.expiresAt > System.currentTimeMillis()) {
                user = t.userSysId;
            }
        } else if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                if (colon > 0) {
                    user = checkPassword(pair.substring(0, colon), pair.substring(colon + 1));
                }
            } catch (IllegalArgumentException ignored) {
                // not base64: not authenticated
            }
        }
        if (user == null) {
            throw new Reply(401, error("User Not Authenticated", "Required to provide Auth information"));
        }
        return user;
    }

    // ---------------------------------------------------------------- table API

    private void tableList(HttpExchange ex, String table, Map<String, String> q, String user) throws IOException, Reply {
        requireTable(table);
        Map<String, String> filters = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!e.getKey().startsWith("sysparm_")) {
                filters.put(e.getKey(), e.getValue());
            }
        }
        List<JsonObject> rows = store.query(table, q.get("sysparm_query"), filters, user,
                number(q.get("sysparm_offset")), number(q.get("sysparm_limit")));
        JsonArray result = new JsonArray();
        synchronized (store) {
            for (JsonObject row : rows) {
                result.add(render(table, row, q));
            }
        }
        JsonObject out = new JsonObject();
        out.add("result", result);
        // This count is the size of the returned page. The instance's table API gives the number
        // of all records matching the query here, whatever sysparm_limit is.
        ex.getResponseHeaders().set("X-Total-Count", String.valueOf(result.size()));
        send(ex, 200, out);
    }

    private void tableCreate(HttpExchange ex, String table, Map<String, String> q, String user) throws IOException, Reply {
        requireTable(table);
        JsonObject fields = jsonBody(ex);
        JsonObject row;
        synchronized (store) {
            if (isTask(table)) {
                defaultTo(fields, "opened_by", user);
                String openedAt = Store.str(fields, "opened_at");
                if (!openedAt.isEmpty() && !Store.isDateTime(openedAt)) {
                    throw new Reply(400, error("Invalid date", "opened_at: " + openedAt));
                }
                if (openedAt.isEmpty()) {
                    fields.addProperty("opened_at", Store.now());
                }
            }
            if (table.equals("incident")) {
                defaultTo(fields, "caller_id", user);
                defaultTo(fields, "state", "1");
                defaultTo(fields, "impact", "3");
            }
            row = store.insert(table, fields);
        }
        send(ex, 201, result(render(table, row, q)));
    }

    private void tableRecord(HttpExchange ex, String method, String table, String sysId, Map<String, String> q)
            throws IOException, Reply {
        requireTable(table);
        synchronized (store) {
            JsonObject row = store.find(table, sysId);
            if (row == null) {
                throw new Reply(404, error("No Record found", "Record doesn't exist or ACL restricts the record retrieval"));
            }
            switch (method) {
                case "GET":
                    send(ex, 200, result(render(table, row, q)));
                    return;
                case "PUT":
                case "PATCH":
                    update(table, row, jsonBody(ex));
                    send(ex, 200, result(render(table, row, q)));
                    return;
                case "DELETE":
                    store.delete(table, row);
                    send(ex, 204, null);
                    return;
                default:
                    throw new Reply(405, error("Method not Supported", method));
            }
        }
    }

    /** Field changes; comments go to the record's journal; a decided approval decides its task. */
    private void update(String table, JsonObject row, JsonObject fields) {
        if (fields.has("comments")) {
            JsonArray journal = row.has("comments_journal") ? row.getAsJsonArray("comments_journal") : new JsonArray();
            JsonObject entry = new JsonObject();
            entry.addProperty("value", Store.str(fields, "comments"));
            entry.addProperty("created_on", Store.now());
            journal.add(entry);
            row.add("comments_journal", journal);
        }
        String oldState = Store.str(row, "state");
        store.update(row, fields);
        String state = Store.str(row, "state");
        if (table.equals("sysapproval_approver") && !state.equals(oldState)
                && (state.equals("approved") || state.equals("rejected"))) {
            JsonObject task = store.find("task", Store.str(row, "sysapproval"));
            if (task != null) {
                JsonObject change = new JsonObject();
                change.addProperty("approval", state);
                if (task.has("stage")) {
                    change.addProperty("stage", state.equals("approved") ? "fulfillment" : "request_cancelled");
                }
                store.update(task, change);
                JsonObject request = store.find("sc_request", Store.str(task, "request"));
                if (request != null) {
                    JsonObject reqChange = new JsonObject();
                    reqChange.addProperty("approval", state);
                    store.update(request, reqChange);
                }
            }
        }
    }

    private JsonObject render(String table, JsonObject row, Map<String, String> q) {
        List<String> fields = null;
        String f = q.get("sysparm_fields");
        if (f != null && !f.trim().isEmpty()) {
            fields = new ArrayList<>();
            for (String name : f.split(",")) {
                if (!name.trim().isEmpty()) {
                    fields.add(name.trim());
                }
            }
        }
        String mode = q.get("sysparm_display_value");
        return store.render(table, row, fields, mode == null ? "false" : mode.toLowerCase(),
                "true".equalsIgnoreCase(q.get("sysparm_exclude_reference_link")), BASE_URL);
    }

    private boolean isTask(String table) {
        JsonElement def = store.seed().getAsJsonObject("schema").get(table);
        return def != null && def.getAsJsonObject().has("task") && def.getAsJsonObject().get("task").getAsBoolean();
    }

    private void requireTable(String table) throws Reply {
        if (!store.hasTable(table)) {
            throw new Reply(400, error("Invalid table " + table, null));
        }
    }

    // ---------------------------------------------------------------- attachments

    private void attachment(HttpExchange ex, String method, List<String> rest, Map<String, String> q, String user)
            throws IOException, Reply {
        if (rest.size() == 1 && rest.get(0).equals("file")) {
            requireMethod(method, "POST");
            String tableName = q.get("table_name");
            String tableSysId = q.get("table_sys_id");
            String fileName = q.get("file_name");
            if (isBlank(tableName) || isBlank(tableSysId) || isBlank(fileName)) {
                throw new Reply(400, error("Missing parameter", "table_name, table_sys_id and file_name are required"));
            }
            byte[] bytes = body(ex);
            JsonObject row;
            synchronized (store) {
                if (!store.hasTable(tableName) || store.find(tableName, tableSysId) == null) {
                    throw new Reply(400, error("Invalid table name or table sys_id",
                            "No record " + tableSysId + " in table " + tableName));
                }
                JsonObject meta = new JsonObject();
                meta.addProperty("table_name", tableName);
                meta.addProperty("table_sys_id", tableSysId);
                meta.addProperty("file_name", fileName);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                meta.addProperty("content_type", type == null ? "application/octet-stream" : type);
                meta.addProperty("size_bytes", String.valueOf(bytes.length));
                JsonObject u = store.find("sys_user", user);
                meta.addProperty("sys_created_by", Store.str(u, "user_name"));
                row = store.insert("sys_attachment", meta);
                String id = Store.str(row, "sys_id");
                row.addProperty("download_link", BASE_URL + "/api/now/attachment/" + id + "/file");
                store.putAttachment(id, bytes);
            }
            send(ex, 201, result(render("sys_attachment", row, q)));
            return;
        }
        requireMethod(method, "GET");
        if (rest.isEmpty()) {
            tableList(ex, "sys_attachment", q, user);
            return;
        }
        JsonObject row = store.find("sys_attachment", rest.get(0));
        if (row == null) {
            throw new Reply(404, error("No Record found", "Attachment " + rest.get(0)));
        }
        if (rest.size() == 2 && rest.get(1).equals("file")) {
            byte[] bytes = store.attachment(rest.get(0));
            ex.getResponseHeaders().set("Content-Type", Store.str(row, "content_type"));
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        send(ex, 200, result(render("sys_attachment", row, q)));
    }

    // ---------------------------------------------------------------- /api/vsng2/uofl_mobile

    private void mobile(HttpExchange ex, String method, String op, Map<String, String> q, String user)
            throws IOException, Reply {
        if (op.isEmpty()) {
            requireMethod(method, "POST");
            orderItem(ex, required(q, "sys_id"), user);
            return;
        }
        if (op.equals("logout")) {
            requireMethod(method, "PUT", "POST");
            logout(ex, required(q, "sys_id"));
            return;
        }
        requireMethod(method, "GET");
        JsonArray result = new JsonArray();
        synchronized (store) {
            switch (op) {
                case "catalogue_screen":
                    result = categories(required(q, "sys_id"));
                    break;
                case "catalog_item":
                    result = items(required(q, "sys_id"));
                    break;
                case "catalogue_variable_screen":
                    result = variableScreen(required(q, "sys_id"));
                    break;
                case "question_choice":
                    JsonObject variable = store.find("item_option_new", required(q, "sys_id"));
                    result = variable == null ? new JsonArray() : choices(variable);
                    break;
                case "uipolicy":
                    result = policies(required(q, "sys_id"));
                    break;
                case "manager_approval":
                    result = approvals(required(q, "approver"), q.get("state"));
                    break;
                default:
                    throw new Reply(400, error("Requested URI does not represent any resource", op));
            }
        }
        JsonObject out = new JsonObject();
        out.add("result", result);
        send(ex, 200, out);
    }

    private List<JsonObject> sorted(List<JsonObject> rows) {
        rows.sort(Comparator.comparingInt(r -> Store.integer(r, "order")));
        return rows;
    }

    private JsonArray categories(String catalog) {
        JsonArray out = new JsonArray();
        for (JsonObject c : sorted(store.query("sc_category", "sc_catalog=" + catalog + "^active=true", null, null, 0, 0))) {
            JsonObject o = new JsonObject();
            o.addProperty("sys_id", Store.str(c, "sys_id"));
            o.addProperty("title", Store.str(c, "title"));
            o.addProperty("description", Store.str(c, "description"));
            o.addProperty("homepage_image", Store.str(c, "homepage_image"));
            o.addProperty("order", Store.integer(c, "order"));
            out.add(o);
        }
        return out;
    }

    private JsonArray items(String category) {
        JsonArray out = new JsonArray();
        for (JsonObject i : sorted(store.query("sc_cat_item", "category=" + category + "^active=true", null, null, 0, 0))) {
            JsonObject o = new JsonObject();
            o.addProperty("sys_id", Store.str(i, "sys_id"));
            o.addProperty("name", Store.str(i, "name"));
            o.addProperty("short_description", Store.str(i, "short_description"));
            o.addProperty("description", Store.str(i, "description"));
            o.addProperty("icon", Store.str(i, "icon"));
            out.add(o);
        }
        return out;
    }

    /** [{variables, variablesets, ui_policy}] of an active item; [] for an unknown one. */
    private JsonArray variableScreen(String itemId) {
        JsonArray out = new JsonArray();
        JsonObject item = store.find("sc_cat_item", itemId);
        if (item == null || !Store.bool(item, "active")) {
            return out;
        }
        JsonObject screen = new JsonObject();
        screen.add("variables", variables("cat_item", itemId));
        JsonArray sets = new JsonArray();
        List<JsonObject> setRows = new ArrayList<>();
        for (JsonObject s : store.rows("item_option_new_set")) {
            JsonArray items = s.getAsJsonArray("cat_items");
            if (items != null && items.contains(new JsonPrimitive(itemId))) {
                setRows.add(s);
            }
        }
        for (JsonObject s : sorted(setRows)) {
            JsonObject o = new JsonObject();
            o.addProperty("sys_id", Store.str(s, "sys_id"));
            o.addProperty("title", Store.str(s, "title"));
            o.addProperty("order", Store.integer(s, "order"));
            o.add("show_on_true", s.has("show_on_true") ? s.get("show_on_true") : new JsonPrimitive(true));
            o.add("variables", variables("variable_set", Store.str(s, "sys_id")));
            sets.add(o);
        }
        screen.add("variablesets", sets);
        screen.add("ui_policy", policies(itemId));
        out.add(screen);
        return out;
    }

    private JsonArray variables(String ownerField, String owner) {
        JsonArray out = new JsonArray();
        for (JsonObject v : sorted(store.query("item_option_new", ownerField + "=" + owner + "^active=true", null, null, 0, 0))) {
            JsonObject o = new JsonObject();
            o.addProperty("sys_id", Store.str(v, "sys_id"));
            o.addProperty("name", Store.str(v, "name"));
            o.addProperty("question_text", Store.str(v, "question_text"));
            o.addProperty("type", Store.str(v, "type"));
            o.addProperty("mandatory", Store.bool(v, "mandatory"));
            o.addProperty("none_required", Store.bool(v, "none_required"));
            o.addProperty("order", Store.integer(v, "order"));
            o.addProperty("reference_table", Store.str(v, "reference_table"));
            o.addProperty("reference_display_column", Store.str(v, "reference_display_column"));
            o.addProperty("Active", Store.bool(v, "active"));
            o.add("default_value", Store.nullIfEmpty(Store.str(v, "default_value")));
            o.add("question_choice", choices(v));
            out.add(o);
        }
        return out;
    }

    private JsonArray choices(JsonObject variable) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray raw = variable.getAsJsonArray("choices");
        if (raw != null) {
            for (JsonElement c : raw) {
                list.add(c.getAsJsonObject());
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : sorted(list)) {
            JsonObject o = new JsonObject();
            o.addProperty("text", Store.str(c, "text"));
            o.addProperty("value", Store.str(c, "value"));
            o.addProperty("order", Store.integer(c, "order"));
            o.addProperty("misc", c.has("misc") ? c.get("misc").getAsFloat() : 0f);
            out.add(o);
        }
        return out;
    }

    private JsonArray policies(String itemId) {
        JsonArray out = new JsonArray();
        for (JsonObject p : sorted(store.query("catalog_ui_policy", "catalog_item=" + itemId + "^active=true", null, null, 0, 0))) {
            JsonObject o = new JsonObject();
            o.addProperty("sys_id", Store.str(p, "sys_id"));
            o.addProperty("short_description", Store.str(p, "short_description"));
            o.addProperty("condition", Store.str(p, "condition"));
            o.addProperty("order", Store.integer(p, "order"));
            JsonArray actions = new JsonArray();
            for (JsonElement a : p.getAsJsonArray("actions")) {
                JsonObject act = a.getAsJsonObject();
                JsonObject ao = new JsonObject();
                ao.addProperty("variable", Store.str(act, "variable"));
                ao.addProperty("visible", Store.str(act, "visible"));
                ao.addProperty("mandatory", Store.str(act, "mandatory"));
                ao.addProperty("disabled", Store.str(act, "disabled"));
                actions.add(ao);
            }
            o.add("ui_policy_actions", actions);
            out.add(o);
        }
        return out;
    }

    /** The approver's approvals (in a state, if given), flattened with their task's details. */
    private JsonArray approvals(String approver, String state) {
        String query = "approver=" + approver + (isBlank(state) ? "" : "^state=" + state) + "^ORDERBYsys_created_on";
        JsonArray out = new JsonArray();
        for (JsonObject a : store.query("sysapproval_approver", query, null, null, 0, 0)) {
            String taskId = Store.str(a, "sysapproval");
            String[] hit = store.findTask(taskId);
            if (hit == null) {
                continue;
            }
            String table = hit[0];
            JsonObject task = store.find(table, taskId);
            String openedFor = task.has("requested_for") ? "requested_for" : task.has("opened_for") ? "opened_for" : "caller_id";
            JsonObject o = new JsonObject();
            o.addProperty("sys_id", Store.str(a, "sys_id"));
            o.addProperty("approver", store.displayOf("sys_user", Store.str(a, "approver")));
            o.addProperty("sysapproval", Store.str(task, "number"));
            o.addProperty("taskType", store.label(table));
            o.addProperty("opened_for", store.display(table, task, openedFor));
            o.addProperty("short_description", Store.str(task, "short_description"));
            o.addProperty("opened_by", store.display(table, task, "opened_by"));
            o.addProperty("opened_at", Store.str(task, "opened_at"));
            o.addProperty("state", Store.str(a, "state"));
            out.add(o);
        }
        return out;
    }

    private void logout(HttpExchange ex, String userSysId) throws IOException, Reply {
        synchronized (store) {
            JsonObject u = store.find("sys_user", userSysId);
            if (u == null) {
                throw new Reply(404, error("No Record found", "User " + userSysId));
            }
            JsonObject change = new JsonObject();
            change.addProperty("u_user_device_token", "");
            store.update(u, change);
        }
        JsonObject r = new JsonObject();
        r.addProperty("sys_id", userSysId);
        r.addProperty("status", "logged_out");
        send(ex, 200, result(r));
    }

    /** POST ?sys_id=<item>: a request and its requested item for the caller, with an approval when the item asks for one. */
    private void orderItem(HttpExchange ex, String itemId, String user) throws IOException, Reply {
        JsonObject variables = variablesOf(jsonBody(ex));
        String ritmId;
        synchronized (store) {
            JsonObject item = store.find("sc_cat_item", itemId);
            if (item == null || !Store.bool(item, "active")) {
                throw new Reply(404, error("Catalog item not found", itemId));
            }
            JsonObject caller = store.find("sys_user", user);
            String manager = Store.str(caller, "manager");
            boolean needsApproval = "manager".equals(Store.str(item, "approval")) && !manager.isEmpty();
            String now = Store.now();

            JsonObject req = new JsonObject();
            req.addProperty("requested_for", user);
            req.addProperty("opened_by", user);
            req.addProperty("approval", needsApproval ? "requested" : "approved");
            req.addProperty("short_description", "Request for " + Store.str(caller, "name"));
            req.addProperty("opened_at", now);
            JsonObject request = store.insert("sc_request", req);

            JsonObject ri = new JsonObject();
            ri.addProperty("request", Store.str(request, "sys_id"));
            ri.addProperty("cat_item", itemId);
            ri.addProperty("requested_for", user);
            ri.addProperty("opened_by", user);
            ri.addProperty("short_description", Store.str(item, "name"));
            ri.addProperty("approval", needsApproval ? "requested" : "not requested");
            ri.addProperty("stage", needsApproval ? "waiting_for_approval" : "fulfillment");
            ri.addProperty("quantity", "1");
            ri.addProperty("opened_at", now);
            ri.add("variables", variables);
            JsonObject ritm = store.insert("sc_req_item", ri);
            ritmId = Store.str(ritm, "sys_id");

            if (needsApproval) {
                JsonObject ap = new JsonObject();
                ap.addProperty("approver", manager);
                ap.addProperty("sysapproval", ritmId);
                ap.addProperty("source_table", "sc_req_item");
                ap.addProperty("state", "requested");
                ap.addProperty("comments", "");
                store.insert("sysapproval_approver", ap);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("result", ritmId);
        send(ex, 200, out);
    }

    /** submit_producer: the producer's record (an HR case) for the caller from the posted variables. */
    private void submitProducer(HttpExchange ex, String itemId, String user) throws IOException, Reply {
        JsonObject variables = variablesOf(jsonBody(ex));
        JsonObject record;
        String table;
        synchronized (store) {
            JsonObject item = store.find("sc_cat_item", itemId);
            if (item == null || !Store.bool(item, "active")) {
                throw new Reply(404, error("Catalog item not found", itemId));
            }
            table = Store.str(item, "table_name");
            if (!"sc_cat_item_producer".equals(Store.str(item, "sys_class_name")) || !store.hasTable(table)) {
                throw new Reply(400, error("Catalog item is not a record producer", itemId));
            }
            JsonObject fields = new JsonObject();
            fields.addProperty("opened_by", user);
            fields.addProperty("opened_for", user);
            fields.addProperty("hr_service", itemId);
            fields.addProperty("short_description", Store.str(item, "name"));
            fields.addProperty("state", "10");
            fields.addProperty("approval", "not requested");
            fields.addProperty("opened_at", Store.now());
            fields.add("variables", variables);
            record = store.insert(table, fields);
        }
        String id = Store.str(record, "sys_id");
        JsonObject r = new JsonObject();
        r.addProperty("sys_id", id);
        r.addProperty("number", Store.str(record, "number"));
        r.addProperty("record", "api/now/table/" + table + "/" + id);
        r.addProperty("redirect_portal_url", "");
        r.addProperty("redirect_url", table + ".do?sys_id=" + id);
        r.addProperty("table", table);
        send(ex, 200, result(r));
    }

    /** A form body: {"variables": {...}} or the variables themselves; values kept as strings. */
    private static JsonObject variablesOf(JsonObject body) {
        JsonObject src = body.size() == 1 && body.has("variables") && body.get("variables").isJsonObject()
                ? body.getAsJsonObject("variables") : body;
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            JsonElement v = e.getValue();
            out.addProperty(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return out;
    }

    // ---------------------------------------------------------------- icons

    private void image(HttpExchange ex, String path) throws IOException, Reply {
        String name = path.replaceAll("^/+", "");
        if (name.isEmpty() || name.contains("..")) {
            throw new Reply(404, error("Not found", path));
        }
        try (InputStream in = InstanceServer.class.getResourceAsStream("/standin/images/" + name)) {
            if (in == null) {
                throw new Reply(404, error("Not found", path));
            }
            byte[] bytes = readAll(in);
            String lower = name.toLowerCase();
            ex.getResponseHeaders().set("Content-Type", lower.endsWith(".png") ? "image/png"
                    : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream");
            boolean head = ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(200, head ? -1 : bytes.length);
            if (!head) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private static void requireMethod(String method, String... allowed) throws Reply {
        for (String a : allowed) {
            if (a.equals(method)) {
                return;
            }
        }
        throw new Reply(405, error("Method not Supported", method));
    }

    private static String required(Map<String, String> q, String name) throws Reply {
        String v = q.get(name);
        if (isBlank(v)) {
            throw new Reply(400, error("Missing parameter " + name, null));
        }
        return v;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void defaultTo(JsonObject o, String field, String value) {
        if (Store.str(o, field).isEmpty()) {
            o.addProperty(field, value);
        }
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> query(URI uri) {
        return parseForm(uri.getRawQuery());
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                out.put(k, v);
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
        return out;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    /** A JSON object body; anything else (a JSON string included) is refused as the instance does. */
    private static JsonObject jsonBody(HttpExchange ex) throws IOException, Reply {
        String text = new String(body(ex), StandardCharsets.UTF_8);
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (JsonParseException ignored) {
            // refused below
        }
        throw new Reply(400, error("Exception while reading request", "The payload is not valid JSON."));
    }

    private static JsonObject result(JsonElement r) {
        JsonObject o = new JsonObject();
        o.add("result", r);
        return o;
    }

    private static JsonObject error(String message, String detail) {
        JsonObject err = new JsonObject();
        err.addProperty("message", message);
        err.addProperty("detail", detail);
        JsonObject o = new JsonObject();
        o.add("error", err);
        o.addProperty("status", "failure");
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
