/* Part of the stand-in for the app's backend (stubs/backend): the in-memory store. Every record is a JSON object
   kept in a named table under a generated id ("id"); uploaded files are kept as bytes under their key. Nothing is
   written to disk: a new server starts empty except for the tables of Seed (what the app can't create itself). */
package backend;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class Store {

    /** One table: records in insertion order, ids from 1 (shared counter per table). */
    public static final class Table {
        private final Map<Long, JsonObject> rows = new LinkedHashMap<>();
        private long lastId;

        public synchronized JsonObject insert(JsonObject row) {
            long id = ++lastId;
            row.addProperty("id", id);
            rows.put(id, row);
            return row;
        }

        public synchronized JsonObject get(long id) {
            return rows.get(id);
        }

        public synchronized boolean delete(long id) {
            return rows.remove(id) != null;
        }

        public synchronized List<JsonObject> all() {
            return new ArrayList<>(rows.values());
        }

        public synchronized List<JsonObject> where(Predicate<JsonObject> test) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject row : rows.values()) {
                if (test.test(row)) {
                    out.add(row);
                }
            }
            return out;
        }

        /** Same as where(), newest first. */
        public List<JsonObject> newest(Predicate<JsonObject> test) {
            List<JsonObject> out = where(test);
            Collections.reverse(out);
            return out;
        }

        public JsonObject first(Predicate<JsonObject> test) {
            List<JsonObject> out = where(test);
            return out.isEmpty() ? null : out.get(0);
        }

        public synchronized int deleteWhere(Predicate<JsonObject> test) {
            int n = 0;
            for (java.util.Iterator<JsonObject> it = rows.values().iterator(); it.hasNext(); ) {
                if (test.test(it.next())) {
                    it.remove();
                    n++;
                }
            }
            return n;
        }

        public synchronized int size() {
            return rows.size();
        }
    }

    /** A stored upload. */
    public static final class StoredFile {
        public final byte[] bytes;
        public final String contentType;

        StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final Map<String, Table> tables = new ConcurrentHashMap<>();
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();

    public Table table(String name) {
        return tables.computeIfAbsent(name, n -> new Table());
    }

    public void putFile(String key, byte[] bytes, String contentType) {
        files.put(key, new StoredFile(bytes, contentType == null ? "application/octet-stream" : contentType));
    }

    public StoredFile file(String key) {
        return files.get(key);
    }

    /** The width and height of the image stored under a key or its /files/ address (read by javax.imageio), else 0, 0. */
    public int[] imageSize(String keyOrUrl) {
        int at = keyOrUrl.indexOf("/files/");
        StoredFile file = files.get((at >= 0 ? keyOrUrl.substring(at + 7) : keyOrUrl.replaceFirst("^/", "")).split("!")[0]);
        try {
            BufferedImage image = file == null ? null : ImageIO.read(new ByteArrayInputStream(file.bytes));
            return image == null ? new int[2] : new int[]{image.getWidth(), image.getHeight()};
        } catch (IOException e) {
            return new int[2];
        }
    }

    /** Adds a web offline package (see HybridRoutes): page URL -> file content. Nothing in the app creates one. */
    public JsonObject addWebPackage(String version, Map<String, byte[]> pages) {
        JsonObject row = Json.obj("version", version);
        JsonObject names = new JsonObject();
        int n = 0;
        for (Map.Entry<String, byte[]> page : pages.entrySet()) {
            String url = page.getKey();
            String ext = url.contains(".") ? url.substring(url.lastIndexOf('.')) : "";
            if (ext.contains("/") || ext.contains("?")) {
                ext = "";
            }
            String name = version + "_" + (++n) + ext;
            names.addProperty(url, name);
            putFile("webpack/" + version + "/" + name, page.getValue(), null);
        }
        row.add("files_map", names);
        return table("web_packages").insert(row);
    }

    /** Adds an app release that the update checks offer to older builds. Nothing in the app creates one. */
    public JsonObject addRelease(int versionCode, String version, String updateLog, byte[] apk) {
        String key = "releases/" + versionCode + ".apk";
        putFile(key, apk, "application/vnd.android.package-archive");
        return table("releases").insert(Json.obj("version_code", versionCode, "version", version,
                "update_log", updateLog, "file", key, "size", apk.length, "md5", Hashes.md5(apk),
                "md5_4k", Hashes.md5(java.util.Arrays.copyOf(apk, Math.min(apk.length, 4096)))));
    }
}
