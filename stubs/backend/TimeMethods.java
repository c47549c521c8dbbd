/* Part of the stand-in for the app's backend (stubs/backend): the baby's timeline (yuerbao.time.*): moments with
   their photos and video, likes and comments, the album views built from the stored photos, first-time events and
   who may see a moment. A moment row: bid, uid, type (render type: 1 photos, 2 video, 4 height/weight, 5 text),
   content, display_region, show_location, lat, lon, gmt_record, event_id, event_name, visible_permission,
   imgs (Photo objects, each with an img_id), video_info, height, weight, use_sticker, st_face_infos. Moments are seen
   by the baby's members; visible_permission 2 keeps one to the parents (relation 2 mother or 3 father, as the app's
   BabyManager numbers them), 3 to its author. The emotion templates are seeded (the operator's content: the app only
   picks from them), with their preview pictures and sticker packs, and so are the puzzle templates. Print orders and
   the shop's cart entries are stored unpaid. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class TimeMethods {

    static final String[][] PERMISSIONS = {{"1", "所有亲友可见", "宝宝的所有亲友都能看到"},
            {"2", "仅爸爸妈妈可见", "只有宝宝的爸爸妈妈能看到"}, {"3", "仅自己可见", "只有自己能看到"}};

    private TimeMethods() {
    }

    static void seed(Store store) {
        // Event 1 is the app's custom entry (FirstEventAddFragment asks for its name). The app shows a name after 第一次;
        // each event's icon is a plain picture of its own colour.
        String[] events = {"自定义", "笑", "翻身", "坐", "爬", "叫妈妈", "叫爸爸", "走路", "长牙", "吃辅食", "剪头发"};
        for (int i = 0; i < events.length; i++) {
            store.putFile("seed/event_" + i + ".png", new Picture(144, 144, java.awt.Color.HSBtoRGB(i / 11f, 0.45f, 0.95f)).png(), "image/png");
            store.table("events").insert(Json.obj("event_name", events[i], "icon", "seed/event_" + i + ".png"));
        }
        Object[][] templates = {{"开心", 0xFFFFB300}, {"爱你", 0xFFFF5C8A}, {"惊喜", 0xFF4FC3F7}};
        for (int t = 0; t < templates.length; t++) {
            JsonArray imgs = new JsonArray();
            JsonArray packs = new JsonArray();
            for (int style = 0; style < 2; style++) {
                String name = "emotion_" + (t + 1) + "_" + (style + 1);
                List<Picture> frames = stickerFrames((int) templates[t][1], style);
                store.putFile("seed/" + name + ".zip", stickerPack(name, frames), "application/zip");
                packs.add("seed/" + name + ".zip");
                Picture preview = new Picture(240, 240, 0xFFFFF5E6).disc(120, 120, 62, 0xFFFFD9B3).draw(frames.get(0), 0, 0);
                store.putFile("seed/" + name + ".png", preview.png(), "image/png");
                imgs.add("seed/" + name + ".png");
            }
            store.table("emotion_templates").insert(Json.obj("title", templates[t][0],
                    "is_new", t == templates.length - 1 ? 1 : 0, "img_urls", imgs, "expressions", packs));
        }
        // Puzzle templates for 1 to 9 photos: the pieces on a grid, edges in ten-thousandths of the frame.
        for (int n = 1; n <= 9; n++) {
            int cols = (int) Math.ceil(Math.sqrt(n));
            int rows = (n + cols - 1) / cols;
            JsonArray pieces = new JsonArray();
            Picture thumb = new Picture(120, 120, 0xFFFFFFFF);
            for (int i = 0; i < n; i++) {
                int left = i % cols * 10000 / cols, top = i / cols * 10000 / rows;
                int right = (i % cols + 1) * 10000 / cols, bottom = (i / cols + 1) * 10000 / rows;
                pieces.add(Json.obj("left", left, "top", top, "right", right, "bottom", bottom));
                thumb.rect(left * 120 / 10000 + 2, top * 120 / 10000 + 2, (right - left) * 120 / 10000 - 4, (bottom - top) * 120 / 10000 - 4, 0xFFFFB3C1);
            }
            store.putFile("seed/puzzle_" + n + ".png", thumb.png(), "image/png");
            store.putFile("seed/puzzle_bg_" + n + ".png", new Picture(750, 750, 0xFFFFF5E6).png(), "image/png");
            store.table("puzzle_templates").insert(Json.obj("pic_count", n, "ratio", 1, "thumb_img", "seed/puzzle_" + n + ".png",
                    "background_img", "seed/puzzle_bg_" + n + ".png", "pieces", pieces));
        }
    }

    /** Six 240x240 frames around a clear middle where the face goes: dots going round (style 0) or a beating ring. */
    private static List<Picture> stickerFrames(int color, int style) {
        List<Picture> frames = new ArrayList<>();
        for (int f = 0; f < 6; f++) {
            Picture p = new Picture(240, 240, 0);
            if (style == 0) {
                for (int i = 0; i < 6; i++) {
                    double a = (i + f / 6.0) * Math.PI / 3;
                    p.disc(120 + 100 * Math.cos(a), 120 + 100 * Math.sin(a), 14, color);
                }
            } else {
                double r = 88 + 6 * Math.sin(f * Math.PI / 3);
                p.ring(120, 120, r, r + 10, color);
            }
            frames.add(p);
        }
        return frames;
    }

    /**
     * A sticker pack as StickerHelper reads it: NAME/NAME.json describing the part "face" (size, the two eye points
     * it scales and places by, its centre) and NAME/face/NN.png, the frames in name order.
     */
    private static byte[] stickerPack(String name, List<Picture> frames) {
        JsonObject eyeA = Json.obj("index", 0, "x", 84, "y", 110);
        JsonObject eyeB = Json.obj("index", 1, "x", 156, "y", 110);
        JsonArray noScaleY = new JsonArray();
        noScaleY.add(com.google.gson.JsonNull.INSTANCE);
        JsonObject face = Json.obj("width", 240, "height", 240,
                "scale", Json.obj("scaleX", Json.obj("pointA", Json.arr(eyeA), "pointB", Json.arr(eyeB)),
                        "scaleY", Json.obj("pointA", noScaleY)),
                "position", Json.obj("positionX", Json.arr(eyeA, eyeB)),
                "rotateCenter", Json.arr(Json.obj("index", 2, "x", 120, "y", 120)), "positionType", 1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name + "/" + name + ".json"));
            zip.write(Json.obj("parts", Json.obj("face", face)).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            for (int i = 0; i < frames.size(); i++) {
                zip.putNextEntry(new ZipEntry(name + "/face/" + String.format("%02d", i) + ".png"));
                zip.write(frames.get(i).png());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static JsonArray absAll(Req req, JsonArray keys) {
        JsonArray out = new JsonArray();
        for (JsonElement k : keys) {
            out.add(UploadRoutes.abs(req, k.getAsString()));
        }
        return out;
    }

    /** "出生", "满月", "百天", "N岁生日" when the day is one of them, from the baby's birthday; else null. */
    static String specialDay(JsonObject baby, long at) {
        long birthday = Json.lng(baby, "birthday");
        if (birthday <= 0 || at < birthday) {
            return null;
        }
        long day = (at - birthday) / 86400 + 1;
        String born = ToolMethods.date(birthday);
        String now = ToolMethods.date(at);
        if (day == 1) {
            return "出生";
        }
        if (day == 30) {
            return "满月";
        }
        if (day == 100) {
            return "百天";
        }
        if (born.substring(5).equals(now.substring(5))) {
            return (Integer.parseInt(now.substring(0, 4)) - Integer.parseInt(born.substring(0, 4))) + "岁生日";
        }
        return null;
    }

    static String month(long seconds) {
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date(seconds * 1000));
    }

    /** The month ("yyyy-MM", as month() names it) as the album details read one: "&gmt_start=…&gmt_end=…" in seconds. */
    static String monthRange(String month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM", Locale.CHINA).parse(month));
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(month, e);
        }
        long start = c.getTimeInMillis() / 1000;
        c.add(java.util.Calendar.MONTH, 1);
        return "&gmt_start=" + start + "&gmt_end=" + (c.getTimeInMillis() / 1000 - 1);
    }

    /** Whether the signed-in user may see the moment. */
    static boolean visible(Req req, JsonObject m) {
        long uid = req.uid();
        JsonObject member = uid == 0 ? null : Babies.member(req, uid, Json.lng(m, "bid"));
        if (member == null) {
            return false;
        }
        long permission = Json.lng(m, "visible_permission");
        if (permission == 3) {
            return Json.lng(m, "uid") == uid;
        }
        if (permission == 2) {
            long relation = Json.lng(member, "relation");
            return Json.lng(m, "uid") == uid || relation == Babies.MOTHER || relation == Babies.FATHER;
        }
        return true;
    }

    static JsonObject moment(Req req) {
        JsonObject m = req.table("moments").get(req.needId("moment_id"));
        if (m == null) {
            throw new Fail(Fail.NOT_FOUND, "记录不存在或已删除");
        }
        if (!visible(req, m)) {
            throw req.user == null ? new Fail(Fail.LOGIN_REQUIRED, "请先登录") : new Fail(Fail.FORBIDDEN, "没有权限查看");
        }
        return m;
    }

    private static JsonObject commentJson(Req req, JsonObject c) {
        JsonObject author = UserMethods.userById(req, Json.lng(c, "uid"));
        JsonObject parent = req.table("moment_comments").get(Json.lng(c, "parent_id"));
        JsonObject parentAuthor = parent == null ? null : UserMethods.userById(req, Json.lng(parent, "uid"));
        return Json.obj("comment_id", Json.lng(c, "id"), "parent_id", Json.lng(c, "parent_id"), "uid", Json.lng(c, "uid"),
                "content", Json.str(c, "content"), "ori_content", Json.str(c, "content"), "nick", Json.str(author, "nick"),
                "parent_uid", parent == null ? 0 : Json.lng(parent, "uid"),
                "parent_nick", parentAuthor == null ? null : Json.str(parentAuthor, "nick"),
                "can_delete", Json.lng(c, "uid") == req.uid());
    }

    /** A moment as the app's Moment reads it. */
    static JsonObject momentJson(Req req, JsonObject m) {
        long mid = Json.lng(m, "id");
        long bid = Json.lng(m, "bid");
        JsonObject baby = req.table("babies").get(bid);
        JsonObject poster = Babies.member(req, Json.lng(m, "uid"), bid);
        JsonArray comments = new JsonArray();
        for (JsonObject c : req.table("moment_comments").where(c -> Json.lng(c, "moment_id") == mid)) {
            comments.add(commentJson(req, c));
        }
        JsonArray likeUsers = new JsonArray();
        JsonArray likeAvatars = new JsonArray();
        for (JsonObject l : req.table("likes").where(l -> "moment".equals(Json.str(l, "kind")) && Json.lng(l, "target") == mid)) {
            JsonObject u = UserMethods.userById(req, Json.lng(l, "uid"));
            likeUsers.add(Json.str(u, "nick"));
            likeAvatars.add(UploadRoutes.abs(req, Json.str(u, "avatar")));
        }
        JsonArray imgs = new JsonArray();
        for (JsonElement e : m.has("imgs") ? m.getAsJsonArray("imgs") : new JsonArray()) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("img_url", UploadRoutes.abs(req, Json.str(p, "img_url")));
            imgs.add(p);
        }
        JsonObject video = null;
        if (m.has("video_info") && m.get("video_info").isJsonObject()) {
            video = m.getAsJsonObject("video_info").deepCopy();
            String url = UploadRoutes.abs(req, Json.str(video, "origin_rate_url"));
            video.addProperty("origin_rate_url", url);
            video.addProperty("high_rate_url", url);
            video.addProperty("medium_rate_url", url);
            video.addProperty("low_rate_url", url);
            video.addProperty("thumb_url", UploadRoutes.abs(req, Json.str(video, "thumb_url")));
            video.addProperty("image_url", UploadRoutes.abs(req, Json.str(video, "image_url")));
        }
        long permission = Math.max(1, Json.lng(m, "visible_permission"));
        String[] perm = PERMISSIONS[(int) Math.min(3, permission) - 1];
        String shareUrl = BackendServer.SHARE_SITE + "/share/moment/" + mid;
        String shareTitle = baby == null ? "" : Json.str(baby, "baby_name") + "的成长记录";
        JsonObject out = Json.obj("moment_id", String.valueOf(mid), "type", Json.lng(m, "type"), "uid", Json.lng(m, "uid"), "bid", bid,
                "baby_age", baby == null ? "" : Babies.ageText(baby, Json.lng(m, "gmt_record")),
                "who_send", poster == null ? "" : Babies.relationName(poster), "content", Json.str(m, "content"),
                "display_region", Json.str(m, "display_region"), "show_location", Json.lng(m, "show_location"),
                "lat", m.has("lat") ? m.get("lat").getAsDouble() : 0, "lon", m.has("lon") ? m.get("lon").getAsDouble() : 0,
                "gmt_record", Json.lng(m, "gmt_record"), "gmt_modified", Json.lng(m, "gmt_modified"),
                "is_like", Forum.liked(req, "moment", mid), "like_count", likeUsers.size(), "like_users", likeUsers,
                "like_avatars", likeAvatars, "comment_count", comments.size(), "comments", comments,
                "can_delete", Json.lng(m, "uid") == req.uid(), "img_count", imgs.size(), "imgs", imgs, "video_info", video,
                "event_id", Json.lng(m, "event_id"), "event_name", Json.str(m, "event_name"),
                "height", Json.str(m, "height"), "weight", Json.str(m, "weight"),
                "visible_permission", Json.obj("permission", permission, "name", perm[1]),
                // A growth record's card opens the baby's growth curve; other moments their detail.
                "target_url", Json.lng(m, "type") == 4 ? "yuerbao://yb/tool/growth_chart_height?bid=" + bid : "yuerbao://yb/tool/feed_detail?moment_id=" + mid,
                "share_target_url", shareUrl, "share_title", shareTitle, "share_content", Json.str(m, "content"),
                "share_title_detail", shareTitleDetail(baby, m), "special_day", baby == null ? null : specialDay(baby, Json.lng(m, "gmt_record")),
                "like_content", likeUsers.size() > 0 ? likeUsers.size() + "人觉得很赞" : null);
        if (video != null) {
            // The poster of a shared video: the baby, the cover, and the address as a QR code.
            out.add("share_info", Json.obj("title", shareTitle, "desc", Json.str(m, "content"),
                    "avatar", baby == null ? null : UploadRoutes.abs(req, Json.str(baby, "avatar")),
                    "imgs", Json.arr(Json.str(video, "thumb_url")), "qrcode_url", shareUrl));
        }
        return out;
    }

    private static String shareTitleDetail(JsonObject baby, JsonObject m) {
        if (baby == null) {
            return null;
        }
        String content = Json.str(m, "content");
        return Json.str(baby, "baby_name") + " " + Babies.ageText(baby, Json.lng(m, "gmt_record")) + "的成长记录"
                + (content == null ? "" : "：" + (content.length() > 30 ? content.substring(0, 30) + "…" : content));
    }

    static String feedKey(long type) {
        switch ((int) type) {
            case 1:
                return "feed_image";
            case 2:
                return "feed_video";
            case 4:
                return "feed_sgtz";
            default:
                return "feed_text";
        }
    }

    static JsonObject feedItem(Req req, JsonObject m) {
        long type = Json.lng(m, "type");
        long render = type == 1 || type == 2 || type == 4 ? type : 5;
        return Json.obj("moment_id", Json.lng(m, "id"), "render_type", render, "gmt_create", Json.lng(m, "gmt_create"),
                feedKey(render), momentJson(req, m));
    }

    /**
     * The baby's moments the user may see, newest record first, filtered by the request's cursor and month.
     * feed_type 2 asks for the first page (the cursor is ignored), 1 for the page after gmt_record.
     */
    private static List<JsonObject> feed(Req req, JsonObject baby) {
        long bid = Json.lng(baby, "id");
        long before = req.lng("feed_type", 0) == 2 ? 0 : req.lng("gmt_record", 0);
        String gmtMonth = req.str("gmt_month");
        List<JsonObject> rows = req.table("moments").where(m -> Json.lng(m, "bid") == bid && visible(req, m)
                && (before <= 0 || Json.lng(m, "gmt_record") < before)
                && (gmtMonth == null || gmtMonth.equals(month(Json.lng(m, "gmt_record"))) || gmtMonth.equals(String.valueOf(Json.lng(m, "gmt_record")))));
        rows.sort((a, b) -> Long.compare(Json.lng(b, "gmt_record"), Json.lng(a, "gmt_record")));
        return rows;
    }

    /**
     * The time home's cards of the baby's smart items not handled there, each from its first sub item as the home reads
     * a card of its type (an album 1, a puzzle 5, a sticker 6, an emotion 7); a tap opens the item in the smart album.
     */
    private static JsonArray smartCards(Req req, long bid) {
        JsonArray cards = new JsonArray();
        for (JsonObject r : req.table("smart_items").where(r -> Json.lng(r, "bid") == bid && !Json.bool(r, "home_handled"))) {
            int type = (int) Json.lng(r, "type");
            JsonArray subs = r.has("sub_items") ? r.getAsJsonArray("sub_items") : new JsonArray();
            JsonObject top = subs.size() > 0 ? subs.get(0).getAsJsonObject() : new JsonObject();
            JsonObject card = Json.obj("type", new int[]{0, 1, 5, 6, 7}[type], "smart_id", Json.lng(r, "id"),
                    "desc", Json.str(r, "title"), "target_desc", Json.str(r, "sub_title"),
                    "target_url", "yuerbao://yb/smartalbum/home?smart_id=" + Json.lng(r, "id"));
            if (type == 1 && top.has("imgs") && top.getAsJsonArray("imgs").size() > 0) {
                card.add("img", top.getAsJsonArray("imgs").get(0));
            } else if (type == 2) {
                Json.copy(top, card, "imgs", "template_info");
            } else if (type == 3) {
                Json.copy(top, card, "imgs", "source_url", "face_info");
            }
            cards.add(card);
        }
        return cards;
    }

    /**
     * The time home's 亲友 button: the baby's members, opening the baby's relatives page (the app's fans-club page, as
     * its other time home opened it: bid, manager); its bubble where the app asks for one (need_bubble) and the operator
     * stored it (config "invite_bubble": bubble_txt, bubble_img).
     */
    private static JsonObject inviteButton(Req req, JsonObject baby, JsonObject member) {
        long bid = Json.lng(baby, "id");
        JsonObject button = Json.obj("button_txt", "亲友",
                "button_num", String.valueOf(req.table("baby_members").where(x -> Json.lng(x, "bid") == bid).size()),
                "button_url", "http://m.parenting.example/fans-club/index.html?bid=" + bid + "&manager=" + (Json.bool(member, "is_manager") ? 1 : 0));
        JsonObject bubble = req.config("invite_bubble");
        if (bubble != null && req.lng("need_bubble") == 1) {
            Json.copy(bubble.getAsJsonObject("value"), button, "bubble_txt", "bubble_img");
        }
        return button;
    }

    /** The baby's growth stars: one for each star mission completed for it (the "missions" rows). */
    static int stars(Req req, long bid) {
        return req.table("missions").where(x -> Json.lng(x, "bid") == bid).size();
    }

    /** The moments a page answers; on the time home (folds) an earlier year's moments come as one fold per month. */
    private static JsonObject feedAnswer(Req req, boolean folds) {
        JsonObject baby = Babies.myBaby(req);
        List<JsonObject> rows = feed(req, baby);
        int limit = req.integer("limit", req.pageSize());
        String year = month(req.now()).substring(0, 4);
        Map<String, List<JsonObject>> entries = new LinkedHashMap<>();
        for (JsonObject m : rows) {
            String mon = month(Json.lng(m, "gmt_record"));
            entries.computeIfAbsent(folds && mon.compareTo(year) < 0 ? mon : "#" + Json.lng(m, "id"), k -> new ArrayList<>()).add(m);
        }
        JsonArray items = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : entries.entrySet()) {
            if (items.size() < limit) {
                items.add(e.getKey().startsWith("#") ? feedItem(req, e.getValue().get(0)) : monthFold(req, baby, e.getKey(), e.getValue()));
            }
        }
        return Json.obj("title", Json.str(baby, "baby_name"), "feed_items", items, "count", entries.size());
    }

    /**
     * An earlier year's month on the time home (feed_fold, render type 7): the baby's age then, the count of its moments
     * and their first three pictures; it opens the month (yb/time/month_detail, answered by yuerbao.time.home.month.get).
     * It is dated by the month's first moment, so the next page (before that record) starts at the month before.
     */
    private static JsonObject monthFold(Req req, JsonObject baby, String month, List<JsonObject> moments) {
        long first = Json.lng(moments.get(moments.size() - 1), "gmt_record");
        JsonArray imgs = new JsonArray();
        for (JsonObject p : photosOf(req, baby, first, Json.lng(moments.get(0), "gmt_record"))) {
            if (imgs.size() < 3) {
                imgs.add(Json.obj("img_id", Json.lng(p, "img_id"), "img_url", Json.str(p, "img_url"), "is_video", Json.bool(p, "is_video"),
                        "duration", Json.lng(p, "duration")));
            }
        }
        String title = month.substring(0, 4) + "年" + Integer.parseInt(month.substring(5)) + "月";
        return Json.obj("render_type", 7, "feed_fold", Json.obj("moment_id", "fold_" + month, "type", 7, "bid", Json.lng(baby, "id"),
                "gmt_record", first, "baby_age", Babies.ageText(baby, first), "target_content", moments.size() + "条记录",
                "folder_imgs", imgs, "target_url", "yuerbao://yb/time/month_detail?gmt_month=" + month + "&title=" + title));
    }

    /** Photos and video from the moment parameters (imgs: Photo objects or addresses). */
    private static void readMedia(Req req, JsonObject m) {
        if (req.str("imgs") != null) {
            JsonArray imgs = new JsonArray();
            for (JsonElement e : Forum.list(req.str("imgs"))) {
                JsonObject p = e.isJsonObject() ? e.getAsJsonObject() : Json.obj("img_url", e.getAsString());
                if (Json.str(p, "img_url") == null) {
                    continue;
                }
                // A photo sent again on an update keeps its id.
                JsonObject row = req.table("photos").get(Json.lng(p, "img_id"));
                if (row == null || Json.lng(row, "bid") != Json.lng(m, "bid")) {
                    row = req.table("photos").insert(Json.obj("img_url", Json.str(p, "img_url"), "bid", Json.lng(m, "bid"),
                            "uid", req.myId()));
                }
                p.addProperty("img_id", Json.lng(row, "id"));
                // The app sends no size: the uploaded image's, as the album answers it (prints refuse small photos).
                if (Json.lng(p, "width") == 0) {
                    int[] size = req.store.imageSize(Json.str(p, "img_url"));
                    p.addProperty("width", size[0]);
                    p.addProperty("height", size[1]);
                }
                if (!p.has("gmt_create") || Json.lng(p, "gmt_create") == 0) {
                    p.addProperty("gmt_create", req.now());
                }
                imgs.add(p);
            }
            m.add("imgs", imgs);
        }
        JsonElement video = Json.parse(req.str("video_info"));
        if (video != null && video.isJsonObject()) {
            m.add("video_info", video);
        }
    }

    private static void readFields(Req req, JsonObject m) {
        for (String k : new String[]{"content", "display_region", "event_name"}) {
            if (req.str(k) != null) {
                m.addProperty(k, req.str(k));
            }
        }
        for (String k : new String[]{"type", "show_location", "event_id", "visible_permission", "gmt_record", "use_sticker"}) {
            if (req.str(k) != null) {
                m.addProperty(k, req.lng(k));
            }
        }
        if (req.str("lat") != null) {
            m.addProperty("lat", req.dbl("lat"));
            m.addProperty("lon", req.dbl("lon"));
        }
        JsonElement faces = Json.parse(req.str("st_face_infos"));
        if (faces != null) {
            m.add("st_face_infos", faces);
        }
        if (Json.lng(m, "gmt_record") == 0) {
            m.addProperty("gmt_record", req.now());
        }
        m.addProperty("gmt_modified", req.now());
    }

    private static JsonObject actionResult(Req req, JsonObject m, String message) {
        JsonObject baby = req.table("babies").get(Json.lng(m, "bid"));
        return Json.obj("message", message, "moment_id", String.valueOf(Json.lng(m, "id")), "gmt_modified", Json.lng(m, "gmt_modified"),
                "baby_day", baby == null ? "" : Babies.ageText(baby, Json.lng(m, "gmt_record")),
                "special_day", baby == null ? null : specialDay(baby, Json.lng(m, "gmt_record")),
                "share_title", baby == null ? "" : Json.str(baby, "baby_name") + "的成长记录", "share_content", Json.str(m, "content"),
                "share_title_detail", shareTitleDetail(baby, m),
                "share_target_url", BackendServer.SHARE_SITE + "/share/moment/" + Json.lng(m, "id"));
    }

    /**
     * The newest publish reward the operator booked in "rewards" (title, img_url, button_content, button_img_url,
     * target_url; buttons: its button row, each icon, text, button_text, target_url) as feed_data and extra_area; none
     * where none is booked.
     */
    private static JsonObject reward(Req req) {
        List<JsonObject> rewards = req.table("rewards").newest(r -> true);
        if (rewards.isEmpty()) {
            return Json.obj("extra_area", new JsonArray());
        }
        JsonObject feed = rewards.get(0).deepCopy();
        JsonArray buttons = new JsonArray();
        for (JsonElement b : feed.has("buttons") ? feed.remove("buttons").getAsJsonArray() : new JsonArray()) {
            JsonObject button = b.getAsJsonObject().deepCopy();
            Json.put(button, "icon", UploadRoutes.abs(req, Json.str(button, "icon")));
            buttons.add(button);
        }
        Json.put(feed, "img_url", UploadRoutes.abs(req, Json.str(feed, "img_url")));
        Json.put(feed, "button_img_url", UploadRoutes.abs(req, Json.str(feed, "button_img_url")));
        return Json.obj("feed_data", feed, "extra_area", buttons);
    }

    /** Stores a new moment of its baby (bid), as moment.add and a short video synced to the baby's record do; tells the baby's members. */
    static void store(Req req, JsonObject m) {
        req.table("moments").insert(m);
        for (JsonObject member : req.table("baby_members").where(x -> Json.lng(x, "bid") == Json.lng(m, "bid"))) {
            MessageMethods.notice(req, Json.lng(member, "uid"), "moment", "发布了新的记录", "moment", Json.lng(m, "id"));
        }
    }

    static void register(Gateway g) {
        g.registerLogin("yuerbao.time.moment.add", req -> {
            JsonObject baby = Babies.myBaby(req);
            JsonObject m = Json.obj("bid", Json.lng(baby, "id"), "uid", req.myId(), "gmt_create", req.now());
            readFields(req, m);
            readMedia(req, m);
            if (Json.str(m, "content") == null && !m.has("imgs") && !m.has("video_info")) {
                throw new Fail(Fail.BAD_PARAM, "记录内容不能为空");
            }
            store(req, m);
            // to_video: the moment's video is also published as a short video of the user.
            if (req.lng("to_video") == 1 && m.has("video_info")) {
                JsonObject v = m.getAsJsonObject("video_info");
                req.table("videos").insert(Json.obj("uid", req.myId(), "bid", Json.lng(m, "bid"), "video_url", Json.str(v, "origin_rate_url"),
                        "cover_img", Json.str(v, "thumb_url") != null ? Json.str(v, "thumb_url") : Json.str(v, "image_url"),
                        "desc", Json.str(m, "content"), "width", Json.lng(v, "width"), "height", Json.lng(v, "height"),
                        "duration", Json.lng(v, "duration"), "size", Json.lng(v, "size"), "gmt_shot", Json.lng(m, "gmt_record"),
                        "time_video_id", Json.lng(m, "id"), "gmt_create", req.now()));
            }
            // The newest publish reward the operator booked (reward()); the publish guide's target where the operator set
            // one (config "welfare_target_url").
            JsonObject out = Json.copy(reward(req), actionResult(req, m, "发布成功"), "feed_data", "extra_area");
            JsonObject guide = req.config("welfare_target_url");
            if (guide != null) {
                out.add("welfare_target_url", guide.get("value"));
            }
            return out;
        });
        g.registerLogin("yuerbao.time.moment.update", req -> {
            // A moment deleted meanwhile (on another device, by a manager) answers operate_code 6002, not an error:
            // the app then drops its local copy.
            if (req.table("moments").get(req.needId("moment_id")) == null) {
                return Json.obj("success", false, "operate_code", 6002, "message", "这条记录已被删除");
            }
            JsonObject m = moment(req);
            if (Json.lng(m, "uid") != req.myId()) {
                throw new Fail(Fail.FORBIDDEN, "只能编辑自己的记录");
            }
            readFields(req, m);
            readMedia(req, m);
            return actionResult(req, m, "修改成功");
        });
        g.registerLogin("yuerbao.time.moment.delete", req -> {
            JsonObject m = moment(req);
            JsonObject member = Babies.member(req, req.myId(), Json.lng(m, "bid"));
            if (Json.lng(m, "uid") != req.myId() && !Json.bool(member, "is_manager")) {
                throw new Fail(Fail.FORBIDDEN, "没有权限");
            }
            long mid = Json.lng(m, "id");
            req.table("moments").delete(mid);
            req.table("moment_comments").deleteWhere(c -> Json.lng(c, "moment_id") == mid);
            req.table("growth").deleteWhere(r -> Json.lng(r, "moment_id") == mid);
            return new JsonObject();
        });
        g.registerLogin("yuerbao.time.moment.detail.get", req -> {
            JsonObject m = moment(req);
            int likes = Forum.likes(req, "moment", Json.lng(m, "id"));
            return Json.obj("feed_item", feedItem(req, m), "like_content", likes > 0 ? likes + "人觉得很赞" : "");
        });
        g.registerLogin("yuerbao.time.home.get", req -> feedAnswer(req, true));
        g.registerLogin("yuerbao.time.moment.list", req -> feedAnswer(req, false));
        g.registerLogin("yuerbao.time.home.month.get", req -> feedAnswer(req, false));
        g.registerLogin("yuerbao.time.home.extra.get", req -> {
            JsonObject baby = Babies.myBaby(req);
            long bid = Json.lng(baby, "id");
            boolean hasDad = req.table("baby_members").first(x -> Json.lng(x, "bid") == bid && Json.lng(x, "relation") == Babies.FATHER) != null;
            JsonObject member = Babies.member(req, req.myId(), bid);
            JsonArray permissions = new JsonArray();
            permissions.add("view");
            permissions.add("publish");
            permissions.add("can_publish");
            if (Json.bool(member, "is_manager")) {
                permissions.add("edit");
                permissions.add("manage");
            }
            String special = specialDay(baby, req.now());
            JsonObject out = Json.obj("feed_baby_info", Json.obj("yuchanqi_day", Babies.ageText(baby, req.now()),
                    "invite_code", Json.str(baby, "invite_code"), "has_ba", hasDad, "permission_ids", permissions,
                    "special_day", special, "invite_button", inviteButton(req, baby, member)),
                    "extra_info", Json.obj("is_special_day", special != null), "feed_recommends", smartCards(req, bid));
            // The top bar's growth stars (shown for a baby with grow_star_enabled): their count and the operator's page;
            // the bar's activity icon opens the operator's activity page.
            JsonObject starPage = req.config("star_target_url"), activityPage = req.config("activity_target_url");
            out.addProperty("star_cnt", stars(req, bid));
            if (starPage != null) {
                out.add("star_target_url", starPage.get("value"));
            }
            if (activityPage != null) {
                out.add("activity_target_url", activityPage.get("value"));
            }
            return out;
        });
        Handler like = req -> {
            JsonObject m = moment(req);
            Forum.setLike(req, "moment", Json.lng(m, "id"), req.method.endsWith(".add"), Json.lng(m, "uid"));
            return Json.obj("need_pop_change_member_info", false);
        };
        g.registerLogin("yuerbao.time.like.add", like);
        g.registerLogin("yuerbao.time.like.delete", like);
        g.registerLogin("yuerbao.time.comment.add", req -> {
            JsonObject m = moment(req);
            JsonObject c = req.table("moment_comments").insert(Json.obj("moment_id", Json.lng(m, "id"), "uid", req.myId(),
                    "parent_id", req.lng("parent_id"), "content", req.need("content"), "gmt_create", req.now()));
            JsonObject parent = req.table("moment_comments").get(req.lng("parent_id"));
            MessageMethods.notice(req, parent != null ? Json.lng(parent, "uid") : Json.lng(m, "uid"), "comment",
                    "评论了：" + req.str("content"), "moment", Json.lng(m, "id"));
            return Json.obj("comment_id", Json.lng(c, "id"));
        });
        g.registerLogin("yuerbao.time.comment.delete", req -> {
            JsonObject c = req.table("moment_comments").get(req.needId("comment_id"));
            if (c == null || Json.lng(c, "uid") != req.myId()) {
                throw new Fail(Fail.FORBIDDEN, "没有权限");
            }
            req.table("moment_comments").delete(Json.lng(c, "id"));
            return Json.obj("comment_id", Json.lng(c, "id"));
        });
        g.register("yuerbao.time.visible.permission.list", req -> {
            JsonArray list = new JsonArray();
            for (String[] p : PERMISSIONS) {
                list.add(Json.obj("permission", Integer.parseInt(p[0]), "permission_name", p[1], "permission_desc", p[2]));
            }
            return Json.obj("visible_permissions", list);
        });
        g.register("yuerbao.time.event.get", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : req.table("events").all()) {
                rows.add(Json.obj("event_id", Json.lng(e, "id"), "event_name", Json.str(e, "event_name"), "icon", UploadRoutes.abs(req, Json.str(e, "icon"))));
            }
            return req.page(rows, "events");
        });
        // The first-time events the baby's moments recorded (render_type 1: the moment), then the seeded events it has
        // not recorded (render_type 2), but the custom one (1), whose name the add page asks for.
        g.registerLogin("yuerbao.time.event.mine.list", req -> {
            JsonObject baby = Babies.myBaby(req);
            long bid = Json.lng(baby, "id");
            List<JsonObject> rows = new ArrayList<>();
            List<Long> recorded = new ArrayList<>();
            for (JsonObject m : req.table("moments").where(m -> Json.lng(m, "bid") == bid && Json.lng(m, "event_id") > 0 && visible(req, m))) {
                JsonArray imgs = m.has("imgs") ? m.getAsJsonArray("imgs") : new JsonArray();
                String img = imgs.size() > 0 ? Json.str(imgs.get(0).getAsJsonObject(), "img_url")
                        : m.has("video_info") ? Json.str(m.getAsJsonObject("video_info"), "thumb_url") : null;
                recorded.add(Json.lng(m, "event_id"));
                rows.add(Json.obj("render_type", 1, "moment", Json.obj("moment_id", Json.lng(m, "id"), "event_name", Json.str(m, "event_name"),
                        "show_time", ToolMethods.date(Json.lng(m, "gmt_record")), "type", Json.lng(m, "type"),
                        "img", img == null ? null : UploadRoutes.abs(req, img), "content", Json.str(m, "content"))));
            }
            for (JsonObject e : req.table("events").where(e -> Json.lng(e, "id") > 1 && !recorded.contains(Json.lng(e, "id")))) {
                rows.add(Json.obj("render_type", 2, "event", Json.obj("event_id", Json.lng(e, "id"), "event_name", Json.str(e, "event_name"),
                        "icon", UploadRoutes.abs(req, Json.str(e, "icon")))));
            }
            return req.page(rows, "event_items");
        });
        // A star mission the user completed (yuerbao.time.star.mission.complete) pops up once, with the stars it earned;
        // so does each pop-up stored when someone joined a baby (yuerbao.time.baby.follow): 1 to its other members about
        // the new one (button to the baby's invite page), 2 to the new one about the baby. A type 1 waits until its baby
        // is the member's current one (yuerbao.time.baby.switch), as the app shows it only then.
        g.register("yuerbao.time.popup.get", req -> {
            JsonArray popups = new JsonArray();
            long uid = req.uid();
            long current = Babies.current(req);
            for (JsonObject p : req.table("popups").where(x -> Json.lng(x, "uid") == uid
                    && (Json.lng(x, "type") != 1 || Json.lng(x, "bid") == current))) {
                req.table("popups").delete(Json.lng(p, "id"));
                JsonObject baby = req.table("babies").get(Json.lng(p, "bid"));
                if (Json.lng(p, "type") == 1) {
                    JsonObject user = UserMethods.userById(req, Json.lng(p, "follower"));
                    popups.add(Json.obj("type", 1, "bid", Json.lng(baby, "id"), "name", Json.str(user, "nick"),
                            "avatar", UploadRoutes.abs(req, Json.str(user, "avatar")), "content", "加入了宝宝的亲友团",
                            "button_content", "邀请更多亲友", "target_url", "yuerbao://yb/time/invite_father?invite_code=" + Json.str(baby, "invite_code")));
                } else {
                    popups.add(Json.obj("type", 2, "bid", Json.lng(baby, "id"), "name", Json.str(baby, "baby_name"),
                            "avatar", UploadRoutes.abs(req, Json.str(baby, "avatar"))));
                }
            }
            List<JsonObject> done = req.table("missions").where(x -> Json.lng(x, "uid") == uid);
            for (JsonObject mission : done) {
                if (!Json.bool(mission, "popped")) {
                    mission.addProperty("popped", true);
                    long bid = Json.lng(mission, "bid");
                    popups.add(Json.obj("type", 3, "bid", bid, "content", "完成任务，获得成长星", "button_content", "知道了",
                            "star_cnt", 1, "total_star_cnt", done.stream().filter(x -> Json.lng(x, "bid") == bid).count()));
                }
            }
            return Json.obj("popups", popups);
        });
        g.register("yuerbao.time.moment.extra.area.get", req -> reward(req));
        g.registerLogin("yuerbao.time.star.mission.complete", req -> {
            req.table("missions").insert(Json.obj("uid", req.myId(), "bid", req.lng("bid"), "mission_id", req.lng("mission_id")));
            return new JsonObject();
        });
        g.register("yuerbao.time.puzzle.template.list", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject t : req.table("puzzle_templates").where(t -> Json.lng(t, "pic_count") == req.lng("pic_count"))) {
                list.add(Json.obj("template_id", Json.lng(t, "id"), "ratio", 1, "thumb_img", UploadRoutes.abs(req, Json.str(t, "thumb_img")),
                        "background_img", UploadRoutes.abs(req, Json.str(t, "background_img")), "pieces", t.getAsJsonArray("pieces")));
            }
            return Json.obj("templates", list);
        });
        g.register("yuerbao.time.emotion.template.list", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject t : req.table("emotion_templates").all()) {
                list.add(Json.obj("template_id", Json.lng(t, "id"), "title", Json.str(t, "title"), "is_new", Json.lng(t, "is_new"),
                        "img_urls", absAll(req, t.getAsJsonArray("img_urls")), "expressions", absAll(req, t.getAsJsonArray("expressions"))));
            }
            return Json.obj("emotion_templates", list, "count", list.size(), "page", 1, "page_size", list.size());
        });
        registerAlbum(g);
    }

    private static List<JsonObject> photosOf(Req req, JsonObject baby, long start, long end) {
        long bid = Json.lng(baby, "id");
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> moments = req.table("moments").where(m -> Json.lng(m, "bid") == bid && visible(req, m)
                && (start <= 0 || Json.lng(m, "gmt_record") >= start) && (end <= 0 || Json.lng(m, "gmt_record") <= end));
        moments.sort((a, b) -> Long.compare(Json.lng(b, "gmt_record"), Json.lng(a, "gmt_record")));
        for (JsonObject m : moments) {
            for (JsonElement e : m.has("imgs") ? m.getAsJsonArray("imgs") : new JsonArray()) {
                JsonObject p = e.getAsJsonObject();
                out.add(Json.obj("moment", m, "img_id", Json.lng(p, "img_id"), "img_url", UploadRoutes.abs(req, Json.str(p, "img_url")),
                        "width", Json.lng(p, "width"), "height", Json.lng(p, "height"), "is_video", false));
            }
            if (m.has("video_info") && m.get("video_info").isJsonObject()) {
                JsonObject v = m.getAsJsonObject("video_info");
                out.add(Json.obj("moment", m, "img_url", UploadRoutes.abs(req, Json.str(v, "thumb_url")), "is_video", true,
                        "duration", Json.lng(v, "duration")));
            }
        }
        return out;
    }

    /**
     * The albums' print entry as the operator stored it (config "photo_shop": icon, title, content, target_url), with num
     * the users who have stored print orders; none where nothing is stored.
     */
    private static JsonObject photoShop(Req req) {
        JsonObject row = req.config("photo_shop");
        if (row == null) {
            return null;
        }
        JsonObject shop = row.getAsJsonObject("value").deepCopy();
        shop.addProperty("icon", UploadRoutes.abs(req, Json.str(shop, "icon")));
        shop.addProperty("num", req.table("print_orders").all().stream().map(o -> Json.lng(o, "uid")).distinct().count());
        return shop;
    }

    /** An album's count as its row reads it: its photos and its videos apart ("3张照片 1个视频"), each only where it has any. */
    private static String counted(List<JsonObject> photos) {
        long videos = photos.stream().filter(p -> Json.bool(p, "is_video")).count();
        long pictures = photos.size() - videos;
        return (pictures > 0 ? pictures + "张照片" : "") + (pictures > 0 && videos > 0 ? " " : "") + (videos > 0 ? videos + "个视频" : "");
    }

    private static void registerAlbum(Gateway g) {
        Handler home = req -> {
            JsonObject baby = Babies.myBaby(req);
            List<JsonObject> photos = photosOf(req, baby, 0, 0);
            Map<String, List<JsonObject>> byMonth = new LinkedHashMap<>();
            for (JsonObject p : photos) {
                byMonth.computeIfAbsent(month(Json.lng(p.getAsJsonObject("moment"), "gmt_record")), k -> new ArrayList<>()).add(p);
            }
            // Above the months, the album of all the baby's photos and videos (type 0) and that of its videos (type 2):
            // each with its newest as the cover, its name and its count; none without anything of its kind.
            long videos = photos.stream().filter(p -> Json.bool(p, "is_video")).count();
            JsonArray head = new JsonArray();
            for (Object[] album : new Object[][]{{"全部", 0, counted(photos)}, {"视频", 2, videos + "个视频"}}) {
                int type = (int) album[1];
                photos.stream().filter(p -> type == 0 || Json.bool(p, "is_video")).findFirst().ifPresent(p -> head.add(Json.obj(
                        "img_url", Json.str(p, "img_url"), "is_video", Json.bool(p, "is_video"), "duration", Json.lng(p, "duration"),
                        "title", album[0], "desc", album[2],
                        "target_url", "yuerbao://yb/time/album_details?bid=" + Json.lng(baby, "id") + "&type=" + type)));
            }
            List<JsonObject> body = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> e : byMonth.entrySet()) {
                JsonArray imgs = new JsonArray();
                for (JsonObject p : e.getValue()) {
                    imgs.add(Json.obj("img_url", Json.str(p, "img_url"), "is_video", Json.bool(p, "is_video"), "duration", Json.lng(p, "duration")));
                }
                long recorded = Json.lng(e.getValue().get(0).getAsJsonObject("moment"), "gmt_record");
                body.add(Json.obj("render_type", 2, "fmt_date", Json.obj("title", e.getKey()),
                        "feed", Json.obj("title", e.getKey(), "baby_age", Babies.ageText(baby, recorded), "desc", counted(e.getValue()),
                                "imgs", imgs),
                        "target_url", "yuerbao://yb/time/album_details?bid=" + Json.lng(baby, "id") + monthRange(e.getKey())));
            }
            JsonObject out = req.page(body, "body_items");
            out.add("head_items", head);
            Json.put(out, "photo_shop", photoShop(req));
            return out;
        };
        g.registerLogin("yuerbao.time.album.home.get", home);
        g.registerLogin("yuerbao.time.album.create", req -> {
            Babies.myBaby(req).addProperty("album_created", true);
            return home.handle(req);
        });
        g.registerLogin("yuerbao.time.album.detail.get", req -> {
            JsonObject baby = Babies.myBaby(req);
            List<JsonObject> photos = photosOf(req, baby, req.lng("gmt_start"), req.lng("gmt_end"));
            long type = req.lng("type");
            photos.removeIf(p -> type != 0 && Json.bool(p, "is_video") != (type == 2));
            List<JsonObject> items = new ArrayList<>();
            String lastMonth = null;
            for (JsonObject p : photos) {
                JsonObject m = p.getAsJsonObject("moment");
                String mon = month(Json.lng(m, "gmt_record"));
                if (!mon.equals(lastMonth)) {
                    lastMonth = mon;
                    items.add(Json.obj("render_type", 1, "fmt_date", Json.obj("title", mon)));
                }
                long mid = Json.lng(m, "id");
                if (Json.bool(p, "is_video")) {
                    JsonObject info = m.getAsJsonObject("video_info");
                    String origin = UploadRoutes.abs(req, Json.str(info, "origin_rate_url"));
                    items.add(Json.obj("render_type", 3, "video", Json.obj("duration", Json.lng(p, "duration"),
                            "origin_thumb", origin, "high_thumb", origin,
                            "medium_thumb", info.has("medium_rate_url") ? UploadRoutes.abs(req, Json.str(info, "medium_rate_url")) : origin,
                            "low_thumb", info.has("low_rate_url") ? UploadRoutes.abs(req, Json.str(info, "low_rate_url")) : origin, "moment_id", mid,
                            "img_url", Json.str(p, "img_url"),
                            "has_sync", req.table("videos").first(v -> Json.lng(v, "time_video_id") == mid) != null)));
                } else {
                    items.add(Json.obj("render_type", 2, "img", Json.obj("num", 1, "img_id", Json.lng(p, "img_id"),
                            "img_url", Json.str(p, "img_url"), "moment_id", mid, "width", Json.lng(p, "width"), "height", Json.lng(p, "height"),
                            "like_count", Forum.likes(req, "moment", mid),
                            "comment_count", req.table("moment_comments").where(c -> Json.lng(c, "moment_id") == mid).size())));
                }
            }
            return req.page(items, "feed_items");
        });
        // Months that have moments, for the time-book.
        g.registerLogin("yuerbao.time.moment.month.list", req -> {
            JsonObject baby = Babies.myBaby(req);
            Map<String, List<JsonObject>> byMonth = new LinkedHashMap<>();
            for (JsonObject p : photosOf(req, baby, 0, 0)) {
                byMonth.computeIfAbsent(month(Json.lng(p.getAsJsonObject("moment"), "gmt_record")), k -> new ArrayList<>()).add(p);
            }
            List<JsonObject> body = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> e : byMonth.entrySet()) {
                JsonArray imgs = new JsonArray();
                for (JsonObject p : e.getValue()) {
                    imgs.add(Json.obj("img_url", Json.str(p, "img_url"), "is_video", Json.bool(p, "is_video")));
                }
                long recorded = Json.lng(e.getValue().get(0).getAsJsonObject("moment"), "gmt_record");
                body.add(Json.obj("render_type", 2, "feed", Json.obj("title", e.getKey(), "gmt_month", e.getKey(),
                        "baby_age", Babies.ageText(baby, recorded), "desc", e.getValue().size() + "张", "imgs", imgs)));
            }
            return req.page(body, "body_items");
        });
        // Face checks need a face model the stand-in has not: it finds no face.
        Handler face = req -> Json.obj("status", 0, "info_id", req.lng("info_id"), "face_info", new JsonArray());
        g.register("yuerbao.time.smart.face.check", face);
        g.register("yuerbao.time.smart.local.face.check", face);
        // The smart album's cards made for a baby ("smart_items": bid, type, title, sub_title, width, height, sub_items as
        // PictureRecommend reads them), the one smart_id names first; the sticker packs it draws one from at random
        // ("smart_sources": source, a pack's key or address).
        g.register("yuerbao.time.smart.img.get", req -> {
            long bid = Babies.current(req);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : req.table("smart_items").where(r -> Json.lng(r, "bid") == bid)) {
                JsonObject item = r.deepCopy();
                item.addProperty("smart_id", Json.lng(r, "id"));
                rows.add(Json.lng(r, "id") == req.lng("smart_id") ? 0 : rows.size(), item);
            }
            return Json.put(req.page(rows, "items"), "photo_shop", photoShop(req));
        });
        g.register("yuerbao.time.smart.source.get", req -> {
            List<JsonObject> sources = req.table("smart_sources").all();
            if (sources.isEmpty()) {
                throw new Fail(Fail.NOT_FOUND, "暂无贴纸");
            }
            JsonObject source = sources.get(new java.util.Random().nextInt(sources.size()));
            return Json.obj("source", UploadRoutes.abs(req, Json.str(source, "source")));
        });
        // The home card's tap or close that marks the item handled (action 1) takes it off the home only; 不感兴趣
        // (the smart album's, or the close of a puzzle, sticker or emotion card) deletes it.
        g.register("yuerbao.time.smart.item.delete", req -> {
            JsonObject item = req.table("smart_items").get(req.lng("smart_id"));
            if (item != null && req.lng("action") == 1) {
                item.addProperty("home_handled", true);
            } else {
                req.table("smart_items").delete(req.lng("smart_id"));
            }
            return new JsonObject();
        });
        // A print order (prints, the desk calendar, a time-book) is stored as the app sends it, unpaid: the
        // payment stand-in answers unpaid. Prints go on to the shop's cart, where the entry is stored the same way.
        g.registerLogin("yuerbao.time.print.order.create", req -> {
            JsonObject order = new JsonObject();
            order.addProperty("uid", req.myId());
            for (String key : new String[]{"type", "type_id", "quantity", "product_code", "imgs", "moment_ids", "cover", "title", "author"}) {
                Json.put(order, key, req.str(key));
            }
            order.addProperty("paid", false);
            long id = Json.lng(req.table("print_orders").insert(order), "id");
            int num = req.integer("quantity", 1);
            return Json.obj("iid", id, "sku_id", req.integer("type", 0), "num", num, "biz_data", id,
                    "target_url", req.server.baseUrl() + "/shop/order/" + id);
        });
        g.registerLogin("minebex.cart.add", req -> {
            JsonObject entry = Json.obj("uid", req.myId(), "iid", req.needId("iid"), "sku_id", req.lng("sku_id"),
                    "pay_direct", req.lng("pay_direct"), "paid", false);
            return Json.obj("cart_id", String.valueOf(Json.lng(req.table("carts").insert(entry), "id")));
        });
    }
}
