/* Part of the stand-in for the app's backend (stubs/backend): helpers shared by the forum, tool and time methods:
   lists the app sends as JSON or comma text, likes, follows and the search over what is stored. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Forum {

    private Forum() {
    }

    /** "[\"a\",\"b\"]", "[{...}]" or "a,b" as a JSON array (empty for null). */
    static JsonArray list(String text) {
        JsonArray out = new JsonArray();
        if (text == null || text.isEmpty()) {
            return out;
        }
        JsonElement parsed = Json.parse(text);
        if (parsed != null && parsed.isJsonArray()) {
            return parsed.getAsJsonArray();
        }
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    /** Plain text of a post body: the app sends rich content as sections, [{"type":"section","content":[{"type":"text","content":..}]}]. */
    static String plain(String content) {
        JsonElement parsed = Json.parse(content);
        if (parsed == null || !parsed.isJsonArray()) {
            return content == null ? "" : content;
        }
        StringBuilder sb = new StringBuilder();
        plain(parsed.getAsJsonArray(), sb);
        return sb.toString();
    }

    private static void plain(JsonArray items, StringBuilder sb) {
        for (JsonElement e : items) {
            if (e.isJsonObject()) {
                JsonElement inner = e.getAsJsonObject().get("content");
                String type = Json.str(e.getAsJsonObject(), "type");
                if (inner != null && inner.isJsonArray()) {
                    plain(inner.getAsJsonArray(), sb);
                } else if (inner != null && !inner.isJsonNull() && (type == null || !type.contains("img"))) {
                    sb.append(sb.length() > 0 ? "\n" : "").append(inner.getAsString());
                }
            } else if (e.isJsonPrimitive()) {
                sb.append(sb.length() > 0 ? "\n" : "").append(e.getAsString());
            }
        }
    }

    static boolean liked(Req req, String kind, long target) {
        long uid = req.uid();
        return uid != 0 && req.table("likes").first(l -> kind.equals(Json.str(l, "kind")) && Json.lng(l, "target") == target
                && Json.lng(l, "uid") == uid) != null;
    }

    static int likes(Req req, String kind, long target) {
        return req.table("likes").where(l -> kind.equals(Json.str(l, "kind")) && Json.lng(l, "target") == target).size();
    }

    /** Adds or takes back the user's like; the owner of the item gets a notice of a new like. */
    static void setLike(Req req, String kind, long target, boolean on, long ownerUid) {
        long uid = req.myId();
        req.table("likes").deleteWhere(l -> kind.equals(Json.str(l, "kind")) && Json.lng(l, "target") == target
                && Json.lng(l, "uid") == uid);
        if (on) {
            req.table("likes").insert(Json.obj("kind", kind, "target", target, "uid", uid, "gmt_create", req.now()));
            MessageMethods.notice(req, ownerUid, "like", "赞了你", kind, target);
        }
    }

    static boolean follows(Req req, long uid, long followed) {
        return req.table("follows").first(f -> Json.lng(f, "uid") == uid && Json.lng(f, "followed") == followed) != null;
    }

    /** follow_type as the app reads it (FollowButton's states): 0 oneself, 1 not followed, 2 followed, 3 each other. */
    static int followType(Req req, long viewer, long other) {
        if (viewer == 0) {
            return 1;
        }
        if (viewer == other) {
            return 0;
        }
        boolean mine = follows(req, viewer, other);
        boolean theirs = follows(req, other, viewer);
        return mine && theirs ? 3 : mine ? 2 : 1;
    }

    static JsonObject follower(Req req, JsonObject user) {
        long uid = Json.lng(user, "id");
        return Json.obj("uid", uid, "nick", Json.str(user, "nick"), "avatar", UploadRoutes.abs(req, Json.str(user, "avatar")),
                "desc", Json.str(user, "introduce"), "follow_type", followType(req, req.uid(), uid), "is_talent", Json.bool(user, "is_talent"),
                "baby_age", Babies.firstAgeText(req, uid));
    }

    /** A row of 我的关注 or 我的粉丝, which reads "baby_age | desc": baby_age "" for a user without a baby. */
    static JsonObject followRow(Req req, JsonObject user) {
        JsonObject row = follower(req, user);
        if (!row.has("baby_age")) {
            row.addProperty("baby_age", "");
        }
        return row;
    }

    private static boolean has(String text, String keyword) {
        return text != null && text.contains(keyword);
    }

    /**
     * The six search methods: posts, questions, recipes, wiki articles, experiences and users whose text holds the keyword,
     * as the rows of one list (SearchResult), each typed by the key that carries it ("wiki", "wiki_comment", "post",
     * "ask_post", "recipe", "user").
     */
    static JsonObject search(Req req) {
        String keyword = req.need("keyword");
        req.table("searches").insert(Json.obj("keyword", keyword, "uid", req.uid(), "gmt_create", req.now()));
        String m = req.method;
        List<JsonObject> items = new ArrayList<>();
        if (m.contains("wiki") || m.contains("integral")) {
            for (JsonObject w : req.table("wikis").where(w -> has(Json.str(w, "subject"), keyword) || has(Json.str(w, "content"), keyword))) {
                items.add(Json.obj("type", "wiki", "wiki", Json.obj("wiki_id", Json.lng(w, "id"), "subject", Json.str(w, "subject"),
                        "content", Json.str(w, "content"), "target_url", "yuerbao://bb/forum/wiki_detail?wiki_id=" + Json.lng(w, "id"))));
            }
        }
        if (!m.contains("wiki") && !m.contains("user.search")) {
            for (JsonObject p : req.table("posts").newest(p -> !Json.bool(p, "deleted")
                    && (has(Json.str(p, "subject"), keyword) || has(Json.str(p, "text"), keyword)))) {
                String kind = Json.str(p, "kind");
                String type = "recipe".equals(kind) ? "recipe" : "question".equals(kind) ? "ask_post" : "post";
                if (m.contains("recipe") && !"recipe".equals(kind) || m.contains("wenda") && !"question".equals(kind)
                        || m.contains("post.search") && !"post".equals(type)) {
                    continue;
                }
                JsonObject row = ForumMethods.postJson(req, p);
                if ("recipe".equals(type)) {
                    row.addProperty("ingredient_text", p.has("ingredients") ? Json.str(p, "ingredients") : "");
                    row.addProperty("age_text", ForumMethods.choice(ForumMethods.AGES, (int) Json.lng(p, "age_id")));
                    row.addProperty("time_text", ForumMethods.choice(ForumMethods.TIMES, (int) Json.lng(p, "time_id")));
                }
                items.add(Json.obj("type", type, type, row));
            }
        }
        // The experiences whose text holds it come after the posts.
        if (m.contains("wiki") || m.contains("integral")) {
            for (JsonObject c : req.table("wiki_comments").newest(c -> Json.lng(c, "parent_id") == 0 && has(Json.str(c, "content"), keyword))) {
                // The experience as its detail reads it, titled by its article.
                JsonObject row = ToolMethods.wikiCommentJson(req, c);
                row.addProperty("subject", Json.str(row.getAsJsonObject("wiki"), "subject"));
                row.addProperty("create_at", Json.str(row, "created_at"));
                row.addProperty("target_url", "yuerbao://bb/forum/experience_detail?comment_id=" + Json.lng(c, "id"));
                items.add(Json.obj("type", "wiki_comment", "wiki_comment", row));
            }
        }
        if (m.contains("user.search") || m.contains("integral")) {
            for (JsonObject u : req.table("users").where(u -> has(Json.str(u, "nick"), keyword))) {
                items.add(Json.obj("type", "user", "user", follower(req, u)));
            }
        }
        JsonObject out = req.page(items, "items");
        out.addProperty("has_more", req.page() * req.pageSize() < items.size());
        out.addProperty("total_count", String.valueOf(items.size()));
        out.addProperty("keyword", keyword);
        return out;
    }
}
