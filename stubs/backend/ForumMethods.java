/* Part of the stand-in for the app's backend (stubs/backend): the forum (yuerbao.forum.*, the user pages of
   yuerbao.user.*post/recipe/wiki lists). Posts, comments, likes, favourites, follows and group membership come from
   what the app posts; groups, home tabs, recipe options, question tags and moderation reasons are seeded.
   A post row: uid, group_id, kind (post, recipe, question, trial by "type" 2/4/5), subject, content (as sent),
   text (plain), imgs (short keys or addresses), poll, tag_id, activity_id, ingredients, age_id, time_id, and the tags the
   operator sets: pins (the home lists' tag, the group list's marks before the title), right_pins (the group list's tag),
   and what the group's managers set (registerModeration): stick_until, digest, sunk, and the reasons of a sink and a deletion.
   A group row: name, category_id, category_name, introduction, rule, img (a short key or address), owner and
   vice_owners (user ids, the group's managers); group_mutes holds who its managers muted in it. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class ForumMethods {

    static final String[] AGES = {"", "6个月以上", "8个月以上", "10个月以上", "1岁以上", "2岁以上"};
    static final String[] TIMES = {"", "10分钟内", "10-30分钟", "30-60分钟", "1小时以上"};

    /** The name of a recipe's age or time choice (AGES, TIMES), "" when it has none. */
    static String choice(String[] names, int id) {
        return id > 0 && id < names.length ? names[id] : "";
    }

    private ForumMethods() {
    }

    static void seed(Store store) {
        Object[][] groups = {{"新手爸妈", 1, "育儿经验交流", "一起学做爸妈"}, {"辅食营养", 1, "辅食与营养", "吃好每一口"},
                {"孕期交流", 2, "孕期知识与心情", "好孕一路同行"}, {"宝宝健康", 1, "常见病与护理", "少生病，多长个"},
                {"晒娃乐园", 3, "分享宝宝的日常", "每天晒一晒"}};
        String[] categories = {"", "育儿", "孕期", "生活"};
        for (Object[] g : groups) {
            store.table("groups").insert(Json.obj("name", g[0], "category_id", g[1], "category_name", categories[(int) g[1]],
                    "introduction", g[2], "slogan", g[3], "rule", "友善交流，禁止广告"));
        }
        // tab_id as TabModel.TabId: 1 recommend, 2 questions, 4 followed; others are plain tabs of hometab.get.
        Object[][] tabs = {{"1", "推荐"}, {"4", "关注"}, {"2", "问答"}, {"recipe", "食谱"}};
        for (Object[] t : tabs) {
            store.table("forum_tabs").insert(Json.obj("tab_id", t[0], "name", t[1]));
        }
        // Each tag's tile in the question-type picker is its picture alone: a plain card of its own colour.
        String[] tags = {"喂养", "睡眠", "疾病", "发育", "孕期", "早教"};
        int[] colors = {0xFFFFB74D, 0xFF7986CB, 0xFFE57373, 0xFF81C784, 0xFFF48FB1, 0xFF4FC3F7};
        for (int i = 0; i < tags.length; i++) {
            store.putFile("seed/question_tag_" + i + ".png", new Picture(330, 150, colors[i]).png(), "image/png");
            store.table("question_tags").insert(Json.obj("tag_name", tags[i], "img", "seed/question_tag_" + i + ".png"));
        }
        String[] reasons = {"广告", "色情低俗", "人身攻击", "内容不实", "其他"};
        for (String r : reasons) {
            store.table("operate_reasons").insert(Json.obj("text", r));
        }
    }

    static String kindOf(long type) {
        return type == 2 ? "recipe" : type == 4 ? "question" : type == 5 ? "trial" : "post";
    }

    static JsonObject groupJson(Req req, JsonObject g) {
        long gid = Json.lng(g, "id");
        long uid = req.uid();
        int members = req.table("group_members").where(m -> Json.lng(m, "group_id") == gid).size();
        int posts = req.table("posts").where(p -> Json.lng(p, "group_id") == gid && !Json.bool(p, "deleted")).size();
        boolean joined = uid != 0 && req.table("group_members").first(m -> Json.lng(m, "group_id") == gid && Json.lng(m, "uid") == uid) != null;
        return Json.obj("group_id", gid, "name", Json.str(g, "name"), "img", UploadRoutes.abs(req, Json.str(g, "img")),
                "category_id", Json.lng(g, "category_id"),
                "member_count", String.valueOf(members), "member_count_desc", members + "成员", "post_count", String.valueOf(posts),
                "joined", joined ? 1 : 0, "can_publish_post", 1, "can_publish_recipe", 1, "sub_name", Json.str(g, "introduction"),
                "introduction", Json.str(g, "introduction"), "slogan", Json.str(g, "slogan"),
                "target_url", "yuerbao://bb/forum/posts?group_id=" + gid);
    }

    /** The page a post opens: a recipe's or a post's detail. */
    static String postUrl(JsonObject p) {
        return ("recipe".equals(Json.str(p, "kind")) ? "yuerbao://bb/forum/recipe_detail?post_id=" : "yuerbao://bb/forum/post_detail?post_id=")
                + Json.lng(p, "id");
    }

    /** A post as the list and detail models read it (Post, ForumPostData, ForumMyPostData). */
    static JsonObject postJson(Req req, JsonObject p) {
        long pid = Json.lng(p, "id");
        long owner = Json.lng(p, "uid");
        JsonObject author = UserMethods.userById(req, owner);
        JsonArray imgs = new JsonArray();
        JsonArray stored = p.has("imgs") ? p.getAsJsonArray("imgs") : new JsonArray();
        for (JsonElement e : stored) {
            imgs.add(UploadRoutes.abs(req, e.isJsonPrimitive() ? e.getAsString() : Json.str(e.getAsJsonObject(), "url")));
        }
        int comments = req.table("post_comments").where(c -> Json.lng(c, "post_id") == pid && !Json.bool(c, "deleted")).size();
        int likes = Forum.likes(req, "post", pid);
        String text = Json.str(p, "text");
        String summary = text == null ? "" : text.length() > 80 ? text.substring(0, 80) : text;
        JsonObject group = req.table("groups").get(Json.lng(p, "group_id"));
        long kind = Json.lng(p, "type");
        String age = Babies.firstAgeText(req, owner);
        JsonObject out = Json.obj("post_id", pid, "op_uid", owner, "subject", Json.str(p, "subject"), "content", text,
                "summary", summary, "imgs", imgs, "img", imgs.size() > 0 ? imgs.get(0).getAsString() : null,
                "type", kind, "content_type", kind, "format_type", Json.lng(p, "format_type"),
                "read_count", String.valueOf(Json.lng(p, "read_count")),
                "like_count", String.valueOf(likes), "like_count_int", likes, "liked", Forum.liked(req, "post", pid) ? 1 : 0,
                "comment_count", String.valueOf(comments), "comment_count_int", comments,
                "favorited", Favorites.has(req, "recipe".equals(Json.str(p, "kind")) ? 4 : 1, pid) ? 1 : 0,
                "update_at", ToolMethods.date(Json.lng(p, "gmt_modified")), "status", 0,
                "is_question_post", "question".equals(Json.str(p, "kind")) ? 1 : 0,
                "answer_count_text", String.valueOf(comments), "can_edit", owner == req.uid() ? 1 : 0,
                "activity_id", Json.lng(p, "activity_id") > 0 ? String.valueOf(Json.lng(p, "activity_id")) : null,
                "target_url", postUrl(p),
                "share_url", BackendServer.SHARE_SITE + "/share/post/" + pid,
                "user", Json.obj("uid", owner, "nick", Json.str(author, "nick"), "avatar", UploadRoutes.abs(req, Json.str(author, "avatar")),
                        "is_talent", Json.bool(author, "is_talent"), "is_post_owner", 1,
                        "baby_life_cycle", age, "life_cycle", age),
                "group", group == null ? null : groupJson(req, group));
        if (p.has("poll")) {
            out.add("poll", pollJson(req, p, false));
        }
        Json.copy(p, out, "pins", "right_pins");
        return out;
    }

    /**
     * Adds to a post's marks before its title (pins), in its group's list and on its page, its managers' pin and digest
     * mark: 顶 (Pins type 3) and 精 (type 4), after the operator's.
     */
    private static void managerPins(Req req, JsonObject p, JsonObject row) {
        JsonArray pins = p.has("pins") ? p.getAsJsonArray("pins").deepCopy() : new JsonArray();
        if (stuck(req, p)) {
            pins.add(Json.obj("title", "顶", "type", 3));
        }
        if (Json.bool(p, "digest")) {
            pins.add(Json.obj("title", "精", "type", 4));
        }
        if (pins.size() > 0) {
            row.add("pins", pins);
        }
    }

    /** 1 where uid is the group row's owner, 2 where one of its vice_owners, else 0. */
    static int managerRole(Req req, long uid, long groupId) {
        JsonObject group = req.table("groups").get(groupId);
        if (uid == 0 || group == null) {
            return 0;
        }
        if (Json.lng(group, "owner") == uid) {
            return 1;
        }
        for (JsonElement vice : group.has("vice_owners") ? group.getAsJsonArray("vice_owners") : new JsonArray()) {
            if (vice.getAsLong() == uid) {
                return 2;
            }
        }
        return 0;
    }

    static boolean muted(Req req, long uid, long groupId) {
        return req.table("group_mutes").first(m -> Json.lng(m, "uid") == uid && Json.lng(m, "group_id") == groupId) != null;
    }

    /** Whether the post is pinned now: through the day its manager picked (stick_until, that day's midnight). */
    static boolean stuck(Req req, JsonObject p) {
        return p.has("stick_until") && req.now() < Json.lng(p, "stick_until") + 86400;
    }

    private static JsonObject pollJson(Req req, JsonObject p, boolean withVotes) {
        JsonObject poll = p.getAsJsonObject("poll");
        long pid = Json.lng(p, "id");
        long uid = req.uid();
        JsonArray options = new JsonArray();
        JsonArray stored = poll.has("options") && poll.get("options").isJsonArray() ? poll.getAsJsonArray("options") : new JsonArray();
        int total = req.table("poll_votes").where(v -> Json.lng(v, "post_id") == pid).size();
        boolean voted = false;
        for (int i = 0; i < stored.size(); i++) {
            JsonElement o = stored.get(i);
            String text = o.isJsonObject() ? Json.str(o.getAsJsonObject(), "option") : o.getAsString();
            int optionId = i + 1;
            int votes = req.table("poll_votes").where(v -> Json.lng(v, "post_id") == pid && Json.lng(v, "option_id") == optionId).size();
            boolean mine = req.table("poll_votes").first(v -> Json.lng(v, "post_id") == pid && Json.lng(v, "option_id") == optionId
                    && Json.lng(v, "uid") == uid) != null;
            voted |= mine;
            options.add(Json.obj("option", text, "option_id", optionId, "vote_count", String.valueOf(votes), "has_voted", mine ? 1 : 0));
        }
        JsonObject out = Json.obj("subject", Json.str(poll, "subject"), "multiple", Json.lng(poll, "multiple"),
                "maxchoices", Math.max(1, Json.lng(poll, "maxchoices")), "options", options);
        if (withVotes) {
            out.addProperty("vote_count", String.valueOf(total));
            out.addProperty("has_voted", voted ? 1 : 0);
            out.addProperty("has_expired", 0);
        }
        return out;
    }

    /** The post's body as the detail screen's web view shows it (Post.mHtml, "h5"): text, pictures, a recipe's facts. */
    private static String postHtml(Req req, JsonObject p) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        if ("recipe".equals(Json.str(p, "kind"))) {
            int age = (int) Json.lng(p, "age_id");
            int time = (int) Json.lng(p, "time_id");
            html.append("<h2>").append(escape(Json.str(p, "subject"))).append("</h2><p>适用阶段：").append(escape(choice(AGES, age)))
                    .append("</p><p>用时：").append(escape(choice(TIMES, time)))
                    .append("</p><p>所需食材：").append(escape(Json.str(p, "ingredients"))).append("</p>");
        }
        JsonArray stickers = StickerMethods.used(req, Json.str(p, "text"));
        for (String line : String.valueOf(Json.str(p, "text")).split("\n")) {
            String shown = escape(line);
            for (JsonElement e : stickers) {
                shown = shown.replace(escape(Json.str(e.getAsJsonObject(), "code")),
                        "<img src=\"" + escape(Json.str(e.getAsJsonObject(), "img")) + "\">");
            }
            html.append("<p>").append(shown).append("</p>");
        }
        for (JsonElement e : p.has("imgs") ? p.getAsJsonArray("imgs") : new JsonArray()) {
            String src = UploadRoutes.abs(req, e.isJsonPrimitive() ? e.getAsString() : Json.str(e.getAsJsonObject(), "url"));
            html.append("<p><img style=\"max-width:100%\" src=\"").append(escape(src)).append("\"></p>");
        }
        return html.append("</body></html>").toString();
    }

    /** What a long-press offers on someone else's post, floor or reply. */
    private static final String[][] OTHERS_MENU = {{"can_reply", "回复"}, {"can_copy", "复制"}, {"can_report", "举报"}};
    /** What it offers a manager of the post's group besides; the app keeps 禁言 or 取消禁言 by the writer's is_muted. */
    private static final String[][] MANAGER_FLOOR_MENU = {{"can_delete", "删除"}, {"can_mute", "禁言"}, {"can_unmute", "取消禁言"}};

    /** A floor's or reply's long-press menu for the signed-in user on a post of this group. */
    private static JsonArray floorMenu(Req req, long groupId) {
        JsonArray out = menu(OTHERS_MENU);
        if (managerRole(req, req.uid(), groupId) > 0) {
            out.addAll(menu(MANAGER_FLOOR_MENU));
        }
        return out;
    }

    /**
     * A manager's entries in the post's 更多 menu, each pair both sent with the one that applies on (value 1): the app
     * flips both values of a pair once it has done one. On someone else's post 禁言 or 取消禁言 and 删除 as well.
     */
    private static JsonArray managerMenu(Req req, JsonObject p, boolean mine) {
        JsonArray out = new JsonArray();
        pair(out, "can_stick", "置顶", "can_unstick", "取消置顶", stuck(req, p));
        pair(out, "can_add_digest", "加精", "can_del_digest", "取消加精", Json.bool(p, "digest"));
        pair(out, "can_set_bottom", "下沉", "can_unset_bottom", "取消下沉", Json.bool(p, "sunk"));
        if (!mine) {
            pair(out, "can_mute", "禁言", "can_unmute", "取消禁言", muted(req, Json.lng(p, "uid"), Json.lng(p, "group_id")));
            out.addAll(menu(new String[][]{{"can_delete", "删除"}}));
        }
        return out;
    }

    private static void pair(JsonArray out, String doId, String doText, String undoId, String undoText, boolean done) {
        out.add(Json.obj("menu_id", doId, "value", done ? 0 : 1, "text", doText));
        out.add(Json.obj("menu_id", undoId, "value", done ? 1 : 0, "text", undoText));
    }

    /** A long-press menu's entries, each {menu_id, text}, all offered. */
    private static JsonArray menu(String[][] entries) {
        JsonArray out = new JsonArray();
        for (String[] k : entries) {
            out.add(Json.obj("menu_id", k[0], "value", 1, "text", k[1]));
        }
        return out;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static JsonObject commentJson(Req req, JsonObject c, JsonObject post) {
        long cid = Json.lng(c, "id");
        long uid = Json.lng(c, "uid");
        JsonObject author = UserMethods.userById(req, uid);
        JsonObject parent = req.table("post_comments").get(Json.lng(c, "parent_id"));
        JsonObject parentAuthor = parent == null ? null : UserMethods.userById(req, Json.lng(parent, "uid"));
        List<JsonObject> children = req.table("post_comments").where(x -> Json.lng(x, "root_id") == cid && !Json.bool(x, "deleted"));
        JsonArray childJson = new JsonArray();
        for (JsonObject child : children) {
            if (childJson.size() < 3 && Json.lng(c, "root_id") == 0) {
                childJson.add(commentJson(req, child, post));
            }
        }
        int likes = Forum.likes(req, "post_comment", cid);
        JsonArray imgs = new JsonArray();
        for (JsonElement e : c.has("imgs") ? c.getAsJsonArray("imgs") : new JsonArray()) {
            imgs.add(UploadRoutes.abs(req, e.getAsString()));
        }
        String avatar = UploadRoutes.abs(req, Json.str(author, "avatar"));
        boolean postOwner = post != null && Json.lng(post, "uid") == uid;
        long groupId = Json.lng(post, "group_id");
        int role = managerRole(req, uid, groupId);
        String age = Babies.firstAgeText(req, uid);
        // The 热心妈妈 tag: is_top_user (1) and top_user_url as the operator set them on the author's user row.
        return Json.copy(author, Json.obj("comment_id", cid, "uid", uid, "nick", Json.str(author, "nick"), "avatar", avatar, "life_cycle", age,
                "content", Json.str(c, "content"), "ori_content", Json.str(c, "content"), "imgs", imgs,
                "expressions", StickerMethods.used(req, Json.str(c, "content")),
                "liked", Forum.liked(req, "post_comment", cid) ? 1 : 0, "like_count", String.valueOf(likes), "like_count_int", likes,
                "post", Json.lng(c, "post_id"), "parent_id", Json.lng(c, "parent_id"),
                "parent_nick", parentAuthor == null ? null : Json.str(parentAuthor, "nick"),
                "floor", String.valueOf(Json.lng(c, "floor")), "floor_text", Json.lng(c, "root_id") == 0 ? Json.lng(c, "floor") + "楼" : "",
                "child_comments", childJson, "child_count", String.valueOf(children.size()),
                // A floor's block shows up to three replies; open_new_tab 1 gives the link to the rest (更多N条评论, N in digits).
                "child_count_more", String.valueOf(children.size() - childJson.size()), "open_new_tab", children.size() > childJson.size() ? 1 : 0,
                "is_adopted", Json.bool(c, "adopted") ? 1 : 0, "is_post_owner", postOwner ? 1 : 0,
                "is_group_owner", role == 1 ? 1 : 0, "is_group_vice_owner", role == 2 ? 1 : 0,
                "update_at", ToolMethods.date(Json.lng(c, "gmt_create")),
                "subject", post == null ? null : Json.str(post, "subject"),
                "user", Json.obj("uid", String.valueOf(uid), "nick", Json.str(author, "nick"), "avatar", avatar, "is_muted", muted(req, uid, groupId) ? 1 : 0, "life_cycle", age)),
                "is_top_user", "top_user_url");
    }

    static JsonObject post(Req req) {
        JsonObject p = req.table("posts").get(req.needId("post_id"));
        if (p == null || Json.bool(p, "deleted")) {
            throw new Fail(Fail.NOT_FOUND, "帖子不存在或已删除");
        }
        return p;
    }

    private static JsonObject ownPost(Req req) {
        JsonObject p = post(req);
        if (Json.lng(p, "uid") != req.myId()) {
            throw new Fail(Fail.FORBIDDEN, "没有权限");
        }
        return p;
    }

    /**
     * Sets content_type as the forum home's adapters take it for their row layout. The plain tabs (ForumPostData,
     * home PostListAdapter): 1 text, 2 text and a picture, 3 three pictures, 10 video, 13 trial, and a question as a
     * parenting question: 7 text, 8 with a picture, 9 with three pictures or a poll.
     * The recommend and follow feeds (ForumHotTabPostData, HotTabPostAdapter): 1 post, 17 vote, 18 question.
     */
    private static List<JsonObject> homeRows(Req req, List<JsonObject> rows, boolean feed) {
        for (JsonObject row : rows) {
            JsonObject p = req.table("posts").get(Json.lng(row, "post_id"));
            String kind = Json.str(p, "kind");
            int imgs = row.getAsJsonArray("imgs").size();
            int type;
            if (feed) {
                type = "question".equals(kind) ? 18 : p.has("poll") ? 17 : 1;
            } else {
                type = "question".equals(kind) ? (imgs >= 3 || p.has("poll") ? 9 : imgs > 0 ? 8 : 7)
                        : "trial".equals(kind) ? 13 : p.has("video") ? 10 : imgs >= 3 ? 3 : imgs > 0 ? 2 : 1;
            }
            row.addProperty("content_type", type);
            row.addProperty("feed_id", String.valueOf(Json.lng(p, "id")));
        }
        return rows;
    }

    /** Suggested people: those with the most posts, not yet followed. */
    private static JsonArray talents(Req req) {
        long me = req.uid();
        List<JsonObject> users = req.table("users").where(u -> Json.lng(u, "id") != me && !Forum.follows(req, me, Json.lng(u, "id")));
        users.sort((a, b) -> Integer.compare(
                req.table("posts").where(p -> Json.lng(p, "uid") == Json.lng(b, "id")).size(),
                req.table("posts").where(p -> Json.lng(p, "uid") == Json.lng(a, "id")).size()));
        JsonArray talents = new JsonArray();
        for (JsonObject u : users) {
            if (talents.size() < 10) {
                talents.add(Forum.follower(req, u));
            }
        }
        return talents;
    }

    /**
     * The prompt on leaving a post (exit_window_type): as the operator set it (config "post_exit_window": 1 the people
     * suggested to follow, 2 the author, the latter once per viewer); 0 where none is set, for one not signed in, on
     * one's own post and once the viewer follows the author.
     */
    private static int exitWindowType(Req req, long owner) {
        long uid = req.uid();
        JsonObject setting = req.config("post_exit_window");
        int type = setting == null ? 0 : (int) Json.lng(setting, "value");
        if (uid == 0 || uid == owner || Forum.follows(req, uid, owner)
                || type == 2 && req.table("exit_windows").first(w -> Json.lng(w, "uid") == uid) != null) {
            return 0;
        }
        if (type == 2) {
            req.table("exit_windows").insert(Json.obj("uid", uid, "gmt_create", req.now()));
        }
        return type;
    }

    /**
     * What the first page of a home list mixes in after its third row (HotTabPostAdapter, PostListAdapter): the groups
     * the user hasn't joined (type 5) and each running campaign that has a picture, as its post by the operator with the
     * campaign's picture, title, partakers and page (type 6, post type 3).
     */
    private static void mixIn(Req req, List<JsonObject> rows) {
        int at = Math.min(3, rows.size());
        JsonArray groups = new JsonArray();
        for (JsonObject gr : req.table("groups").all()) {
            JsonObject g = groupJson(req, gr);
            if (Json.lng(g, "joined") == 0) {
                groups.add(g);
            }
        }
        if (groups.size() > 0) {
            rows.add(at, Json.obj("content_type", 5, "groups", groups));
        }
        for (JsonObject a : req.table("activities").where(a -> Json.lng(a, "activity_status") == 1 && Json.str(a, "img") != null)) {
            JsonObject post = req.table("posts").get(Json.lng(a, "post_id"));
            if (post != null) {
                JsonObject campaign = activityJson(req, a);
                JsonObject row = Json.copy(campaign, postJson(req, post), "img", "partake_cnt", "deadline", "target_url");
                row.add("subject", campaign.get("title"));
                row.addProperty("content_type", 6);
                row.addProperty("type", 3);
                rows.add(at, row);
            }
        }
    }

    private static List<JsonObject> posts(Req req, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : req.table("posts").newest(p -> !Json.bool(p, "deleted") && test.test(p))) {
            out.add(postJson(req, p));
        }
        return out;
    }

    /**
     * The recipes that pass the test, newest first, as the recipe lists read them: a post (postJson) with its cover (img,
     * the first picture), time and ingredients, in "recipe" (ForumPostRecipeData, ForumRecipePost) and at the top, the
     * time there as its choice (RecipeItem).
     */
    private static List<JsonObject> recipes(Req req, Predicate<JsonObject> test) {
        List<JsonObject> out = posts(req, p -> "recipe".equals(Json.str(p, "kind")) && test.test(p));
        for (JsonObject row : out) {
            JsonObject p = req.table("posts").get(Json.lng(row, "post_id"));
            int time = (int) Json.lng(p, "time_id");
            row.add("recipe", Json.obj("img", Json.str(row, "img"), "time", choice(TIMES, time), "ingredients", Json.str(p, "ingredients")));
            row.add("time", Json.obj("time_id", time, "text", choice(TIMES, time)));
            row.addProperty("ingredients", Json.str(p, "ingredients"));
        }
        return out;
    }

    /** The users (UserMethods.userJson) the rows (posts, comments) are by that pass the test, the one with most rows first. */
    private static JsonArray ranked(Req req, List<JsonObject> rows, Predicate<Long> test) {
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (JsonObject row : rows) {
            if (test.test(Json.lng(row, "uid"))) {
                counts.merge(Json.lng(row, "uid"), 1, Integer::sum);
            }
        }
        List<Long> uids = new ArrayList<>(counts.keySet());
        uids.sort((a, b) -> counts.get(b) - counts.get(a));
        JsonArray users = new JsonArray();
        for (long uid : uids) {
            JsonObject user = UserMethods.userById(req, uid);
            if (user != null) {
                users.add(UserMethods.userJson(req, user));
            }
        }
        return users;
    }

    static void register(Gateway g) {
        Favorites.register(g);
        registerPosts(g);
        registerComments(g);
        registerGroups(g);
        registerPeople(g);
        registerHome(g);
    }

    private static void registerPosts(Gateway g) {
        Handler save = req -> {
            boolean update = req.method.endsWith(".update");
            JsonObject p = update ? ownPost(req) : new JsonObject();
            long type = req.lng("type", Json.lng(p, "type"));
            if (req.str("subject") == null && req.str("content") == null && !update) {
                throw new Fail(Fail.BAD_PARAM, "请填写内容");
            }
            long groupId = req.lng("group_id", Json.lng(p, "group_id"));
            if (groupId > 0 && req.table("groups").get(groupId) == null) {
                throw new Fail(Fail.NOT_FOUND, "圈子不存在");
            }
            if (!update && muted(req, req.myId(), groupId)) {
                return MUTED;
            }
            for (String k : new String[]{"subject", "content", "ingredients", "tag_id", "origin_type"}) {
                if (req.str(k) != null) {
                    p.addProperty(k, req.str(k));
                }
            }
            p.addProperty("text", Forum.plain(Json.str(p, "content")));
            for (String k : new String[]{"age_id", "time_id", "activity_id", "format_type"}) {
                if (req.str(k) != null) {
                    p.addProperty(k, req.lng(k));
                }
            }
            p.addProperty("type", type);
            p.addProperty("kind", kindOf(type));
            p.addProperty("group_id", groupId);
            if (req.str("imgs") != null) {
                p.add("imgs", Forum.list(req.str("imgs")));
            }
            JsonElement poll = Json.parse(req.str("poll_json"));
            if (poll != null && poll.isJsonObject()) {
                p.add("poll", poll);
            }
            p.addProperty("gmt_modified", req.now());
            if (!update) {
                p.addProperty("uid", req.myId());
                p.addProperty("gmt_create", req.now());
                req.table("posts").insert(p);
                if (groupId > 0) {
                    join(req, groupId);
                }
            }
            return Json.obj("post_id", String.valueOf(Json.lng(p, "id")));
        };
        g.registerLogin("yuerbao.forum.post.add", save);
        g.registerLogin("yuerbao.forum.post.update", save);
        // The writer deletes a post, as do the managers of its group (with the reason they picked).
        g.registerLogin("yuerbao.forum.post.delete", req -> {
            JsonObject p = post(req);
            if (Json.lng(p, "uid") != req.myId()) {
                p = managedPost(req);
            }
            reason(req, p, "delete");
            p.addProperty("deleted", true);
            return new JsonObject();
        });
        g.register("yuerbao.forum.post.detail.get", req -> {
            JsonObject p = post(req);
            p.addProperty("read_count", Json.lng(p, "read_count") + 1);
            long owner = Json.lng(p, "uid");
            boolean mine = owner == req.uid();
            JsonObject author = UserMethods.userJson(req, UserMethods.userById(req, owner));
            author.addProperty("follow_type", Forum.followType(req, req.uid(), owner));
            author.addProperty("is_post_owner", 1);
            Json.put(author, "baby_life_cycle", Babies.firstAgeText(req, owner));
            long groupId = Json.lng(p, "group_id");
            // The writer's badge (群主, 副群主) and the reader's role, which the reader's new floors show.
            int writerRole = managerRole(req, owner, groupId);
            author.addProperty("is_group_owner", writerRole == 1 ? 1 : 0);
            author.addProperty("is_group_vice_owner", writerRole == 2 ? 1 : 0);
            int role = managerRole(req, req.uid(), groupId);
            JsonObject group = req.table("groups").get(groupId);
            JsonArray permissions = menu(mine ? new String[][]{{"can_edit", "编辑"}, {"can_delete", "删除"}, {"can_copy", "复制"}} : OTHERS_MENU);
            if (role > 0) {
                permissions.addAll(managerMenu(req, p, mine));
            }
            JsonObject out = Json.obj("post", postJson(req, p), "user", author, "group", group == null ? null : groupJson(req, group),
                    "is_post_owner", mine ? 1 : 0, "is_group_owner", role == 1 ? 1 : 0, "is_group_vice_owner", role == 2 ? 1 : 0,
                    "post_permissions", permissions, "target_url", postUrl(p));
            // The toolbar's group title (post_header): the post's group, opening it.
            if (group != null) {
                out.add("post_header", Json.obj("title", Json.str(group, "name"), "summary", Json.str(group, "introduction"),
                        "target_url", out.getAsJsonObject("group").get("target_url")));
            }
            int exit = exitWindowType(req, owner);
            out.addProperty("exit_window_type", exit);
            if (exit == 1) {
                out.add("talents", talents(req));
            }
            if (p.has("poll")) {
                out.add("poll", pollJson(req, p, true));
            }
            JsonObject campaign = req.table("activities").get(Json.lng(p, "activity_id"));
            if (campaign != null && Json.lng(campaign, "activity_status") == 1) {
                out.add("activity_config", Json.obj("activity_id", Json.lng(campaign, "id"),
                        "res_url", UploadRoutes.abs(req, Json.str(campaign, "badge_img")), "delay", Json.lng(campaign, "badge_delay")));
            }
            if ("recipe".equals(Json.str(p, "kind"))) {
                int age = (int) Json.lng(p, "age_id");
                int time = (int) Json.lng(p, "time_id");
                out.add("recipe", Json.obj("ingredients", Json.str(p, "ingredients"),
                        "age", Json.obj("age_id", age, "text", choice(AGES, age)),
                        "time", Json.obj("time_id", time, "text", choice(TIMES, time))));
            }
            out.getAsJsonObject("post").addProperty("h5", postHtml(req, p));
            managerPins(req, p, out.getAsJsonObject("post"));
            // The editor (编辑) and the share read the content as the app sent it (a section of text items); rows
            // stored without it keep their plain text, as the lists answer it.
            out.getAsJsonObject("post").addProperty("content", Json.str(p, p.has("content") ? "content" : "text"));
            return out;
        });
        // Posts of a group ("type" 1 newest, 2 digest) or, with post_id, the posts after it.
        g.register("yuerbao.forum.post.list", req -> {
            long gid = req.lng("group_id");
            boolean digest = req.lng("type") == 2;
            List<JsonObject> rows = posts(req, p -> (gid == 0 || Json.lng(p, "group_id") == gid) && (!digest || Json.bool(p, "digest")));
            // The group list (Post, PostListAdapter) takes content_type as its row type: 20 pinned, 21 normal,
            // 22 question, 23 video. Its managers' pinned posts lead it, their sunk ones come last.
            for (JsonObject row : rows) {
                JsonObject p = req.table("posts").get(Json.lng(row, "post_id"));
                row.addProperty("content_type", stuck(req, p) ? 20 : "question".equals(Json.str(p, "kind")) ? 22 : p.has("video") ? 23 : 21);
                managerPins(req, p, row);
            }
            if (gid > 0) {
                rows.sort(java.util.Comparator.comparingInt(row -> {
                    JsonObject p = req.table("posts").get(Json.lng(row, "post_id"));
                    return stuck(req, p) ? 0 : Json.bool(p, "sunk") ? 2 : 1;
                }));
            }
            return req.page(rows, "posts");
        });
        Handler like = req -> {
            JsonObject p = post(req);
            Forum.setLike(req, "post", Json.lng(p, "id"), req.method.endsWith(".add"), Json.lng(p, "uid"));
            return Json.obj("like_count", Forum.likes(req, "post", Json.lng(p, "id")));
        };
        g.registerLogin("yuerbao.forum.post.like.add", like);
        g.registerLogin("yuerbao.forum.post.like.delete", like);
        g.registerLogin("yuerbao.forum.report.add", req -> {
            req.table("reports").insert(Json.obj("uid", req.myId(), "type", req.str("type"), "correlation_id", req.str("correlation_id"),
                    "correlation_type", req.str("correlation_type"), "content", req.str("content"), "gmt_create", req.now()));
            return new JsonObject();
        });
        registerModeration(g);
        // Hiding a post from one's own feed.
        g.registerLogin("yuerbao.forum.post.feed.hide", req -> {
            req.table("hidden_posts").insert(Json.obj("uid", req.myId(), "post_id", Json.lng(post(req), "id")));
            return new JsonObject();
        });
        g.register("yuerbao.forum.operate.reason.get", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject r : req.table("operate_reasons").all()) {
                list.add(Json.obj("reason_id", Json.lng(r, "id"), "text", Json.str(r, "text")));
            }
            return Json.obj("reasons", list);
        });
        g.register("yuerbao.forum.recipe.config.get", req -> {
            JsonArray ages = new JsonArray();
            for (int i = 1; i < AGES.length; i++) {
                ages.add(Json.obj("age_id", i, "text", AGES[i]));
            }
            JsonArray times = new JsonArray();
            for (int i = 1; i < TIMES.length; i++) {
                times.add(Json.obj("time_id", i, "text", TIMES[i]));
            }
            return Json.obj("config", Json.obj("ages", ages, "times", times));
        });
        g.register("yuerbao.forum.question.tag.list", req -> {
            JsonArray tags = new JsonArray();
            for (JsonObject t : req.table("question_tags").all()) {
                tags.add(Json.obj("tag_id", String.valueOf(Json.lng(t, "id")), "tag_name", Json.str(t, "tag_name"),
                        "img", UploadRoutes.abs(req, Json.str(t, "img"))));
            }
            return Json.obj("tags", tags);
        });
        g.register("yuerbao.forum.wenda.post.subject.search", req -> {
            String keyword = req.str("keyword", "");
            JsonArray list = new JsonArray();
            for (JsonObject p : req.table("posts").newest(p -> "question".equals(Json.str(p, "kind")) && !Json.bool(p, "deleted")
                    && String.valueOf(Json.str(p, "subject")).contains(keyword))) {
                list.add(Json.obj("post_id", String.valueOf(Json.lng(p, "id")), "subject", Json.str(p, "subject"),
                        "target_url", "yuerbao://bb/forum/post_detail?post_id=" + Json.lng(p, "id")));
            }
            return Json.obj("posts", list);
        });
        // origin_type 1: the home's question tab (home rows), 2: a group's tag tab (group rows, as post.list).
        Handler byTag = req -> {
            String tag = req.need("tag_id");
            List<JsonObject> rows = posts(req, p -> tag.equals(Json.str(p, "tag_id")));
            if (req.lng("origin_type") == 2) {
                for (JsonObject row : rows) {
                    row.addProperty("content_type", 22);
                }
            } else if (req.lng("origin_type") == 1) {
                homeRows(req, rows, false);
            }
            JsonObject out = req.page(rows, "posts");
            // A daily read category's list (its type_target_url) names the category as its tag: the articles stored with it.
            JsonArray wikis = new JsonArray();
            for (JsonObject w : req.table("wikis").where(w -> tag.equals(Json.str(w, "category")))) {
                int comments = req.table("wiki_comments").where(c -> Json.lng(c, "wiki_id") == Json.lng(w, "id")).size();
                wikis.add(Json.obj("wiki_id", Json.lng(w, "id"), "subject", Json.str(w, "subject"), "content", Json.str(w, "content"),
                        "comment_cnt_str", comments + "条经验", "read_cnt_str", Json.lng(w, "read_cnt") + "阅读"));
            }
            out.add("wikis", wikis);
            return out;
        };
        g.register("yuerbao.forum.wenda.post.tag.search", byTag);
        g.register("yuerbao.forum.question.tag.post.list", byTag);
        // Asking others to answer a question: the people one follows are suggested.
        g.registerLogin("yuerbao.forum.invite.answer.list", req -> {
            long uid = req.myId();
            JsonArray users = new JsonArray();
            for (JsonObject f : req.table("follows").where(f -> Json.lng(f, "uid") == uid)) {
                JsonObject u = UserMethods.userById(req, Json.lng(f, "followed"));
                if (u != null) {
                    JsonObject fj = Forum.follower(req, u);
                    int answers = req.table("post_comments").where(c -> Json.lng(c, "uid") == Json.lng(u, "id") && Json.lng(c, "root_id") == 0
                            && "question".equals(Json.str(req.table("posts").get(Json.lng(c, "post_id")), "kind"))).size();
                    fj.addProperty("desc", "回答了" + answers + "个问题");
                    fj.addProperty("hasInvited", req.table("invites").first(i -> Json.lng(i, "invited_uid") == Json.lng(u, "id")
                            && Json.lng(i, "post_id") == req.lng("post_id")) != null);
                    users.add(fj);
                }
            }
            return Json.obj("tag_recommend_users", Json.arr(Json.obj("tag_name", "我关注的人", "recommend_users", users)));
        });
        g.registerLogin("yuerbao.forum.invite.answer.add", req -> {
            JsonObject p = post(req);
            long invited = req.needId("invited_uid");
            req.table("invites").insert(Json.obj("uid", req.myId(), "invited_uid", invited, "post_id", Json.lng(p, "id")));
            MessageMethods.notice(req, invited, "invite", "邀请你回答：" + Json.str(p, "subject"), "post", Json.lng(p, "id"));
            return new JsonObject();
        });
        g.register("yuerbao.user.expression.category.get", StickerMethods::expressions);
    }

    /** What a muted user's new post or comment in the group gets: a refusal whose message the app shows (no err_code). */
    private static final JsonObject MUTED = Json.obj("success", false, "message", "你已被本圈管理员禁言，暂时不能发帖或评论");

    /** The post asked for, when the signed-in user manages its group; others are refused. */
    private static JsonObject managedPost(Req req) {
        JsonObject p = post(req);
        checkManages(req, Json.lng(p, "group_id"));
        return p;
    }

    /** Refuses the signed-in user unless they manage this group. */
    private static void checkManages(Req req, long groupId) {
        if (managerRole(req, req.myId(), groupId) == 0) {
            throw new Fail(Fail.FORBIDDEN, "没有管理权限");
        }
    }

    /**
     * Keeps the reason the app sent with an act (kind: sink, delete, mute) on the row: the reason page's choice
     * (KIND_reason_id) and words (KIND_reason_text), and who acted (KIND_by).
     */
    private static void reason(Req req, JsonObject row, String kind) {
        row.addProperty(kind + "_reason_id", req.lng("reason_id"));
        row.addProperty(kind + "_reason_text", req.str("reason_text"));
        row.addProperty(kind + "_by", req.myId());
    }

    /*
     * What the managers of a post's group (its groups row's owner and vice_owners) do from the post page: type 0 does it,
     * -1 takes it back. A pin (stick) keeps its post at the head of the group's list through the day picked (expiration,
     * that day's midnight, kept as stick_until); a digest post is in the group's 精华 tab; a sunk post (feed.down, with a
     * reason) comes after the others; a muted user (user.mute on a post's or comment's writer, with a reason) is refused a
     * new post or comment in that group until unmuted.
     */
    private static void registerModeration(Gateway g) {
        g.registerLogin("yuerbao.forum.post.stick", req -> {
            JsonObject p = managedPost(req);
            if (req.lng("type") < 0) {
                p.remove("stick_until");
            } else {
                p.addProperty("stick_until", req.needId("expiration"));
            }
            return new JsonObject();
        });
        g.registerLogin("yuerbao.forum.post.digest.mark", req -> {
            managedPost(req).addProperty("digest", req.lng("type") >= 0);
            return new JsonObject();
        });
        g.registerLogin("yuerbao.forum.post.feed.down", req -> {
            JsonObject p = managedPost(req);
            p.addProperty("sunk", req.lng("type") >= 0);
            if (req.lng("type") >= 0) {
                reason(req, p, "sink");
            }
            return new JsonObject();
        });
        g.registerLogin("yuerbao.user.mute", req -> {
            long bizId = req.needId("bz_id");
            JsonObject biz = "post".equals(req.str("bz_type")) ? req.table("posts").get(bizId) : req.table("post_comments").get(bizId);
            JsonObject p = biz == null || "post".equals(req.str("bz_type")) ? biz : req.table("posts").get(Json.lng(biz, "post_id"));
            long uid = req.needId("user_id");
            if (p == null || Json.lng(biz, "uid") != uid) {
                throw new Fail(Fail.NOT_FOUND, "内容不存在");
            }
            long groupId = Json.lng(p, "group_id");
            checkManages(req, groupId);
            req.table("group_mutes").deleteWhere(m -> Json.lng(m, "uid") == uid && Json.lng(m, "group_id") == groupId);
            if ("mute".equals(req.str("action"))) {
                JsonObject mute = req.table("group_mutes").insert(Json.obj("uid", uid, "group_id", groupId,
                        "bz_type", req.str("bz_type"), "bz_id", bizId, "gmt_create", req.now()));
                reason(req, mute, "mute");
            }
            return new JsonObject();
        });
    }

    private static void registerComments(Gateway g) {
        g.registerLogin("yuerbao.forum.post.comment.add", req -> {
            JsonObject p = post(req);
            long pid = Json.lng(p, "id");
            if (muted(req, req.myId(), Json.lng(p, "group_id"))) {
                return MUTED;
            }
            JsonObject parent = req.table("post_comments").get(req.lng("parent_id"));
            long root = parent == null ? 0 : Json.lng(parent, "root_id") > 0 ? Json.lng(parent, "root_id") : Json.lng(parent, "id");
            int floor = req.table("post_comments").where(c -> Json.lng(c, "post_id") == pid && Json.lng(c, "root_id") == 0).size() + 1;
            JsonObject c = req.table("post_comments").insert(Json.obj("post_id", pid, "uid", req.myId(),
                    "parent_id", parent == null ? 0 : Json.lng(parent, "id"), "root_id", root, "floor", root == 0 ? floor : 0,
                    "content", req.need("content"), "imgs", Forum.list(req.str("imgs")), "gmt_create", req.now()));
            MessageMethods.notice(req, parent != null ? Json.lng(parent, "uid") : Json.lng(p, "uid"), "comment",
                    "评论了：" + req.str("content"), "post", pid);
            // The sender as the new floor shows it (ForumCommentResult.mUserModel).
            JsonObject user = Json.put(UserMethods.userJson(req, req.me()), "baby_life_cycle", Babies.firstAgeText(req, req.myId()));
            user.addProperty("is_post_owner", Json.lng(p, "uid") == req.myId() ? 1 : 0);
            JsonObject out = Json.obj("comment_id", Json.lng(c, "id"), "comment", commentJson(req, c, p), "user", user);
            // An answer to a question: the operator's answering guide (config "answer_target_url", which the app offers
            // after one's first answer) and thanks (config "answer_text", its toast after later ones) where set.
            if (parent == null && "question".equals(Json.str(p, "kind"))) {
                JsonObject guide = req.config("answer_target_url");
                JsonObject thanks = req.config("answer_text");
                out.add("target_url", guide == null ? null : guide.get("value"));
                out.add("answer_text", thanks == null ? null : thanks.get("value"));
            }
            return out;
        });
        // The writer deletes a floor or reply, as do the managers of its post's group (with the reason they picked).
        g.registerLogin("yuerbao.forum.post.comment.delete", req -> {
            JsonObject c = req.table("post_comments").get(req.needId("comment_id"));
            JsonObject p = c == null ? null : req.table("posts").get(Json.lng(c, "post_id"));
            if (c == null || Json.lng(c, "uid") != req.myId() && managerRole(req, req.myId(), Json.lng(p, "group_id")) == 0) {
                throw new Fail(Fail.FORBIDDEN, "没有权限");
            }
            reason(req, c, "delete");
            c.addProperty("deleted", true);
            return new JsonObject();
        });
        g.register("yuerbao.forum.post.comment.list", req -> {
            JsonObject p = post(req);
            long pid = Json.lng(p, "id");
            boolean ownerOnly = req.lng("owner_only") == 1;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : req.table("post_comments").where(c -> Json.lng(c, "post_id") == pid && Json.lng(c, "root_id") == 0
                    && !Json.bool(c, "deleted") && (!ownerOnly || Json.lng(c, "uid") == Json.lng(p, "uid")))) {
                rows.add(commentJson(req, c, p));
            }
            JsonObject out = req.page(rows, "comments");
            boolean question = "question".equals(Json.str(p, "kind"));
            out.addProperty("is_post_owner", Json.lng(p, "uid") == req.uid() ? 1 : 0);
            out.addProperty("is_question_post", question ? 1 : 0);
            out.addProperty("can_adopt", question && Json.lng(p, "uid") == req.uid() ? 1 : 0);
            // A question's tag (its tag_id of the question_tags), which the asker's page shows under a question without answers.
            JsonObject tag = question ? req.table("question_tags").get(Json.lng(p, "tag_id")) : null;
            out.add("tags", tag == null ? new JsonArray() : Json.arr(Json.obj("tag_id", String.valueOf(Json.lng(tag, "id")), "tag_name", Json.str(tag, "tag_name"))));
            // What a long-press on a floor offers.
            out.add("post_comment_permissions", floorMenu(req, Json.lng(p, "group_id")));
            return out;
        });
        g.register("yuerbao.forum.post.comment.children.list", req -> {
            long cid = req.needId("comment_id");
            JsonObject c = req.table("post_comments").get(cid);
            if (c == null || Json.bool(c, "deleted")) {
                throw new Fail(Fail.NOT_FOUND, "评论不存在");
            }
            JsonObject p = req.table("posts").get(Json.lng(c, "post_id"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject x : req.table("post_comments").where(x -> Json.lng(x, "root_id") == cid && !Json.bool(x, "deleted"))) {
                rows.add(commentJson(req, x, p));
            }
            JsonObject out = req.page(rows, "child_comments");
            out.add("comment", commentJson(req, c, p));
            out.add("post", p == null ? null : postJson(req, p));
            out.addProperty("post_id", String.valueOf(Json.lng(c, "post_id")));
            out.addProperty("comment_id", cid);
            // What a long-press on a reply offers.
            out.add("post_comment_permissions", floorMenu(req, Json.lng(p, "group_id")));
            return out;
        });
        Handler like = req -> {
            JsonObject c = req.table("post_comments").get(req.needId("comment_id"));
            if (c == null) {
                throw new Fail(Fail.NOT_FOUND, "评论不存在");
            }
            Forum.setLike(req, "post_comment", Json.lng(c, "id"), req.method.endsWith(".add"), Json.lng(c, "uid"));
            return Json.obj("comment_id", Json.lng(c, "id"), "like_count", Forum.likes(req, "post_comment", Json.lng(c, "id")));
        };
        for (String m : new String[]{"yuerbao.forum.comment.like.add", "yuerbao.forum.comment.like.delete",
                "minebex.forum.comment.like.add", "minebex.forum.comment.like.delete"}) {
            g.registerLogin(m, like);
        }
        // The asker marks one answer of a question as adopted.
        g.registerLogin("yuerbao.forum.comment.adopt.add", req -> {
            JsonObject c = req.table("post_comments").get(req.needId("comment_id"));
            JsonObject p = c == null ? null : req.table("posts").get(Json.lng(c, "post_id"));
            if (p == null || Json.lng(p, "uid") != req.myId()) {
                throw new Fail(Fail.FORBIDDEN, "只有提问者可以采纳");
            }
            for (JsonObject other : req.table("post_comments").where(x -> Json.lng(x, "post_id") == Json.lng(p, "id"))) {
                other.remove("adopted");
            }
            c.addProperty("adopted", true);
            MessageMethods.notice(req, Json.lng(c, "uid"), "adopt", "你的回答被采纳了", "post", Json.lng(p, "id"));
            return Json.obj("comment_id", Json.lng(c, "id"));
        });
    }

    private static JsonObject group(Req req) {
        JsonObject gr = req.table("groups").get(req.needId("group_id"));
        if (gr == null) {
            throw new Fail(Fail.NOT_FOUND, "圈子不存在");
        }
        return gr;
    }

    private static void registerGroups(Gateway g) {
        g.register("yuerbao.forum.group.list", req -> {
            JsonArray categories = new JsonArray();
            Map<Long, JsonArray> byCategory = new LinkedHashMap<>();
            for (JsonObject gr : req.table("groups").all()) {
                long category = Json.lng(gr, "category_id");
                if (!byCategory.containsKey(category)) {
                    byCategory.put(category, new JsonArray());
                    categories.add(Json.obj("category_id", String.valueOf(category), "name", Json.str(gr, "category_name"),
                            "groups", byCategory.get(category)));
                }
                byCategory.get(category).add(groupJson(req, gr));
            }
            return Json.obj("categories", categories);
        });
        g.register("yuerbao.forum.group.detail.get", req -> {
            JsonObject row = group(req);
            JsonObject gr = groupJson(req, row);
            gr.addProperty("rule", Json.str(row, "rule"));
            // The managers the row names: "owner" a user id, "vice_owners" a list of user ids.
            if (Json.lng(row, "owner") != 0) {
                gr.add("owner", UserMethods.userJson(req, UserMethods.userById(req, Json.lng(row, "owner"))));
            }
            if (row.has("vice_owners")) {
                JsonArray vice = new JsonArray();
                for (JsonElement uid : row.getAsJsonArray("vice_owners")) {
                    vice.add(UserMethods.userJson(req, UserMethods.userById(req, uid.getAsLong())));
                }
                gr.add("vice_owners", vice);
            }
            return Json.obj("group", gr);
        });
        // The group's hot moms: its members ranked by their posts and comments there, with the operator's ranking page
        // (config "group_ranking_url", opened with the group's id) where set.
        g.register("yuerbao.forum.group.get", req -> {
            long gid = Json.lng(group(req), "id");
            List<JsonObject> rows = req.table("posts").where(p -> Json.lng(p, "group_id") == gid && !Json.bool(p, "deleted"));
            rows.addAll(req.table("post_comments").where(c -> !Json.bool(c, "deleted")
                    && Json.lng(req.table("posts").get(Json.lng(c, "post_id")), "group_id") == gid));
            JsonArray moms = ranked(req, rows, uid -> req.table("group_members").first(m -> Json.lng(m, "group_id") == gid
                    && Json.lng(m, "uid") == uid) != null);
            JsonObject ranking = req.config("group_ranking_url");
            String page = ranking == null ? null : Json.str(ranking, "value");
            String url = page == null ? null : page + (page.contains("?") ? "&" : "?") + "group_id=" + gid;
            return Json.obj("group", groupJson(req, group(req)),
                    "group_tabs", Json.arr(Json.obj("type", 1, "value", "1", "name", "最新"), Json.obj("type", 1, "value", "2", "name", "精华")),
                    "zelous_mom", moms.size() == 0 ? null : Json.obj("zelous_mom_lists", moms, "zelous_mom_url", url), "ranking_list_url", url);
        });
        Handler joinQuit = req -> {
            JsonObject gr = group(req);
            long gid = Json.lng(gr, "id");
            long uid = req.myId();
            req.table("group_members").deleteWhere(m -> Json.lng(m, "group_id") == gid && Json.lng(m, "uid") == uid);
            if (req.method.endsWith(".join")) {
                join(req, gid);
            }
            return Json.obj("data", String.valueOf(gid));
        };
        g.registerLogin("yuerbao.forum.group.join", joinQuit);
        g.registerLogin("yuerbao.forum.group.quit", joinQuit);
        g.register("yuerbao.forum.group.member.list", req -> {
            long gid = Json.lng(group(req), "id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : req.table("group_members").where(m -> Json.lng(m, "group_id") == gid)) {
                JsonObject u = UserMethods.userById(req, Json.lng(m, "uid"));
                rows.add(Json.obj("uid", String.valueOf(Json.lng(m, "uid")), "nick", Json.str(u, "nick"),
                        "avatar", UploadRoutes.abs(req, Json.str(u, "avatar"))));
            }
            JsonObject out = req.page(rows, "members");
            out.addProperty("group_id", String.valueOf(gid));
            return out;
        });
        Handler recommend = req -> {
            long uid = req.uid();
            JsonArray mine = new JsonArray();
            JsonArray others = new JsonArray();
            for (JsonObject gr : req.table("groups").all()) {
                long gid = Json.lng(gr, "id");
                boolean joined = req.table("group_members").first(m -> Json.lng(m, "group_id") == gid && Json.lng(m, "uid") == uid) != null;
                (joined ? mine : others).add(groupJson(req, gr));
            }
            return Json.obj("my_groups", mine, "recommend_groups", others, "other_groups", others, "visited_groups", new JsonArray());
        };
        g.register("yuerbao.forum.group.recommend.get", recommend);
        g.register("yuerbao.forum.post.group.list", recommend);
    }

    /** Makes the signed-in user a member of the group (a member stays as is), as on 加入 or on a post into it. */
    private static void join(Req req, long gid) {
        long uid = req.myId();
        if (req.table("group_members").first(m -> Json.lng(m, "group_id") == gid && Json.lng(m, "uid") == uid) == null) {
            req.table("group_members").insert(Json.obj("group_id", gid, "uid", uid, "gmt_create", req.now()));
        }
    }

    private static JsonObject profileUser(Req req, JsonObject u) {
        long uid = Json.lng(u, "id");
        int follows = req.table("follows").where(f -> Json.lng(f, "uid") == uid).size();
        int fans = req.table("follows").where(f -> Json.lng(f, "followed") == uid).size();
        JsonObject out = Json.obj("uid", uid, "nick", Json.str(u, "nick"), "avatar", UploadRoutes.abs(req, Json.str(u, "avatar")),
                "introduce", Json.str(u, "introduce"), "is_talent", Json.bool(u, "is_talent"), "follow_type", Forum.followType(req, req.uid(), uid),
                "follow_count_int", follows, "follow_count_str", String.valueOf(follows),
                "fans_count_int", fans, "fans_count_str", String.valueOf(fans));
        List<JsonObject> babies = Babies.babiesOf(req, uid);
        if (!babies.isEmpty()) {
            out.addProperty("baby_name", Json.str(babies.get(0), "baby_name"));
            out.addProperty("baby_day", Babies.ageText(babies.get(0), req.now()));
        }
        return out;
    }

    private static JsonObject userArg(Req req) {
        long uid = req.lng("user_id", req.uid());
        JsonObject u = UserMethods.userById(req, uid);
        if (u == null) {
            throw uid == 0 ? new Fail(Fail.LOGIN_REQUIRED, "请先登录") : new Fail(Fail.NOT_FOUND, "用户不存在");
        }
        return u;
    }

    private static List<JsonObject> wikiCommentsOf(Req req, long uid) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : req.table("wiki_comments").newest(c -> Json.lng(c, "uid") == uid)) {
            // The lists' rows (ForumMyExperienceData, ForumPostExpData) open the experience by wiki_comment_id and
            // count its replies as comment_count.
            JsonObject row = ToolMethods.wikiCommentJson(req, c);
            row.add("wiki_comment_id", row.get("comment_id"));
            row.add("comment_count", row.get("child_count"));
            rows.add(row);
        }
        return rows;
    }

    private static void registerPeople(Gateway g) {
        g.registerLogin("yuerbao.forum.user.follow", req -> {
            long uid = req.myId();
            long type = req.lng("follow_type", 0);
            JsonArray uids = Forum.list(req.need("followed_uids"));
            for (JsonElement e : uids) {
                long other = e.getAsLong();
                if (other == uid || UserMethods.userById(req, other) == null) {
                    continue;
                }
                req.table("follows").deleteWhere(f -> Json.lng(f, "uid") == uid && Json.lng(f, "followed") == other);
                if (type == 0) {
                    req.table("follows").insert(Json.obj("uid", uid, "followed", other, "gmt_create", req.now()));
                    MessageMethods.notice(req, other, "follow", "关注了你", "user", uid);
                }
            }
            long first = uids.size() > 0 ? uids.get(0).getAsLong() : 0;
            return Json.obj("follow_type", Forum.followType(req, uid, first));
        });
        g.register("yuerbao.forum.follow.list", req -> {
            long uid = Json.lng(userArg(req), "id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : req.table("follows").newest(f -> Json.lng(f, "uid") == uid)) {
                rows.add(Forum.followRow(req, UserMethods.userById(req, Json.lng(f, "followed"))));
            }
            JsonObject out = req.page(rows, "follow_users");
            out.addProperty("follow_count_int", rows.size());
            out.addProperty("follow_count_str", String.valueOf(rows.size()));
            return out;
        });
        g.register("yuerbao.forum.follow.fans.list", req -> {
            long uid = Json.lng(userArg(req), "id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : req.table("follows").newest(f -> Json.lng(f, "followed") == uid)) {
                rows.add(Forum.followRow(req, UserMethods.userById(req, Json.lng(f, "uid"))));
            }
            JsonObject out = req.page(rows, "fans");
            out.addProperty("fans_count", rows.size());
            out.addProperty("fans_count_str", String.valueOf(rows.size()));
            return out;
        });
        g.register("yuerbao.forum.talent.recommend.get", req -> Json.obj("talents", talents(req)));
        // A user's page: the header, the counts and the user's posts.
        g.register("yuerbao.user.home.post.list", req -> {
            JsonObject u = userArg(req);
            long uid = Json.lng(u, "id");
            List<JsonObject> rows = posts(req, p -> Json.lng(p, "uid") == uid && !"recipe".equals(Json.str(p, "kind")));
            JsonObject out = req.page(rows, "posts");
            out.add("user", profileUser(req, u));
            out.addProperty("post_count", rows.size());
            out.addProperty("wiki_comment_count", req.table("wiki_comments").where(c -> Json.lng(c, "uid") == uid).size());
            out.addProperty("recipe_count", req.table("posts").where(p -> Json.lng(p, "uid") == uid && "recipe".equals(Json.str(p, "kind"))).size());
            out.addProperty("video_count", req.table("videos").where(v -> Json.lng(v, "uid") == uid).size());
            JsonArray menu = new JsonArray();
            if (uid != req.uid()) {
                menu.add(Json.obj("menu_id", "can_report", "text", "举报"));
            }
            out.add("user_permissions", menu);
            return out;
        });
        g.register("yuerbao.user.home.recipe.list", req -> {
            long uid = Json.lng(userArg(req), "id");
            return req.page(recipes(req, p -> Json.lng(p, "uid") == uid), "recipe_posts");
        });
        g.register("yuerbao.user.home.wiki.comment.list", req -> req.page(wikiCommentsOf(req, Json.lng(userArg(req), "id")), "wiki_comments"));
        // My posts (MyPostsRequest): type 0 the ones I wrote (the 帖子 tab; my recipes are the 食谱 tab's, as on my home),
        // 1 the ones I commented on.
        g.registerLogin("yuerbao.user.post.list", req -> {
            long uid = req.myId();
            if (req.lng("type", 0) == 1) {
                return req.page(posts(req, p -> req.table("post_comments").first(c -> Json.lng(c, "post_id") == Json.lng(p, "id")
                        && Json.lng(c, "uid") == uid) != null), "posts");
            }
            return req.page(posts(req, p -> Json.lng(p, "uid") == uid && !"recipe".equals(Json.str(p, "kind"))), "posts");
        });
        // My recipes: without biz_type the ones I wrote, biz_type 1 the ones I commented on.
        g.registerLogin("yuerbao.user.recipe.list", req -> {
            long uid = req.myId();
            boolean commented = req.lng("biz_type") == 1;
            return req.page(recipes(req, p -> commented
                    ? req.table("post_comments").first(c -> Json.lng(c, "post_id") == Json.lng(p, "id") && Json.lng(c, "uid") == uid) != null
                    : Json.lng(p, "uid") == uid), "recipe_posts");
        });
        g.registerLogin("yuerbao.user.wiki.comment.list", req -> req.page(wikiCommentsOf(req, req.myId()), "wiki_comments"));
        // My recipes (RecipeListRequest): type 0 favourited, 1 written.
        g.registerLogin("yuerbao.tool.recipe.mine.list", req -> {
            long uid = req.myId();
            boolean written = req.lng("type", 0) == 1;
            return req.page(recipes(req, p -> written ? Json.lng(p, "uid") == uid : Favorites.has(req, 4, Json.lng(p, "id"))), "recipes");
        });
    }

    private static void registerHome(Gateway g) {
        g.register("yuerbao.forum.config.get", req -> {
            JsonArray tabs = new JsonArray();
            for (JsonObject t : req.table("forum_tabs").all()) {
                tabs.add(Json.obj("tab_id", Json.str(t, "tab_id"), "name", Json.str(t, "name")));
            }
            return Json.obj("tabs", tabs);
        });
        Handler home = req -> {
            String tab = req.str("tab", "1");
            long uid = req.uid();
            Predicate<JsonObject> test;
            if ("4".equals(tab)) {
                test = p -> Forum.follows(req, uid, Json.lng(p, "uid"));
            } else if ("2".equals(tab) || "recipe".equals(tab)) {
                test = p -> ("2".equals(tab) ? "question" : tab).equals(Json.str(p, "kind"));
            } else {
                test = p -> true;
            }
            Predicate<JsonObject> visible = p -> uid == 0 || req.table("hidden_posts").first(h -> Json.lng(h, "uid") == uid
                    && Json.lng(h, "post_id") == Json.lng(p, "id")) == null;
            List<JsonObject> rows = homeRows(req, posts(req, test.and(visible)), false);
            if (req.page() == 1) {
                mixIn(req, rows);
            }
            JsonObject out = req.page(rows, "posts");
            JsonArray tags = new JsonArray();
            for (JsonObject t : req.table("question_tags").all()) {
                tags.add(Json.obj("tag_id", String.valueOf(Json.lng(t, "id")), "tag_name", Json.str(t, "tag_name")));
            }
            out.add("tags", tags);
            // The questions tab's 热心妈妈: the users who answered questions, the one with most answers first.
            if ("2".equals(tab)) {
                JsonArray moms = ranked(req, req.table("post_comments").where(c -> Json.lng(c, "root_id") == 0 && !Json.bool(c, "deleted")
                        && "question".equals(Json.str(req.table("posts").get(Json.lng(c, "post_id")), "kind"))), answerer -> true);
                if (moms.size() > 0) {
                    out.add("rexinmamas", moms);
                    out.addProperty("join_desc", moms.size() + "位热心妈妈参与回答");
                }
            }
            return out;
        };
        g.register("yuerbao.forum.homepage.get", home);
        g.register("yuerbao.forum.hometab.get", home);
        // The recommend feed (tab.get: every post) and the feed of the people one follows (follow.get).
        Handler feed = req -> {
            long uid = req.uid();
            boolean followed = req.method.endsWith("follow.get");
            long before = req.lng("feed_id");
            List<JsonObject> rows = homeRows(req, posts(req, p -> (!followed || Forum.follows(req, uid, Json.lng(p, "uid")))
                    && (before <= 0 || Json.lng(p, "id") < before)), true);
            // A first page mixes in the people suggested to follow (HotTabPostAdapter type 11); the follow feed's first page
            // always holds that row, as ForumHomeChildMyConcernFragment takes a feed of one row for that row alone.
            JsonArray talents = before > 0 ? new JsonArray() : talents(req);
            if (talents.size() > 0 || followed && before <= 0) {
                rows.add(Math.min(2, rows.size()), Json.obj("content_type", 11, "talents", talents));
            }
            if (!followed && before <= 0) {
                mixIn(req, rows);
            }
            JsonObject out = req.page(rows, "posts");
            out.add("feeds", out.get("posts"));
            return out;
        };
        g.register("yuerbao.forum.follow.get", feed);
        g.register("yuerbao.forum.tab.get", feed);
        // The forum home's baby header: the user's babies, life_cycle the age line ("5个月12天"; for a pregnancy the
        // stage, "孕20周", and yuchanqi_day the days until the due date); groups its growth cards (GrowthCards), sg and tz its
        // latest height and weight.
        g.register("yuerbao.user.yuer.baby.list", req -> {
            JsonArray babies = new JsonArray();
            if (req.user != null) {
                long current = req.lng("bid", Babies.current(req));
                for (JsonObject b : Babies.babiesOf(req, req.uid())) {
                    long due = Json.lng(b, "due_date");
                    babies.add(Json.obj("bid", Json.lng(b, "id"), "baby_name", Json.str(b, "baby_name"),
                            "baby_gender", Json.lng(b, "baby_gender"), "avatar", UploadRoutes.abs(req, Json.str(b, "avatar")),
                            "life_cycle", Babies.ageText(b, req.now()), "chosen", Json.lng(b, "id") == current,
                            "yuchanqi_day", Babies.born(b) || due <= 0 ? "" : String.valueOf(Math.max(0, (due - req.now() + 86399) / 86400)),
                            "groups", GrowthCards.groups(req, b), "sg", GrowthCards.latest(req, b, "height"),
                            "tz", GrowthCards.latest(req, b, "weight")));
                }
            }
            return Json.obj("babys", babies);
        });
        // Answers to the "does your baby do this yet" questions, kept per user.
        g.registerLogin("yuerbao.tool.czbh.problem.option", req -> {
            req.table("growth_answers").insert(Json.obj("uid", req.myId(), "grow_id", req.lng("grow_id"),
                    "option_type", req.lng("option_type"), "fgc_type", req.str("fgc_type")));
            return Json.obj("user_chose", req.lng("option_type"), "message_html", GrowthCards.answerHtml(req, req.lng("grow_id")));
        });
        g.register("yuerbao.forum.video.post.list", req -> req.page(posts(req, p -> p.has("video")), "posts"));
        registerActivities(g);
        registerDailyRead(g);
        // The campaign notices of the group and post pages (ForumPromotionPopupManager): the running campaigns.
        g.register("yuerbao.forum.activity.list", req -> {
            JsonArray notices = new JsonArray();
            for (JsonObject a : req.table("activities").where(a -> Json.lng(a, "activity_status") == 1)) {
                notices.add(Json.obj("activity_id", String.valueOf(Json.lng(a, "id")), "name", Json.str(a, "title"),
                        "message", Json.str(a, "excerpt"), "start_time", Json.lng(a, "start_time"), "end_time", Json.lng(a, "end_time"),
                        "target_url", activityJson(req, a).get("target_url")));
            }
            return Json.obj("activitys", notices);
        });
        // The campaign badge's draw: the campaign's prize picture.
        g.register("yuerbao.time.lottery.get", req -> Json.obj("res_url", UploadRoutes.abs(req, Json.str(activity(req), "prize_img"))));
    }

    /*
     * Campaigns ("activities"), which the operator sets up: a row of the "activities" table holds title, excerpt, img,
     * display_type (what the app does with it: 1 opens the campaign, whose 参与活动 asks for a share before the editor
     * opens; 2 does not open it from 我参与的 or 最新活动, where a tap only shows 活动页面已经过期, but a home list's
     * campaign row (mixIn: 推荐 or a plain tab) opens its target_url, the campaign page, whatever the type; 3 opens
     * it, answered with posts), activity_status (0 not started, 1 running, 2 ended), post_id (the campaign's post,
     * whose first-floor comments are the answers of types 1 and 2), h5,
     * share_url, share_summary, share_img, start_time and end_time (seconds, the span of its notice), and for a badge on
     * its posts while it runs badge_img, badge_delay (seconds) and prize_img (what a tap on the badge draws). Answers of
     * type 3 are posts sent with the campaign's activity_id.
     */
    private static final String[] ACTIVITY_STATUS = {"未开始", "进行中", "已结束"};

    private static JsonObject activity(Req req) {
        JsonObject a = req.table("activities").get(req.needId("activity_id"));
        if (a == null) {
            throw new Fail(Fail.NOT_FOUND, "活动不存在");
        }
        return a;
    }

    /** The answers to a campaign, newest first: the posts of a type-3 campaign, else the first floors of its post. */
    private static List<JsonObject> answers(Req req, JsonObject a) {
        long aid = Json.lng(a, "id");
        long pid = Json.lng(a, "post_id");
        return Json.lng(a, "display_type") == 3
                ? req.table("posts").newest(p -> Json.lng(p, "activity_id") == aid && !Json.bool(p, "deleted"))
                : req.table("post_comments").newest(c -> Json.lng(c, "post_id") == pid && Json.lng(c, "root_id") == 0
                && !Json.bool(c, "deleted"));
    }

    private static JsonObject activityJson(Req req, JsonObject a) {
        JsonArray users = new JsonArray();
        List<Long> uids = new ArrayList<>();
        for (JsonObject x : answers(req, a)) {
            if (!uids.contains(Json.lng(x, "uid"))) {
                uids.add(Json.lng(x, "uid"));
                JsonObject u = UserMethods.userById(req, Json.lng(x, "uid"));
                users.add(Json.obj("uid", Json.lng(x, "uid"), "nick", Json.str(u, "nick"), "avatar", UploadRoutes.abs(req, Json.str(u, "avatar"))));
            }
        }
        int status = (int) Json.lng(a, "activity_status");
        return Json.obj("activity_id", Json.lng(a, "id"), "post_id", Json.lng(a, "post_id"), "title", Json.str(a, "title"),
                "excerpt", Json.str(a, "excerpt"), "img", UploadRoutes.abs(req, Json.str(a, "img")), "deadline", Json.str(a, "deadline"),
                "partake_cnt", uids.size() + "人参与", "activity_status", status, "status_name", ACTIVITY_STATUS[status],
                "join_users", users, "display_type", Json.lng(a, "display_type"), "h5", Json.str(a, "h5"),
                "need_share", Json.lng(a, "display_type") == 1 ? 1 : 0, "share_url", Json.str(a, "share_url"),
                "share_summary", Json.str(a, "share_summary"), "share_img", Json.str(a, "share_img"),
                "target_url", "yuerbao://bb/forum/picture_text_activity?activity_id=" + Json.lng(a, "id") + "&post_id=" + Json.lng(a, "post_id"));
    }

    /** An answer as the campaign's grid reads it (ForumPromotionItem): a comment, or a post of a type-3 campaign. */
    private static JsonObject answerJson(Req req, JsonObject x, boolean post) {
        long id = Json.lng(x, "id");
        String kind = post ? "post" : "post_comment";
        JsonObject u = UserMethods.userById(req, Json.lng(x, "uid"));
        JsonArray imgs = new JsonArray();
        for (JsonElement e : x.has("imgs") ? x.getAsJsonArray("imgs") : new JsonArray()) {
            imgs.add(UploadRoutes.abs(req, e.isJsonPrimitive() ? e.getAsString() : Json.str(e.getAsJsonObject(), "url")));
        }
        int likes = Forum.likes(req, kind, id);
        int children = post ? 0 : req.table("post_comments").where(c -> Json.lng(c, "root_id") == id && !Json.bool(c, "deleted")).size();
        long groupId = Json.lng(post ? x : req.table("posts").get(Json.lng(x, "post_id")), "group_id");
        return Json.obj("comment_id", post ? null : String.valueOf(id), "post_id", String.valueOf(post ? id : Json.lng(x, "post_id")),
                "subject", Json.str(x, "subject"), "content", Json.str(x, post ? "text" : "content"),
                "img", imgs.size() > 0 ? imgs.get(0).getAsString() : null, "imgs", imgs,
                "liked", Forum.liked(req, kind, id) ? 1 : 0, "like_count", String.valueOf(likes), "like_count_int", likes,
                "child_count", String.valueOf(children), "child_count_int", children,
                "created_at", ToolMethods.date(Json.lng(x, "gmt_create")),
                "user", Json.obj("uid", String.valueOf(Json.lng(x, "uid")), "nick", Json.str(u, "nick"),
                        "avatar", UploadRoutes.abs(req, Json.str(u, "avatar")), "is_muted", muted(req, Json.lng(x, "uid"), groupId) ? 1 : 0));
    }

    private static void registerActivities(Gateway g) {
        g.register("yuerbao.forum.activity.homepage.get", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : req.table("activities").newest(a -> true)) {
                rows.add(activityJson(req, a));
            }
            return req.page(rows, "post_activity_list");
        });
        // The campaigns the user answered, each with the user's newest answer.
        g.registerLogin("yuerbao.forum.activity.mine.get", req -> {
            long uid = req.myId();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : req.table("activities").newest(a -> true)) {
                boolean post = Json.lng(a, "display_type") == 3;
                for (JsonObject x : answers(req, a)) {
                    if (Json.lng(x, "uid") == uid) {
                        rows.add(Json.obj("post_activity", activityJson(req, a), "my_comment", answerJson(req, x, post)));
                        break;
                    }
                }
            }
            JsonObject out = req.page(rows, "post_activity_list");
            JsonObject u = req.me();
            out.add("user", Json.obj("uid", String.valueOf(uid), "nick", Json.str(u, "nick"), "avatar", UploadRoutes.abs(req, Json.str(u, "avatar"))));
            return out;
        });
        g.register("yuerbao.forum.activity.get", req -> Json.obj("activity", activityJson(req, activity(req))));
        // The answers, sort_by 1 newest, 2 most liked.
        g.register("yuerbao.forum.activity.response.list", req -> {
            JsonObject a = activity(req);
            boolean post = Json.lng(a, "display_type") == 3;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject x : answers(req, a)) {
                rows.add(answerJson(req, x, post));
            }
            if (req.lng("sort_by") == 2) {
                rows.sort((l, r) -> Long.compare(Json.lng(r, "like_count_int"), Json.lng(l, "like_count_int")));
            }
            JsonObject out = req.page(rows, post ? "posts" : "comments");
            out.add("activity", Json.obj("title", Json.str(a, "title"), "display_type", Json.lng(a, "display_type"),
                    "post_id", String.valueOf(Json.lng(a, "post_id"))));
            return out;
        });
        // The replies under one answer, oldest first, with what the user may do with them.
        g.register("yuerbao.forum.activity.post.comment.list", req -> {
            long cid = req.needId("comment_id");
            JsonObject c = req.table("post_comments").get(cid);
            if (c == null || Json.bool(c, "deleted")) {
                throw new Fail(Fail.NOT_FOUND, "评论不存在");
            }
            long groupId = Json.lng(req.table("posts").get(Json.lng(c, "post_id")), "group_id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject x : req.table("post_comments").where(x -> Json.lng(x, "root_id") == cid && !Json.bool(x, "deleted"))) {
                JsonObject u = UserMethods.userById(req, Json.lng(x, "uid"));
                JsonObject parent = req.table("post_comments").get(Json.lng(x, "parent_id"));
                rows.add(Json.obj("comment_id", String.valueOf(Json.lng(x, "id")), "content", Json.str(x, "content"),
                        "post_id", Json.lng(x, "post_id"), "gmt_create", ToolMethods.date(Json.lng(x, "gmt_create")),
                        "parent_comment_id", Json.lng(x, "parent_id"),
                        "parent_nick", parent == null ? null : Json.str(UserMethods.userById(req, Json.lng(parent, "uid")), "nick"),
                        "user", Json.obj("uid", String.valueOf(Json.lng(x, "uid")), "nick", Json.str(u, "nick"),
                                "avatar", UploadRoutes.abs(req, Json.str(u, "avatar")), "is_muted", muted(req, Json.lng(x, "uid"), groupId) ? 1 : 0)));
            }
            JsonObject out = req.page(rows, "comments");
            out.addProperty("comment_id", cid);
            out.add("post_comment_permissions", floorMenu(req, groupId));
            return out;
        });
    }

    /*
     * Daily reading (the only caller is YuerDailyReadActivity; it replaces the entry of ToolMethods): one day's group a
     * page, from "date" (seconds, default today) back, for the last week; a day's reads are the knowledge articles, each
     * under the category the operator set on its wikis row ("category": 成长, 饮食, 生活, 疾病 or 食谱, as the app colours them).
     */
    private static void registerDailyRead(Gateway g) {
        g.register("yuerbao.tool.daily.read.get", req -> {
            long today = req.now() - req.now() % 86400;
            long day = req.lng("date", today);
            day -= day % 86400;
            JsonArray groups = new JsonArray();
            if (day > today - 7 * 86400) {
                JsonArray reads = new JsonArray();
                for (JsonObject w : req.table("wikis").all()) {
                    String type = Json.str(w, "category");
                    reads.add(Json.obj("read_id", String.valueOf(Json.lng(w, "id")), "title", Json.str(w, "subject"), "img", "",
                            "type", type, "read_cnt", Json.lng(w, "read_cnt"),
                            "type_target_url", "yuerbao://bb/forum/post_tag_result?tag_id=" + type + "&tag_name=" + type,
                            "comment_cnt", req.table("wiki_comments").where(c -> Json.lng(c, "wiki_id") == Json.lng(w, "id")).size(),
                            "target_url", "yuerbao://bb/forum/wiki_detail?wiki_id=" + Json.lng(w, "id")));
                }
                long bid = Babies.current(req);
                JsonObject baby = bid > 0 ? req.table("babies").get(bid) : null;
                groups.add(Json.obj("date", day, "baby_day", baby == null ? "" : Babies.ageText(baby, day), "reads", reads));
            }
            return Json.obj("daily_reads", groups, "page", req.page(), "page_size", req.pageSize());
        });
    }
}
