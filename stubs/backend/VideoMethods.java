/* Part of the stand-in for the app's backend (stubs/backend): short videos (yuerbao.show.*, the user video lists) and
   the media pickers' calls (stickers, background music, upload check). Videos, likes and comments come from what the
   app posts (one synced to the baby's record is also a moment of the baby); stickers and music are the operator's:
   what was put in their tables, and so are the publish check's longest clip and popup (config "video_duration",
   "video_popup"). */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class VideoMethods {

    private VideoMethods() {
    }

    /** The user as videos and comments show them: is_talent as set on the user's row, the age of the user's first baby. */
    private static JsonObject userJson(Req req, long uid) {
        JsonObject u = UserMethods.userById(req, uid);
        return Json.obj("uid", uid, "nick", Json.str(u, "nick"), "avatar", UploadRoutes.abs(req, Json.str(u, "avatar")),
                "follow_type", Forum.followType(req, req.uid(), uid), "is_talent", Json.bool(u, "is_talent"),
                "baby_age_text", Babies.firstAgeText(req, uid));
    }

    static JsonObject videoJson(Req req, JsonObject v) {
        long vid = Json.lng(v, "id");
        int likes = Forum.likes(req, "video", vid);
        int comments = req.table("video_comments").where(c -> Json.lng(c, "video_id") == vid).size();
        int shares = req.table("shares").where(s -> "video".equals(Json.str(s, "kind")) && Json.lng(s, "target") == vid).size();
        String url = UploadRoutes.abs(req, Json.str(v, "video_url"));
        return Json.obj("video_id", vid, "cover_img", UploadRoutes.abs(req, Json.str(v, "cover_img")),
                "index_img", UploadRoutes.abs(req, Json.str(v, "index_img")), "describe", Json.str(v, "desc"),
                "comment_count_int", comments, "comment_count_txt", String.valueOf(comments),
                "like_count_int", likes, "like_count_txt", String.valueOf(likes),
                "share_count_int", shares, "share_count_txt", String.valueOf(shares), "heat_value", String.valueOf(likes + comments),
                "is_liked", Forum.liked(req, "video", vid), "is_owner", Json.lng(v, "uid") == req.uid(), "is_top", Json.bool(v, "is_top"),
                "video_url_origin", url, "video_url_low", url, "width", Json.lng(v, "width"), "height", Json.lng(v, "height"),
                "user", authorJson(req, Json.lng(v, "uid")), "activity_info", activityInfo(req, v));
    }

    /** The campaign a video was posted into (its activity_id names a "video_activities" row), as its detail names it. */
    private static JsonObject activityInfo(Req req, JsonObject v) {
        JsonObject a = req.table("video_activities").get(Json.lng(v, "activity_id"));
        return a == null ? null : Json.obj("activity_id", Json.lng(a, "id"), "activity_name", Json.str(a, "activity_name"));
    }

    /** A video's heat (its heat_value): its likes and comments. */
    private static int heat(Req req, long vid) {
        return Forum.likes(req, "video", vid) + req.table("video_comments").where(c -> Json.lng(c, "video_id") == vid).size();
    }

    /** The hot scores of the users with videos: the sum of the heat of each one's videos, highest first. */
    private static List<Map.Entry<Long, Integer>> scores(Req req) {
        Map<Long, Integer> sums = new LinkedHashMap<>();
        for (JsonObject v : req.table("videos").where(v -> !Json.bool(v, "deleted"))) {
            sums.merge(Json.lng(v, "uid"), heat(req, Json.lng(v, "id")), Integer::sum);
        }
        List<Map.Entry<Long, Integer>> out = new ArrayList<>(sums.entrySet());
        out.sort((a, b) -> b.getValue() - a.getValue());
        return out;
    }

    /** The video ranking page, which the video home's 排行榜 button opens: the operator's config "video_target_url", or null. */
    private static JsonElement rankingUrl(Req req) {
        JsonObject target = req.config("video_target_url");
        return target == null ? null : target.get("value");
    }

    /** A video's author: with the hot score (total_score) where above 0, in_billboard for the ten highest, and the ranking page
        (billboard_target_url) where stored. */
    private static JsonObject authorJson(Req req, long uid) {
        JsonObject u = userJson(req, uid);
        List<Map.Entry<Long, Integer>> scores = scores(req);
        for (int i = 0; i < scores.size(); i++) {
            if (scores.get(i).getKey() == uid && scores.get(i).getValue() > 0) {
                u.addProperty("total_score", String.valueOf(scores.get(i).getValue()));
                u.addProperty("in_billboard", i < 10);
                Json.put(u, "billboard_target_url", rankingUrl(req));
            }
        }
        return u;
    }

    /** The online campaigns ("video_activities" with is_online; cover_img, bottom_img) as the video list's items (content_type 2). */
    private static List<JsonObject> campaignItems(Req req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : req.table("video_activities").newest(a -> Json.bool(a, "is_online"))) {
            long aid = Json.lng(a, "id");
            long people = req.table("videos").where(v -> Json.lng(v, "activity_id") == aid && !Json.bool(v, "deleted"))
                    .stream().map(v -> Json.lng(v, "uid")).distinct().count();
            out.add(Json.obj("content_type", 2, "show_activity", Json.obj("activity_id", aid, "activity_name", Json.str(a, "activity_name"),
                    "partake_count_txt", people + "人参与", "cover_img", UploadRoutes.abs(req, Json.str(a, "cover_img")),
                    "bottom_img", UploadRoutes.abs(req, Json.str(a, "bottom_img")))));
        }
        return out;
    }

    /** The users with videos whom the viewer doesn't follow, the latest to post first, as recommended users (content_type 3). */
    private static List<JsonObject> recommendedUsers(Req req) {
        long me = req.uid();
        List<Long> seen = new ArrayList<>();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject latest : req.table("videos").newest(v -> !Json.bool(v, "deleted"))) {
            long uid = Json.lng(latest, "uid");
            if (uid != me && !seen.contains(uid) && !Forum.follows(req, me, uid)) {
                seen.add(uid);
                JsonArray videos = new JsonArray();
                for (JsonObject v : req.table("videos").newest(v -> Json.lng(v, "uid") == uid && !Json.bool(v, "deleted"))) {
                    if (videos.size() < 3) {
                        videos.add(Json.obj("video_id", Json.lng(v, "id"), "cover_img", UploadRoutes.abs(req, Json.str(v, "cover_img"))));
                    }
                }
                JsonObject u = userJson(req, uid);
                u.add("videos", videos);
                out.add(Json.obj("content_type", 3, "recommend_user", u));
            }
        }
        return out;
    }

    private static JsonObject commentJson(Req req, JsonObject c) {
        long cid = Json.lng(c, "id");
        JsonArray children = new JsonArray();
        for (JsonObject x : req.table("video_comments").where(x -> Json.lng(x, "parent_id") == cid)) {
            children.add(commentJson(req, x));
        }
        return Json.obj("comment_id", cid, "video_id", Json.lng(c, "video_id"), "content", Json.str(c, "content"),
                "danmu_content", Json.str(c, "content"), "created_at", ToolMethods.date(Json.lng(c, "gmt_create")),
                "datetime", ToolMethods.date(Json.lng(c, "gmt_create")), "user", userJson(req, Json.lng(c, "uid")),
                "child_comments", children);
    }

    private static JsonObject video(Req req) {
        JsonObject v = req.table("videos").get(req.needId("video_id"));
        if (v == null || Json.bool(v, "deleted")) {
            throw new Fail(Fail.NOT_FOUND, "视频不存在或已删除");
        }
        return v;
    }

    /** The videos that pass the test, newest first; hot: the most liked and commented (heat_value) first. */
    private static JsonObject list(Req req, Predicate<JsonObject> test, String key, boolean hot) {
        long uid = req.uid();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject v : req.table("videos").newest(v -> !Json.bool(v, "deleted") && test.test(v)
                && req.table("video_blocks").first(b -> Json.lng(b, "uid") == uid && Json.lng(b, "video_id") == Json.lng(v, "id")) == null)) {
            JsonObject vj = videoJson(req, v);
            rows.add("items".equals(key) ? Json.obj("content_type", 1, "video", vj) : vj);
        }
        if (hot) {
            rows.sort(Comparator.comparingLong(r -> -Json.lng("items".equals(key) ? r.getAsJsonObject("video") : r, "heat_value")));
        }
        return req.page(rows, key);
    }

    /** The stored tracks that pass the test, as ShortVideoMusic reads them. */
    private static List<JsonObject> musics(Req req, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : req.table("musics").where(test)) {
            out.add(Json.obj("resource_id", Json.lng(m, "id"), "list_id", Json.str(m, "list_id"), "title", Json.str(m, "title"),
                    "url", UploadRoutes.abs(req, Json.str(m, "url")), "tag", Json.str(m, "tag")));
        }
        return out;
    }

    static void register(Gateway g) {
        // The feed: tab_type 2 the people one follows, otherwise all videos; tab_type 0 (热门) by heat, the others newest first.
        // The follow tab with no video to show recommends the users with videos; the others' first page leads with the campaigns.
        g.register("yuerbao.show.homepage.get", req -> {
            long uid = req.uid();
            boolean follow = req.lng("tab_type") == 2;
            JsonObject out = list(req, v -> !follow || Forum.follows(req, uid, Json.lng(v, "uid")), "items", req.lng("tab_type") == 0);
            if (follow && Json.lng(out, "count") == 0) {
                return req.page(recommendedUsers(req), "items");
            }
            if (!follow && req.page() == 1) {
                JsonArray items = new JsonArray();
                campaignItems(req).forEach(items::add);
                items.addAll(out.getAsJsonArray("items"));
                out.add("items", items);
            }
            return out;
        });
        // Whether the follow tab has a video newer than the last one seen there ("last_view_id").
        g.register("yuerbao.show.follow.redpot.get", req -> {
            long uid = req.uid();
            long last = req.lng("last_view_id");
            return Json.obj("follow_red_pot", uid != 0 && req.table("videos").first(v -> !Json.bool(v, "deleted")
                    && Json.lng(v, "id") > last && Forum.follows(req, uid, Json.lng(v, "uid"))) != null);
        });
        // The 排行榜 button of the video home: shown where the operator stored its target (config "video_target_url").
        g.register("yuerbao.show.homepage.extra.get", req -> {
            JsonElement target = rankingUrl(req);
            return Json.obj("is_show_target", target != null, "target_url", target);
        });
        // A user's videos; the operator's header of the profile's video page (config "video_topbar": content, target_url) where stored.
        g.register("yuerbao.user.home.video.list", req -> {
            long uid = req.lng("user_id", req.uid());
            JsonObject out = list(req, v -> Json.lng(v, "uid") == uid, "videos", false);
            JsonObject topbar = req.config("video_topbar");
            if (topbar != null) {
                out.add("topbar", topbar.get("value"));
            }
            return out;
        });
        g.registerLogin("yuerbao.user.video.list", req -> {
            long uid = req.myId();
            return list(req, v -> Json.lng(v, "uid") == uid, "videos", false);
        });
        // A campaign's videos: tab_type 0 (热门) by heat, 1 (最新) newest first.
        g.register("yuerbao.show.activity.video.list", req -> {
            long aid = req.lng("activity_id");
            return list(req, v -> Json.lng(v, "activity_id") == aid, "videos", req.lng("tab_type") == 0);
        });
        // A video campaign: a row of "video_activities" (activity_name, describe, activity_time, is_online) set up by
        // the operator; its videos are those posted with its activity_id.
        g.register("yuerbao.show.activity.get", req -> {
            JsonObject a = req.table("video_activities").get(req.needId("activity_id"));
            if (a == null) {
                throw new Fail(Fail.NOT_FOUND, "活动不存在");
            }
            long aid = Json.lng(a, "id");
            List<JsonObject> videos = req.table("videos").where(v -> Json.lng(v, "activity_id") == aid && !Json.bool(v, "deleted"));
            List<Long> uids = new ArrayList<>();
            JsonArray avatars = new JsonArray();
            int likes = 0;
            for (JsonObject v : videos) {
                likes += Forum.likes(req, "video", Json.lng(v, "id"));
                if (!uids.contains(Json.lng(v, "uid"))) {
                    uids.add(Json.lng(v, "uid"));
                    avatars.add(String.valueOf(UploadRoutes.abs(req, Json.str(UserMethods.userById(req, Json.lng(v, "uid")), "avatar"))));
                }
            }
            return Json.obj("show_activity", Json.obj("activity_id", aid, "activity_name", Json.str(a, "activity_name"),
                    "describe", Json.str(a, "describe"), "activity_time", Json.str(a, "activity_time"), "is_online", Json.bool(a, "is_online"),
                    "partake_count_txt", uids.size() + "人参与", "video_count_txt", videos.size() + "个视频", "like_count_txt", likes + "个赞",
                    "partake_avatars", avatars, "share_info", Json.obj("share_title", Json.str(a, "activity_name"),
                            "share_desc", Json.str(a, "describe"), "share_url", BackendServer.SHARE_SITE + "/share/video_activity/" + aid)));
        });
        g.register("yuerbao.show.video.detail.get", req -> Json.obj("video", videoJson(req, video(req))));
        // Before the picker: the trim page's longest clip in seconds (config "video_duration", 60 where unset) and, where the
        // operator set one, a popup (config "video_popup": content, message, font_family, button_txt, button_url) that the
        // app shows instead of the picker.
        g.registerLogin("yuerbao.show.video.add.precheck", req -> {
            JsonObject duration = req.config("video_duration");
            JsonObject popup = req.config("video_popup");
            return Json.obj("duration", duration == null ? 60 : duration.get("value"), "popup", popup == null ? null : popup.get("value"),
                    "success", popup == null);
        });
        // sync_to_moment 1 (同步到宝宝记录): a video not on the baby's record yet (no time_video_id, the moment the app
        // publishes it from) is also stored as a video moment of the baby (bid), whose id the video row keeps as
        // time_video_id, as a moment's video published to the short videos (to_video) keeps it.
        g.registerLogin("yuerbao.show.video.add", req -> {
            String url = req.need("video_url");
            long moment = req.lng("time_video_id");
            if (req.lng("sync_to_moment") == 1 && moment == 0) {
                JsonObject m = Json.obj("bid", Json.lng(Babies.myBaby(req), "id"), "uid", req.myId(), "type", 2, "content", req.str("desc"),
                        "video_info", Json.obj("origin_rate_url", url, "thumb_url", req.str("cover_img"), "width", req.lng("width"),
                                "height", req.lng("height"), "duration", req.lng("duration"), "size", req.lng("size")),
                        "gmt_record", req.lng("gmt_shot", req.now()), "gmt_create", req.now(), "gmt_modified", req.now());
                TimeMethods.store(req, m);
                moment = Json.lng(m, "id");
            }
            JsonObject v = req.table("videos").insert(Json.obj("uid", req.myId(), "bid", req.lng("bid"), "video_url", url,
                    "cover_img", req.str("cover_img"), "desc", req.str("desc"), "width", req.lng("width"), "height", req.lng("height"),
                    "duration", req.lng("duration"), "size", req.lng("size"), "activity_id", req.lng("activity_id"),
                    "time_video_id", moment, "gmt_shot", req.lng("gmt_shot"), "gmt_create", req.now()));
            return Json.obj("describe", req.str("desc"), "video_id", Json.lng(v, "id"),
                    "feed_data", Json.obj("video_id", Json.lng(v, "id"), "title", Json.str(req.me(), "nick") + "的小视频",
                            "content", req.str("desc"), "img_url", UploadRoutes.abs(req, req.str("cover_img")),
                            "target_url", "yuerbao://yb/video/video_detail?video_id=" + Json.lng(v, "id")));
        });
        g.registerLogin("yuerbao.show.video.delete", req -> {
            JsonObject v = video(req);
            if (Json.lng(v, "uid") != req.myId()) {
                throw new Fail(Fail.FORBIDDEN, "没有权限");
            }
            v.addProperty("deleted", true);
            return new JsonObject();
        });
        Handler like = req -> {
            JsonObject v = video(req);
            Forum.setLike(req, "video", Json.lng(v, "id"), req.method.endsWith(".add"), Json.lng(v, "uid"));
            return new JsonObject();
        };
        g.registerLogin("yuerbao.show.video.like.add", like);
        g.registerLogin("yuerbao.show.video.like.delete", like);
        // "Not interested": the video leaves the user's feed.
        g.registerLogin("yuerbao.show.video.black.add", req -> {
            req.table("video_blocks").insert(Json.obj("uid", req.myId(), "video_id", Json.lng(video(req), "id")));
            return new JsonObject();
        });
        g.registerLogin("yuerbao.show.video.report.add", req -> {
            req.table("reports").insert(Json.obj("uid", req.myId(), "correlation_type", "video",
                    "correlation_id", String.valueOf(Json.lng(video(req), "id")), "gmt_create", req.now()));
            return new JsonObject();
        });
        // Editors' actions: no user of the stand-in is an editor (yuerbao.show.config.get says is_worker false).
        Handler editor = req -> {
            req.me();
            throw new Fail(Fail.FORBIDDEN, "没有权限");
        };
        g.registerLogin("yuerbao.show.video.essence.add", editor);
        g.registerLogin("yuerbao.show.video.top.add", editor);
        g.registerLogin("yuerbao.show.video.sink.add", editor);
        g.register("yuerbao.show.video.comment.list", req -> {
            long vid = Json.lng(video(req), "id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : req.table("video_comments").newest(c -> Json.lng(c, "video_id") == vid && Json.lng(c, "parent_id") == 0)) {
                rows.add(commentJson(req, c));
            }
            return req.page(rows, "comment_list");
        });
        g.registerLogin("yuerbao.show.video.comment.add", req -> {
            JsonObject v = video(req);
            JsonObject c = req.table("video_comments").insert(Json.obj("video_id", Json.lng(v, "id"), "uid", req.myId(),
                    "parent_id", req.lng("parent_id"), "content", req.need("content"), "gmt_create", req.now()));
            MessageMethods.notice(req, req.lng("parent_uid", Json.lng(v, "uid")), "comment", "评论了你的视频：" + req.str("content"),
                    "video", Json.lng(v, "id"));
            return commentJson(req, c);
        });
        g.register("yuerbao.show.comment.detail.get", req -> {
            JsonObject c = req.table("video_comments").get(req.needId("comment_id"));
            if (c == null) {
                throw new Fail(Fail.NOT_FOUND, "评论不存在");
            }
            JsonObject cj = commentJson(req, c);
            JsonObject out = new JsonObject();
            out.add("comment", cj);
            out.add("list", cj.get("child_comments"));
            return out;
        });

        // Media pickers.
        g.register("yuerbao.time.img.upload.check", req -> {
            JsonArray infos = new JsonArray();
            for (com.google.gson.JsonElement e : Forum.list(req.str("md5_str"))) {
                String md5 = e.getAsString();
                boolean uploaded = req.table("upload_md5").first(u -> md5.equalsIgnoreCase(Json.str(u, "md5"))) != null;
                infos.add(Json.obj("md5", md5, "uploaded", uploaded ? 1 : 0));
            }
            return Json.obj("md5_infos", infos);
        });
        g.register("yuerbao.time.sticker.get", StickerMethods::get);
        // The camera's dynamic stickers ("dynamic_stickers": img, the icon; url, the pack), as stored.
        g.register("yuerbao.time.stick.dynamic.list", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject s : req.table("dynamic_stickers").all()) {
                rows.add(Json.obj("id", Json.lng(s, "id"), "img", UploadRoutes.abs(req, Json.str(s, "img")),
                        "url", UploadRoutes.abs(req, Json.str(s, "url"))));
            }
            return req.page(rows, "sticks");
        });
        // Background music: the operator's tabs ("music_tabs": tab_name; tab_id is the row's id) and tracks ("musics":
        // title, url (a stored file's key or an address), tag, list_id, tab_id; resource_id is the row's id), in the
        // order stored; the recorder's chooser lists all of them, the more-music page one tab's.
        g.register("yuerbao.show.background.music.tab.get", req -> {
            JsonArray tabs = new JsonArray();
            for (JsonObject t : req.table("music_tabs").all()) {
                tabs.add(Json.obj("tab_id", Json.lng(t, "id"), "tab_name", Json.str(t, "tab_name")));
            }
            return Json.obj("tabs", tabs);
        });
        g.register("yuerbao.show.background.music.tab.list", req -> {
            long tab = req.lng("tab_id");
            return req.page(musics(req, m -> Json.lng(m, "tab_id") == tab), "music_lists");
        });
        g.register("yuerbao.show.background.music.list", req -> req.page(musics(req, m -> true), "music_lists"));
    }
}
