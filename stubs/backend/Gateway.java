/* Part of the stand-in for the app's backend (stubs/backend): the method registry of the gateway
   (".../gateway/route?method=NAME", also gw/route, yeb_gw/route and the ncm route.html pages) and the envelope of its
   answers. A success is the model's fields plus "success": true; a refusal is "success": false with "err_code" (a
   number as text), "err_msg" and "message", which BaseApiRequest turns into an ApiException (codes 2 and 100 ask the
   user to sign in again). */
package backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

public class Gateway {

    private final Map<String, Handler> handlers = new TreeMap<>();

    public void register(String method, Handler handler) {
        handlers.put(method, handler);
    }

    /** A method that needs a signed-in user: without one it answers the login code. */
    public void registerLogin(String method, Handler handler) {
        handlers.put(method, req -> {
            req.me();
            return handler.handle(req);
        });
    }

    public boolean has(String method) {
        return handlers.containsKey(method);
    }

    JsonObject call(Req req) {
        if (req.method == null) {
            return error(Fail.BAD_PARAM, "method不能为空");
        }
        Handler handler = handlers.get(req.method);
        if (handler == null) {
            return error(Fail.NO_METHOD, "接口不存在: " + req.method);
        }
        try {
            JsonObject out = handler.handle(req);
            if (out == null) {
                out = new JsonObject();
            }
            if (!out.has("success")) {
                out.addProperty("success", true);
            }
            return out;
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        }
    }

    public static JsonObject error(int code, String message) {
        return Json.obj("success", false, "err_code", String.valueOf(code), "err_msg", message, "message", message);
    }
}
