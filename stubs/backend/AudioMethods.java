/* Part of the stand-in for the app's backend (stubs/backend): the baby's audio hall (yuerbao.audio.*). Albums and
   their programmes are the operator's content that the app only plays: they are answered from the tables
   "audio_albums" (title, description, img, category_id, category_name, age in months from which it suits, scene_id,
   zaojiao) and "audio_programs" (album_id, title, duration in seconds, url), which nothing fills on a fresh server, so
   the hall shows its empty page until albums are put there; then its tabs are 推荐 (the rows of albums by category
   for the baby's age) followed by one per category. An album is the user's favourite when "favorites" holds it
   under biz_type 6 (what the album page sends); a programme is answered with its file as the one bitrate. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class AudioMethods {

    private AudioMethods() {
    }

    private static JsonObject albumJson(Req req, JsonObject a) {
        long aid = Json.lng(a, "id");
        String img = UploadRoutes.abs(req, Json.str(a, "img"));
        int programs = req.table("audio_programs").where(p -> Json.lng(p, "album_id") == aid).size();
        return Json.obj("id", aid, "title", Json.str(a, "title"), "name", Json.str(a, "title"),
                "description", Json.str(a, "description"), "album_img", img, "cover_img", img,
                "program_count", programs, "update_count", programs, "merge_id", Json.lng(a, "category_id"),
                "scene_id", Json.lng(a, "scene_id"), "is_favorite", Favorites.has(req, 6, aid) ? 1 : 0);
    }

    private static JsonArray albums(Req req, List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject a : rows) {
            out.add(albumJson(req, a));
        }
        return out;
    }

    /** The album with a page of its programmes (Playlist), or an empty list when there is no such album. */
    private static JsonObject playlist(Req req, JsonObject album) {
        List<JsonObject> rows = new ArrayList<>();
        if (album != null) {
            for (JsonObject p : req.table("audio_programs").where(p -> Json.lng(p, "album_id") == Json.lng(album, "id"))) {
                String url = UploadRoutes.abs(req, Json.str(p, "url"));
                rows.add(Json.obj("program_id", Json.lng(p, "id"), "title", Json.str(p, "title"),
                        "mediainfo", Json.obj("id", Json.lng(p, "id"), "duration", Json.lng(p, "duration"), "play_url", url,
                                "bitrates_url", Json.arr(Json.obj("file_path", url, "bitrate", 64)))));
            }
        }
        JsonObject out = req.page(rows, "list");
        if (album != null) {
            out.add("album", albumJson(req, album));
        }
        return out;
    }

    static void register(Gateway g) {
        g.register("yuerbao.audio.album.tag.list", req -> {
            Map<Long, String> tags = new LinkedHashMap<>();
            for (JsonObject a : req.table("audio_albums").all()) {
                tags.putIfAbsent(Json.lng(a, "category_id"), Json.str(a, "category_name"));
            }
            // The recommendation page's tab (the app gives the tag named 推荐 its page) before the categories.
            JsonArray list = tags.isEmpty() ? new JsonArray() : Json.arr(Json.obj("id", 0, "name", "推荐"));
            for (Map.Entry<Long, String> t : tags.entrySet()) {
                list.add(Json.obj("id", t.getKey(), "name", t.getValue()));
            }
            return Json.obj("tags", list);
        });
        g.register("yuerbao.audio.album.list", req -> {
            long category = req.lng("category_id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : req.table("audio_albums").where(a -> Json.lng(a, "category_id") == category)) {
                rows.add(albumJson(req, a));
            }
            return req.page(rows, "list");
        });
        // Rows of albums by category for an age, with the ages to pick from. The app sends age 0 while none is picked
        // (AlbumRecRequest), then the current baby's age is taken; so the menu offers an age of n months as n + 1 (出生24小时内
        // as 1), which the app sends back once it is picked, and selected_age names the age the same way.
        g.register("yuerbao.audio.album.recommend.list", req -> {
            TreeSet<Long> ages = new TreeSet<>();
            for (JsonObject a : req.table("audio_albums").all()) {
                ages.add(Json.lng(a, "age"));
            }
            long age = req.lng("age") - 1;
            if (age < 0) {
                long bid = Babies.current(req);
                JsonObject baby = bid > 0 ? req.table("babies").get(bid) : null;
                long months = baby != null && Babies.born(baby) ? (req.now() - Json.lng(baby, "birthday")) / ToolMethods.DAY / 30 : 0;
                Long floor = ages.floor(months);
                age = floor != null ? floor : ages.isEmpty() ? 0 : ages.first();
            }
            long selected = age;
            Map<Long, JsonObject> rows = new LinkedHashMap<>();
            for (JsonObject a : req.table("audio_albums").where(a -> Json.lng(a, "age") <= selected)) {
                JsonObject row = rows.computeIfAbsent(Json.lng(a, "category_id"), c -> Json.obj("title", Json.str(a, "category_name"),
                        "category_id", c, "type", 1, "album_list", new JsonArray()));
                if (row.getAsJsonArray("album_list").size() < 6) {
                    row.getAsJsonArray("album_list").add(albumJson(req, a));
                }
            }
            JsonArray ageMap = new JsonArray();
            for (long a : ages) {
                ageMap.add(Json.obj("age", a + 1, "name", ToolMethods.monthText(a)));
            }
            JsonObject out = req.page(new ArrayList<>(rows.values()), "list");
            out.add("age_map", ageMap);
            out.addProperty("selected_age", selected + 1);
            return out;
        });
        // Offered while nothing has been played: the newest albums.
        g.register("yuerbao.audio.album.recent.list", req -> {
            List<JsonObject> rows = req.table("audio_albums").newest(a -> true);
            return Json.obj("list", albums(req, rows.subList(0, Math.min(6, rows.size()))));
        });
        g.register("yuerbao.audio.program.list", req -> {
            long scene = req.lng("scene_id");
            long channel = req.lng("channel_id");
            return playlist(req, scene > 0 ? req.table("audio_albums").first(a -> Json.lng(a, "scene_id") == scene)
                    : req.table("audio_albums").get(channel));
        });
        g.register("yuerbao.audio.zaojiao.program.list", req -> playlist(req,
                req.table("audio_albums").first(a -> Json.bool(a, "zaojiao"))));
    }
}
