package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The backend stand-in's state, all in memory. Every stubs/server/data/NAME.json file is loaded at start as
 * table NAME (a JSON array of rows) or, for config.json, one object; "{base}" in the files becomes the server's
 * own address. Rows are Gson JsonObjects whose ids are strings; tables not seeded start empty.
 */
public class State {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    public final String base;
    public final Map<String, JsonArray> tables = new HashMap<>();
    public JsonObject config = new JsonObject();
    /** token → user id */
    public final Map<String, String> tokens = new HashMap<>();
    /** phone → last SMS code sent to it */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** relative path (upload/N.png) → bytes */
    public final Map<String, byte[]> uploads = new HashMap<>();

    public State(File dataDir, String base) throws Exception {
        this.base = base;
        File[] files = dataDir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IllegalStateException("no seed folder " + dataDir.getAbsolutePath());
        for (File f : files) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
            JsonElement e = GSON.fromJson(text, JsonElement.class);
            String name = f.getName().substring(0, f.getName().length() - 5);
            if (e.isJsonArray()) tables.put(name, e.getAsJsonArray());
            else config = e.getAsJsonObject();
        }
    }

    public JsonArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JsonArray());
    }

    public List<JsonObject> rows(String table) {
        return where(table, r -> true);
    }

    public List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    public JsonObject byId(String table, String id) {
        for (JsonObject r : rows(table)) if (s(r, "id").equals(id)) return r;
        return null;
    }

    /** Gives the row the next free numeric id and appends it. */
    public JsonObject insert(String table, JsonObject row) {
        long max = 0;
        for (JsonObject r : rows(table)) {
            try { max = Math.max(max, Long.parseLong(s(r, "id"))); } catch (NumberFormatException ignored) { }
        }
        row.addProperty("id", String.valueOf(max + 1));
        table(table).add(row);
        return row;
    }

    public void delete(String table, Predicate<JsonObject> p) {
        JsonArray a = table(table);
        for (int i = a.size() - 1; i >= 0; i--) if (p.test(a.get(i).getAsJsonObject())) a.remove(i);
    }

    public String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public String today() {
        return now().substring(0, 10);
    }

    /** A stored image path made absolute on this server. */
    public String url(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    public static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static double d(JsonObject o, String k) {
        String v = s(o, k);
        try { return v.isEmpty() ? 0 : Double.parseDouble(v); } catch (NumberFormatException e) { return 0; }
    }

    public static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    public static List<String> list(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        if (o != null && o.has(k) && o.get(k).isJsonArray()) for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsString());
        return out;
    }

    /** Builds a JSON object from key/value pairs (values through Gson). */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) o.add((String) kv[n], GSON.toJsonTree(kv[n + 1]));
        return o;
    }

    /** The 1-based page of a list; size 10 unless the request names one. */
    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Newest first, ten a page: reverses the list (rows are in the order they were added) and gives the page. */
    public static <T> List<T> newest(List<T> list, int page) {
        Collections.reverse(list);
        return page(list, page, 10);
    }
}
