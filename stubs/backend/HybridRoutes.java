/* Part of the stand-in for the app's backend (stubs/backend): web offline packages for WebCacheService. The app
   config names GET /hybrid/packages (key yeb_hybrid_api_url_v2); it lists the packages added to the store
   (Store.addWebPackage) as WebCachePackList {version, download_packages: [{version, download_url, sign, files_map}]};
   each package downloads as a zip of its files, "sign" being the MD5 hex of that zip (PackageVerifier). A fresh
   server has none. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class HybridRoutes {

    private static final long PACKAGE_TIME = 946684800000L;

    private HybridRoutes() {
    }

    static JsonObject packList(BackendServer server) {
        List<JsonObject> packs;
        synchronized (server.store()) {
            packs = server.store().table("web_packages").all();
        }
        JsonArray list = new JsonArray();
        long version = 0;
        for (JsonObject p : packs) {
            version = Math.max(version, Json.lng(p, "id"));
            list.add(Json.obj("version", Json.str(p, "version"),
                    "download_url", server.baseUrl() + "/hybrid/package/" + Json.str(p, "version") + ".zip",
                    "sign", Hashes.md5(packZip(server, Json.str(p, "version"))), "files_map", p.get("files_map")));
        }
        return Json.obj("success", true, "version", version, "download_packages", list);
    }

    static byte[] packZip(BackendServer server, String name) {
        String version = name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
        JsonObject pack;
        synchronized (server.store()) {
            pack = server.store().table("web_packages").first(p -> version.equals(Json.str(p, "version")));
        }
        if (pack == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, com.google.gson.JsonElement> e : pack.getAsJsonObject("files_map").entrySet()) {
                String fileName = e.getValue().getAsString();
                Store.StoredFile file = server.store().file("webpack/" + version + "/" + fileName);
                ZipEntry entry = new ZipEntry(fileName);
                // A fixed entry time keeps the zip's bytes, and so its sign, the same on every build of it.
                entry.setTime(PACKAGE_TIME);
                zip.putNextEntry(entry);
                zip.write(file.bytes);
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
