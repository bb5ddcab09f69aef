// Stand-in for the instance's database (records of standin/seed.json, held in memory).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the instance's database: the tables of standin/seed.json held in memory, with the
 * encoded-query matching, dot-walking, reference display values and numbering that the instance's
 * table API applies. New and changed records live only as long as the stand-in runs.
 */
final class Store {

    static final String USER_ID_SCRIPT = "javascript:gs.getUserID()";

    /**
     * Any operator not in this list makes a term fail to match here, whereas the instance's
     * encoded queries accept many more operators, such as BETWEEN.
     */
    private static final Pattern TERM = Pattern.compile(
            "^([a-z0-9_.]+)(!=|=|NOT LIKE|NOTLIKE|LIKE|STARTSWITH|ENDSWITH|ISNOTEMPTY|ISEMPTY|NOT IN|IN|>=|<=|>|<)(.*)$",
            Pattern.DOTALL);
    private static final Pattern DATE_TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");

    private final JsonObject seed;
    private final JsonObject schema;
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, byte[]> attachmentBytes = new HashMap<>();

    private Store(JsonObject seed) {
        this.seed = seed;
        this.schema = seed.getAsJsonObject("schema");
        reset();
    }

    /** Back to the seed records: records added or changed since are dropped, attachments too. */
    synchronized void reset() {
        tables.clear();
        attachmentBytes.clear();
        JsonObject t = seed.getAsJsonObject("tables");
        for (Map.Entry<String, JsonElement> e : t.entrySet()) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                rows.add(row.getAsJsonObject().deepCopy());
            }
            tables.put(e.getKey(), rows);
        }
    }

    static Store load() throws IOException {
        return new Store(readSeed());
    }

    static JsonObject readSeed() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/standin/seed.json")) {
            if (in == null) {
                throw new IOException("standin/seed.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    JsonObject seed() {
        return seed;
    }

    // ---------------------------------------------------------------- plain access

    synchronized boolean hasTable(String table) {
        return tables.containsKey(table);
    }

    /** The live rows of a table (callers hold the store's lock while they use them). */
    synchronized List<JsonObject> rows(String table) {
        List<JsonObject> rows = tables.get(table);
        return rows == null ? new ArrayList<JsonObject>() : rows;
    }

    synchronized JsonObject find(String table, String sysId) {
        if ("task".equals(table)) {
            String[] hit = findTask(sysId);
            return hit == null ? null : find(hit[0], sysId);
        }
        if (sysId == null || sysId.isEmpty()) {
            return null;
        }
        for (JsonObject row : rows(table)) {
            if (sysId.equals(str(row, "sys_id"))) {
                return row;
            }
        }
        return null;
    }

    synchronized JsonObject findBy(String table, String field, String value) {
        for (JsonObject row : rows(table)) {
            if (value != null && value.equals(str(row, field))) {
                return row;
            }
        }
        return null;
    }

    /** Looks a task up in every task table; gives {table} or null. */
    synchronized String[] findTask(String sysId) {
        for (Map.Entry<String, JsonElement> e : schema.entrySet()) {
            JsonObject def = e.getValue().getAsJsonObject();
            if (def.has("task") && def.get("task").getAsBoolean()) {
                for (JsonObject row : rows(e.getKey())) {
                    if (str(row, "sys_id").equals(sysId)) {
                        return new String[]{e.getKey()};
                    }
                }
            }
        }
        return null;
    }

    synchronized void putAttachment(String sysId, byte[] bytes) {
        attachmentBytes.put(sysId, bytes);
    }

    synchronized byte[] attachment(String sysId) {
        return attachmentBytes.get(sysId);
    }

    /** A field as the instance stores it: a string, "" when missing. */
    static String str(JsonObject row, String field) {
        JsonElement e = row == null ? null : row.get(field);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject row, String field) {
        return "true".equals(str(row, field));
    }

    static int integer(JsonObject row, String field) {
        try {
            return (int) Double.parseDouble(str(row, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getDefault());
        return f.format(new Date());
    }

    static boolean isDateTime(String value) {
        return value != null && DATE_TIME.matcher(value).matches();
    }

    // ---------------------------------------------------------------- schema

    private JsonObject def(String table) {
        JsonElement d = schema.get(table);
        return d == null ? new JsonObject() : d.getAsJsonObject();
    }

    String label(String table) {
        String l = str(def(table), "label");
        return l.isEmpty() ? table : l;
    }

    String referenceTable(String table, String field) {
        JsonObject refs = def(table).getAsJsonObject("references");
        return refs == null || !refs.has(field) ? null : refs.get(field).getAsString();
    }

    String choiceLabel(String table, String field, String value) {
        JsonObject choices = def(table).getAsJsonObject("choices");
        if (choices == null || !choices.has(field)) {
            return null;
        }
        JsonObject labels = choices.getAsJsonObject(field);
        return labels.has(value) ? labels.get(value).getAsString() : null;
    }

    /** The display value of a record (its table's display field, itself resolved). */
    synchronized String displayOf(String table, String sysId) {
        JsonObject row = find(table, sysId);
        if (row == null) {
            return "";
        }
        String realTable = "task".equals(table) ? findTask(sysId)[0] : table;
        String field = str(def(realTable), "display");
        return field.isEmpty() ? sysId : display(realTable, row, field);
    }

    /** One field's display value: a choice label, a referenced record's display value, or the value. */
    synchronized String display(String table, JsonObject row, String field) {
        String value = str(row, field);
        String ref = referenceTable(table, field);
        if (ref != null) {
            return value.isEmpty() ? "" : displayOf(ref, value);
        }
        String label = choiceLabel(table, field, value);
        return label == null ? value : label;
    }

    /** A field value, following dotted paths through references (e.g. request.requested_for). */
    synchronized String value(String table, JsonObject row, String path) {
        String[] parts = path.split("\\.");
        String curTable = table;
        JsonObject cur = row;
        for (int i = 0; i < parts.length - 1; i++) {
            String ref = referenceTable(curTable, parts[i]);
            if (ref == null || cur == null) {
                return "";
            }
            String id = str(cur, parts[i]);
            cur = find(ref, id);
            curTable = "task".equals(ref) && cur != null ? findTask(id)[0] : ref;
        }
        return str(cur, parts[parts.length - 1]);
    }

    // ---------------------------------------------------------------- query

    /**
     * The rows of a table that match an encoded query and plain field=value filters, ordered by
     * the query's ORDERBY terms, after offset and limit (a limit below 1 means none).
     */
    synchronized List<JsonObject> query(final String table, String encoded, Map<String, String> filters,
                                        String userSysId, int offset, int limit) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject row : rows(table)) {
            if (matches(table, row, encoded, userSysId) && matchesFilters(table, row, filters, userSysId)) {
                hits.add(row);
            }
        }
        final List<String[]> order = new ArrayList<>();
        if (encoded != null) {
            for (String term : encoded.split("\\^")) {
                if (term.startsWith("ORDERBYDESC")) {
                    order.add(new String[]{term.substring(11), "desc"});
                } else if (term.startsWith("ORDERBY")) {
                    order.add(new String[]{term.substring(7), "asc"});
                }
            }
        }
        if (!order.isEmpty()) {
            hits.sort(new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    for (String[] o : order) {
                        int c = compareValues(value(table, a, o[0]), value(table, b, o[0]));
                        if (c != 0) {
                            return "desc".equals(o[1]) ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        int from = Math.min(Math.max(offset, 0), hits.size());
        int to = limit > 0 ? Math.min(hits.size(), from + limit) : hits.size();
        return new ArrayList<>(hits.subList(from, to));
    }

    private boolean matchesFilters(String table, JsonObject row, Map<String, String> filters, String user) {
        if (filters != null) {
            for (Map.Entry<String, String> f : filters.entrySet()) {
                if (!value(table, row, f.getKey()).equals(resolve(f.getValue(), user))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Encoded query: blocks joined by ^NQ (OR), terms joined by ^ (AND), ^OR terms OR-ed with the one before. */
    boolean matches(String table, JsonObject row, String encoded, String user) {
        if (encoded == null || encoded.trim().isEmpty()) {
            return true;
        }
        for (String block : encoded.split("\\^NQ")) {
            if (matchesBlock(table, row, block, user)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesBlock(String table, JsonObject row, String block, String user) {
        boolean result = true;
        Boolean group = null;
        for (String term : block.split("\\^")) {
            if (term.isEmpty() || term.equals("EQ") || term.startsWith("ORDERBY")) {
                continue;
            }
            boolean or = term.startsWith("OR");
            boolean hit = termMatches(table, row, or ? term.substring(2) : term, user);
            if (or && group != null) {
                group = group || hit;
            } else {
                if (group != null) {
                    result &= group;
                }
                group = hit;
            }
        }
        return group == null ? result : result && group;
    }

    private boolean termMatches(String table, JsonObject row, String term, String user) {
        Matcher m = TERM.matcher(term);
        if (!m.matches()) {
            return false;
        }
        String actual = value(table, row, m.group(1));
        String op = m.group(2);
        String wanted = resolve(m.group(3), user);
        String a = actual.toLowerCase();
        String w = wanted.toLowerCase();
        switch (op) {
            case "=":
                return actual.equals(wanted);
            case "!=":
                return !actual.equals(wanted);
            case "LIKE":
                return a.contains(w);
            case "NOTLIKE":
            case "NOT LIKE":
                return !a.contains(w);
            case "STARTSWITH":
                return a.startsWith(w);
            case "ENDSWITH":
                return a.endsWith(w);
            case "ISEMPTY":
                return actual.isEmpty();
            case "ISNOTEMPTY":
                return !actual.isEmpty();
            case "IN":
                return Arrays.asList(wanted.split(",")).contains(actual);
            case "NOT IN":
                return !Arrays.asList(wanted.split(",")).contains(actual);
            case ">":
                return compareValues(actual, wanted) > 0;
            case "<":
                return compareValues(actual, wanted) < 0;
            case ">=":
                return compareValues(actual, wanted) >= 0;
            case "<=":
                return compareValues(actual, wanted) <= 0;
            default:
                return false;
        }
    }

    private static String resolve(String value, String user) {
        // Only this exact javascript:gs.getUserID() text is swapped for the user's sys_id; any
        // other javascript: value is compared as plain text, whereas the instance runs such
        // scripts.
        return value.replace(USER_ID_SCRIPT, user == null ? "" : user);
    }

    private static int compareValues(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    // ---------------------------------------------------------------- output

    /**
     * A record as the table API returns it. displayMode "true" gives references as
     * {display_value, link} and choice labels, "all" gives {display_value, value} pairs, anything
     * else the stored values with references as {link, value} (or plain with excludeLink).
     */
    synchronized JsonObject render(String table, JsonObject row, List<String> fields, String displayMode,
                                   boolean excludeLink, String baseUrl) {
        List<String> names = fields;
        if (names == null || names.isEmpty()) {
            names = new ArrayList<>(row.keySet());
        }
        JsonObject out = new JsonObject();
        for (String field : names) {
            JsonElement raw = row.get(field);
            if (raw != null && !raw.isJsonNull() && !raw.isJsonPrimitive()) {
                out.add(field, raw.deepCopy());
                continue;
            }
            String value = field.contains(".") ? value(table, row, field) : str(row, field);
            String ref = field.contains(".") ? null : referenceTable(table, field);
            if (ref != null) {
                String display = value.isEmpty() ? "" : displayOf(ref, value);
                String refTable = ref;
                if ("task".equals(ref) && find("task", value) != null) {
                    refTable = findTask(value)[0];
                }
                String link = baseUrl + "/api/now/table/" + refTable + "/" + value;
                if ("true".equals(displayMode)) {
                    out.add(field, value.isEmpty() ? new JsonPrimitive("") : pair("display_value", display, "link", link));
                } else if ("all".equals(displayMode)) {
                    JsonObject p = pair("display_value", display, "value", value);
                    if (!value.isEmpty() && !excludeLink) {
                        p.addProperty("link", link);
                    }
                    out.add(field, p);
                } else {
                    out.add(field, value.isEmpty() || excludeLink ? new JsonPrimitive(value) : pair("link", link, "value", value));
                }
            } else {
                String label = field.contains(".") ? null : choiceLabel(table, field, value);
                String display = label == null ? value : label;
                if ("true".equals(displayMode)) {
                    out.addProperty(field, display);
                } else if ("all".equals(displayMode)) {
                    out.add(field, pair("display_value", display, "value", value));
                } else {
                    out.addProperty(field, value);
                }
            }
        }
        return out;
    }

    private static JsonObject pair(String k1, String v1, String k2, String v2) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        o.addProperty(k2, v2);
        return o;
    }

    // ---------------------------------------------------------------- changes

    /** Adds a record: new sys_id, the table's next number, creation and update times. */
    synchronized JsonObject insert(String table, JsonObject fields) {
        JsonObject row = new JsonObject();
        row.addProperty("sys_id", UUID.randomUUID().toString().replace("-", ""));
        String prefix = str(def(table), "number_prefix");
        if (!prefix.isEmpty()) {
            row.addProperty("number", nextNumber(table, prefix));
        }
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            if (!row.has(e.getKey())) {
                row.add(e.getKey(), asStored(e.getValue()));
            }
        }
        String now = now();
        row.addProperty("sys_created_on", now);
        row.addProperty("sys_updated_on", now);
        if (!tables.containsKey(table)) {
            tables.put(table, new ArrayList<JsonObject>());
        }
        tables.get(table).add(row);
        return row;
    }

    /** Sets fields of a record (sys_id, number and creation time stay) and its update time. */
    synchronized void update(JsonObject row, JsonObject fields) {
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            String k = e.getKey();
            if (k.equals("sys_id") || k.equals("number") || k.equals("sys_created_on")) {
                continue;
            }
            row.add(k, asStored(e.getValue()));
        }
        row.addProperty("sys_updated_on", now());
    }

    synchronized boolean delete(String table, JsonObject row) {
        return rows(table).remove(row);
    }

    /** Records keep strings (objects such as a form's variables stay objects). */
    private static JsonElement asStored(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return new JsonPrimitive("");
        }
        if (e.isJsonPrimitive()) {
            return new JsonPrimitive(e.getAsString());
        }
        return e.deepCopy();
    }

    private String nextNumber(String table, String prefix) {
        int max = 10000;
        for (JsonObject row : rows(table)) {
            String n = str(row, "number");
            if (n.startsWith(prefix)) {
                try {
                    max = Math.max(max, Integer.parseInt(n.substring(prefix.length())));
                } catch (NumberFormatException ignored) {
                    // numbers of another form do not count
                }
            }
        }
        return String.format("%s%07d", prefix, max + 1);
    }

    static JsonElement nullIfEmpty(String s) {
        return s == null || s.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(s);
    }
}
