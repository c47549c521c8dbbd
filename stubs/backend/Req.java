/* Part of the stand-in for the app's backend (stubs/backend): one gateway call as a handler sees it: the
   parameters from the query and the form body merged, the files of a multipart body, the signed-in user. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class Req {

    public final String method;
    public final Map<String, String> params;
    public final Map<String, Store.StoredFile> files;
    public final Store store;
    public final BackendServer server;
    /** The signed-in user, or null. */
    public final JsonObject user;
    public final String session;

    Req(String method, Map<String, String> params, Map<String, Store.StoredFile> files, BackendServer server,
        String session, JsonObject user) {
        this.method = method;
        this.params = params;
        this.files = files;
        this.server = server;
        this.store = server.store();
        this.session = session;
        this.user = user;
    }

    public String str(String key) {
        String v = params.get(key);
        return v == null || v.isEmpty() || "null".equals(v) ? null : v;
    }

    public String str(String key, String def) {
        String v = str(key);
        return v == null ? def : v;
    }

    public long lng(String key) {
        return lng(key, 0);
    }

    public long lng(String key, long def) {
        String v = str(key);
        if (v == null) {
            return def;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public int integer(String key, int def) {
        return (int) lng(key, def);
    }

    public double dbl(String key) {
        String v = str(key);
        try {
            return v == null ? 0 : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The value of a required parameter. */
    public String need(String key) {
        String v = str(key);
        if (v == null) {
            throw new Fail(Fail.BAD_PARAM, "缺少参数 " + key);
        }
        return v;
    }

    public long needId(String key) {
        long v = lng(key, -1);
        if (v <= 0) {
            throw new Fail(Fail.BAD_PARAM, "参数错误 " + key);
        }
        return v;
    }

    /** The signed-in user; refuses with the login code when there is none. */
    public JsonObject me() {
        if (user == null) {
            throw new Fail(Fail.LOGIN_REQUIRED, "请先登录");
        }
        return user;
    }

    public long uid() {
        return user == null ? 0 : Json.lng(user, "id");
    }

    public long myId() {
        return Json.lng(me(), "id");
    }

    public Store.Table table(String name) {
        return store.table(name);
    }

    /** What the operator stored under this key ("config" rows: key, value), or null. */
    public JsonObject config(String key) {
        return table("config").first(c -> key.equals(Json.str(c, "key")));
    }

    /** The 1-based page asked for (query "page"). */
    public int page() {
        return Math.max(1, integer("page", 1));
    }

    public int pageSize() {
        int size = integer("page_size", 20);
        return size <= 0 ? 20 : size;
    }

    /**
     * The asked page of rows, put under listKey in a new answer with page, page_size and count (PageModel's
     * fields).
     */
    public JsonObject page(List<JsonObject> rows, String listKey) {
        JsonObject out = new JsonObject();
        out.add(listKey, pageOf(rows));
        out.addProperty("page", page());
        out.addProperty("page_size", pageSize());
        out.addProperty("count", rows.size());
        return out;
    }

    public JsonArray pageOf(List<JsonObject> rows) {
        int from = (page() - 1) * pageSize();
        JsonArray a = new JsonArray();
        for (int i = from; i < rows.size() && i < from + pageSize(); i++) {
            a.add(rows.get(i));
        }
        return a;
    }

    /** The server's own address for a stored file key, e.g. http://127.0.0.1:PORT/files/KEY. */
    public String fileUrl(String key) {
        return server.fileUrl(key);
    }

    public long now() {
        return System.currentTimeMillis() / 1000;
    }
}
