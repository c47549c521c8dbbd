/* Part of the stand-in for the app's backend (stubs/backend): the two update checks. A release exists only when one
   was added to the store (Store.addRelease): a fresh server offers no update. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class UpdateRoutes {

    private UpdateRoutes() {
    }

    private static JsonObject latest(BackendServer server) {
        synchronized (server.store()) {
            List<JsonObject> releases = server.store().table("releases").all();
            JsonObject best = null;
            for (JsonObject r : releases) {
                if (best == null || Json.lng(r, "version_code") > Json.lng(best, "version_code")) {
                    best = r;
                }
            }
            return best;
        }
    }

    /** UpdateAgent: POST of {version_code, package_name, ...}; answers UpdateResponse. */
    static JsonObject checkAppUpdate(BackendServer server, JsonElement request) {
        long current = request != null && request.isJsonObject() ? Json.lng(request.getAsJsonObject(), "version_code") : 0;
        JsonObject release = latest(server);
        if (release == null || Json.lng(release, "version_code") <= current) {
            return Json.obj("update", 0);
        }
        return Json.obj("update", 1, "version", Json.str(release, "version"),
                "version_code", Json.lng(release, "version_code"),
                "path", server.fileUrl(Json.str(release, "file")), "size", Json.lng(release, "size"),
                "md5", Json.str(release, "md5"), "md5_4k", Json.str(release, "md5_4k"),
                "update_log", Json.str(release, "update_log"), "delta", false, "force", 0, "autodownload", 0,
                "update_title", "发现新版本 " + Json.str(release, "version"));
    }

    /** AutoUpdateService: {"update_info": UpdateInfo}; the app compares "code" with its own version code. */
    static JsonObject updateInfo(BackendServer server) {
        JsonObject release = latest(server);
        if (release == null) {
            return Json.obj("update_info", Json.obj("success", true, "code", 0));
        }
        return Json.obj("update_info", Json.obj("success", true, "code", Json.lng(release, "version_code"),
                "version", Json.str(release, "version"), "update_log", Json.str(release, "update_log"),
                "update_title", "发现新版本 " + Json.str(release, "version"),
                "download_url", server.fileUrl(Json.str(release, "file")), "file", Json.str(release, "file"),
                // The dialog's button titles: without them it has no buttons.
                "confirm_desc", "立即更新", "cancel_desc", "以后再说"));
    }
}
