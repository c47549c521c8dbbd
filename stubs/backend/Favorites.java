/* Part of the stand-in for the app's backend (stubs/backend): favourites (yuerbao./minebex.forum.favorite.*). biz_type
   names what is kept, as the app's favourite screens send it: 1 post, 2 knowledge (wiki article), 3 experience
   (wiki comment), 4 recipe, 5 video. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Favorites {

    private Favorites() {
    }

    static boolean has(Req req, long bizType, long bizId) {
        long uid = req.uid();
        return uid != 0 && req.table("favorites").first(f -> Json.lng(f, "uid") == uid && Json.lng(f, "biz_type") == bizType
                && Json.lng(f, "biz_id") == bizId) != null;
    }

    private static JsonObject item(Req req, JsonObject f) {
        long type = Json.lng(f, "biz_type");
        long id = Json.lng(f, "biz_id");
        JsonObject out = Json.obj("biz_type", type, "biz_id", id, "time", ToolMethods.date(Json.lng(f, "gmt_create")),
                "update_at", ToolMethods.date(Json.lng(f, "gmt_create")), "status", 0);
        JsonObject src = null;
        if (type == 1 || type == 4) {
            src = req.table("posts").get(id);
            if (src != null) {
                JsonObject p = ForumMethods.postJson(req, src);
                Json.copy(p, out, "subject", "summary", "img", "comment_count", "group");
                out.addProperty("title", Json.str(src, "subject"));
                out.addProperty("ingredient", Json.str(src, "ingredients"));
                if (type == 4) { // a recipe's row shows its making time, not the day it was kept
                    out.addProperty("time", ForumMethods.choice(ForumMethods.TIMES, (int) Json.lng(src, "time_id")));
                }
            }
        } else if (type == 2) {
            src = req.table("wikis").get(id);
            if (src != null) {
                out.addProperty("subject", Json.str(src, "subject"));
                out.addProperty("title", Json.str(src, "subject"));
                out.addProperty("summary", Json.str(src, "content"));
            }
        } else if (type == 3) {
            // An experience is titled by the article it is told under (its wiki_id), its text the summary.
            src = req.table("wiki_comments").get(id);
            if (src != null) {
                out.addProperty("subject", Json.str(req.table("wikis").get(Json.lng(src, "wiki_id")), "subject"));
                out.addProperty("summary", Json.str(src, "content"));
            }
        } else if (type == 5) {
            src = req.table("videos").get(id);
            if (src != null) {
                out.addProperty("subject", Json.str(src, "desc"));
                out.addProperty("img", UploadRoutes.abs(req, Json.str(src, "cover_img")));
            }
        }
        if (src == null) {
            out.addProperty("status", 1);
            out.addProperty("status_desc", "已删除");
        }
        return out;
    }

    static void register(Gateway g) {
        Handler add = req -> {
            long uid = req.myId();
            long type = req.lng("biz_type", 1);
            JsonArray ids = Forum.list(req.str("biz_ids", req.str("biz_id")));
            for (int i = 0; i < ids.size(); i++) {
                long id = ids.get(i).getAsLong();
                if (!has(req, type, id)) {
                    req.table("favorites").insert(Json.obj("uid", uid, "biz_type", type, "biz_id", id, "gmt_create", req.now()));
                }
            }
            return new JsonObject();
        };
        Handler delete = req -> {
            long uid = req.myId();
            long type = req.lng("biz_type", 1);
            JsonArray ids = Forum.list(req.str("biz_ids", req.str("biz_id")));
            for (int i = 0; i < ids.size(); i++) {
                long id = ids.get(i).getAsLong();
                req.table("favorites").deleteWhere(f -> Json.lng(f, "uid") == uid && Json.lng(f, "biz_type") == type
                        && Json.lng(f, "biz_id") == id);
            }
            return new JsonObject();
        };
        g.registerLogin("yuerbao.forum.favorite.add", add);
        g.registerLogin("minebex.forum.favorite.add", add);
        g.registerLogin("yuerbao.forum.favorite.delete", delete);
        g.registerLogin("minebex.forum.favorite.delete", delete);
        g.registerLogin("yuerbao.forum.favorite.list", req -> {
            long uid = req.myId();
            long type = req.lng("biz_type", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : req.table("favorites").newest(f -> Json.lng(f, "uid") == uid && (type == 0 || Json.lng(f, "biz_type") == type))) {
                rows.add(item(req, f));
            }
            JsonObject out = req.page(rows, "favorites");
            JsonArray counts = new JsonArray();
            String[] names = {"", "帖子", "知识", "经验", "食谱", "视频"};
            for (int t = 1; t < names.length; t++) {
                long bt = t;
                int n = req.table("favorites").where(f -> Json.lng(f, "uid") == uid && Json.lng(f, "biz_type") == bt).size();
                counts.add(Json.obj("biz_type", t, "text", names[t] + " " + n));
            }
            out.add("favorite_counts", counts);
            return out;
        });
    }
}
