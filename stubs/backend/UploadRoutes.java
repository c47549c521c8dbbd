/* Part of the stand-in for the app's backend (stubs/backend): uploads. minebex.outer.oss.param.get (AliyunParamRequest)
   answers where to put one file: upload_url + "/" + save_key on this server; OssUploader PUTs the bytes there; the
   file is then served at "uri" (GET /files/KEY). "file" is the short form (the key) that the app sends back in
   later calls; answers turn keys back into full addresses (abs). The request's "upsign" is enciphered with a key
   the app hides, so the stand-in names the file itself. */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

final class UploadRoutes {

    static final String BUCKET = "yuerbao";

    private UploadRoutes() {
    }

    static void register(Gateway g) {
        g.register("minebex.outer.oss.param.get", req -> {
            JsonObject slot = req.table("upload_slots").insert(Json.obj("uid", req.uid(), "gmt_create", req.now()));
            String key = "up/" + Json.lng(slot, "id") + "_" + Hashes.token().substring(0, 8);
            slot.addProperty("save_key", key);
            return Json.obj("bucket", BUCKET, "status_code", "200",
                    "access_key_id", "stand-in", "access_key_secret", Hashes.token(),
                    "security_token", Hashes.token(), "expiration", String.valueOf(req.now() + 3600),
                    "save_key", key, "file", key, "uri", req.fileUrl(key),
                    "upload_url", req.server.baseUrl() + "/oss/" + BUCKET);
        });
    }

    /** PUT /oss/BUCKET/KEY: keeps the bytes when KEY was handed out by oss.param.get. */
    static void put(BackendServer server, HttpExchange ex, String path, byte[] body, String contentType) throws IOException {
        String prefix = "/oss/" + BUCKET + "/";
        if (!"PUT".equals(ex.getRequestMethod()) && !"POST".equals(ex.getRequestMethod()) || !path.startsWith(prefix)) {
            BackendServer.send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        String key = path.substring(prefix.length());
        boolean handedOut;
        synchronized (server.store()) {
            handedOut = server.store().table("upload_slots").first(s -> key.equals(Json.str(s, "save_key"))) != null;
        }
        if (!handedOut || body.length == 0) {
            BackendServer.send(ex, 403, "text/plain", "unknown upload key".getBytes());
            return;
        }
        server.store().putFile(key, body, contentType);
        synchronized (server.store()) {
            server.store().table("upload_md5").insert(Json.obj("key", key, "md5", Hashes.md5(body)));
        }
        BackendServer.send(ex, 200, "text/plain", new byte[0]);
    }

    /** A stored short key ("up/..", "/up/..") as a full address; full addresses stay as they are. */
    static String abs(Req req, String value) {
        if (value == null || value.isEmpty() || value.startsWith("http://") || value.startsWith("https://")) {
            return value;
        }
        return req.fileUrl(value.startsWith("/") ? value.substring(1) : value);
    }
}
