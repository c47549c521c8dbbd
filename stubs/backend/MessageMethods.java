/* Part of the stand-in for the app's backend (stubs/backend): notices (likes, comments, follows, ... that other users'
   actions leave, table "notices"), system messages (table "system_messages", none unless something puts one there)
   and the IM side calls (contacts, IM address and token, blocked users, history). Chat itself runs over XMPP on the
   IM server (prosody), which hands each chat message on (POST /im/message): the history it answers is "im_messages".
   The IM address and the account hook are set by whoever starts the IM server (BackendServer.setIm). */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MessageMethods {

    private MessageMethods() {
    }

    /**
     * Leaves a notice for toUid from the signed-in user (none for one's own actions), about an item: its kind ("about":
     * post, post_comment, moment, video, wiki_comment, user) and id ("target").
     */
    static void notice(Req req, long toUid, String kind, String content, String about, long target) {
        long from = req.uid();
        if (toUid == 0 || toUid == from) {
            return;
        }
        req.table("notices").insert(Json.obj("to_uid", toUid, "from_uid", from, "kind", kind, "content", content,
                "about", about, "target", target, "gmt_create", req.now(), "read", false));
    }

    /**
     * The item a notice is about as the notice shows it, read from the store when listed: the url that opens it (a
     * comment's post, a reply's experience), its text (source_content) and picture (img; a video's cover, is_video).
     * An item that is gone gives only a text that says it was deleted (no url: a tap opens nothing); none gives none.
     */
    private static JsonObject aboutJson(Req req, JsonObject n) {
        long id = Json.lng(n, "target");
        String about = String.valueOf(Json.str(n, "about"));
        // Each kind of item is kept in the table of its plural (posts, post_comments, moments, videos, wiki_comments).
        boolean item = about.matches("post|post_comment|moment|video|wiki_comment");
        JsonObject row = item ? req.table(about + "s").get(id) : null;
        if (row == null || Json.bool(row, "deleted")) {
            return item ? Json.obj("source_content", "该内容已删除") : new JsonObject();
        }
        String url;
        String text = Json.str(row, "content");
        String img = firstImg(row, "url");
        boolean video = false;
        if (about.startsWith("post")) {
            JsonObject post = about.equals("post") ? row : req.table("posts").get(Json.lng(row, "post_id"));
            url = ForumMethods.postUrl(post);
            String subject = Json.str(row, "subject");
            text = !about.equals("post") ? text : subject == null || subject.isEmpty() ? Json.str(row, "text") : subject;
        } else if (about.equals("moment")) {
            url = "yuerbao://yb/tool/feed_detail?moment_id=" + id;
            img = firstImg(row, "img_url");
            JsonObject v = img == null && row.has("video_info") ? row.getAsJsonObject("video_info") : null;
            video = v != null;
            img = v == null ? img : Json.str(v, "thumb_url") != null ? Json.str(v, "thumb_url") : Json.str(v, "image_url");
        } else if (about.equals("video")) {
            url = "yuerbao://yb/video/video_detail?video_id=" + id;
            text = Json.str(row, "desc");
            img = Json.str(row, "cover_img");
            video = true;
        } else {
            JsonObject root = row;
            while (req.table("wiki_comments").get(Json.lng(root, "parent_id")) != null) {
                root = req.table("wiki_comments").get(Json.lng(root, "parent_id"));
            }
            url = "yuerbao://bb/forum/experience_detail?comment_id=" + Json.lng(root, "id");
        }
        return Json.obj("url", url, "source_content", text, "img", UploadRoutes.abs(req, img), "is_video", video);
    }

    /** The first picture of a stored item's imgs (each a path, or an object with it under key), or null. */
    private static String firstImg(JsonObject row, String key) {
        JsonArray imgs = row.has("imgs") && row.get("imgs").isJsonArray() ? row.getAsJsonArray("imgs") : new JsonArray();
        if (imgs.size() == 0) {
            return null;
        }
        return imgs.get(0).isJsonObject() ? Json.str(imgs.get(0).getAsJsonObject(), key) : imgs.get(0).getAsString();
    }

    private static JsonObject noticeJson(Req req, JsonObject n) {
        JsonObject from = UserMethods.userById(req, Json.lng(n, "from_uid"));
        String kind = Json.str(n, "kind");
        JsonObject about = aboutJson(req, n);
        String url = "follow".equals(kind) ? "yuerbao://yb/user/main?user_id=" + Json.lng(n, "from_uid") : Json.str(about, "url");
        return Json.copy(about, Json.obj("notice_id", Json.lng(n, "id"), "id", String.valueOf(Json.lng(n, "id")),
                "gmt_create", Json.lng(n, "gmt_create"), "gmt_create_content", ToolMethods.date(Json.lng(n, "gmt_create")),
                "from_uid", Json.lng(n, "from_uid"), "nick", Json.str(from, "nick"), "from_nick", Json.str(from, "nick"),
                "avatar", UploadRoutes.abs(req, Json.str(from, "avatar")), "from_avatar", UploadRoutes.abs(req, Json.str(from, "avatar")),
                "content", Json.str(n, "content"), "url", url, "status", Json.bool(n, "read") ? 1 : 0,
                "follow_type", Forum.followType(req, req.uid(), Json.lng(n, "from_uid")),
                "followed", Forum.follows(req, req.uid(), Json.lng(n, "from_uid")) ? 1 : 0,
                "correlation_id", String.valueOf(Json.lng(n, "target")), "type", "like".equals(kind) ? 1 : 2), "source_content", "img", "is_video");
    }

    /** Notice types as yuerbao.user.notice.get and its tabs number them: the kind of stored notice and the tab name. */
    static final String[] NOTICE_KINDS = {"", "like", "comment", "follow", "moment", "invite", "adopt"};
    static final String[] NOTICE_NAMES = {"全部", "赞", "评论", "关注", "成长动态", "邀请回答", "采纳"};

    private static boolean ofType(JsonObject n, int type) {
        return type <= 0 || type >= NOTICE_KINDS.length || NOTICE_KINDS[type].equals(Json.str(n, "kind"));
    }

    /** Whether the notice is of one of the kinds, a comma-separated list as the message menu's entries name them. */
    private static boolean ofKinds(JsonObject n, String kinds) {
        return Arrays.asList(kinds.split(",")).contains(Json.str(n, "kind"));
    }

    /**
     * The IM service's recent contacts of "uid" (GET .../recentcontact/getContacts, RecentContactRequest): each partner
     * of the stored stanzas ("im_messages") once, newest first, with the newest stanza between the two.
     */
    static JsonObject recentContacts(Store store, String uidText) {
        long uid;
        try {
            uid = Long.parseLong(uidText);
        } catch (NumberFormatException e) {
            return Json.obj("success", false, "code", 1002, "msg", "uid");
        }
        JsonArray contacts = new JsonArray();
        List<Long> seen = new ArrayList<>();
        for (JsonObject m : store.table("im_messages").newest(m -> Json.lng(m, "from_uid") == uid || Json.lng(m, "to_uid") == uid)) {
            long other = Json.lng(m, "from_uid") == uid ? Json.lng(m, "to_uid") : Json.lng(m, "from_uid");
            if (!seen.contains(other)) {
                seen.add(other);
                contacts.add(Json.obj("rcUid", String.valueOf(other), "message", Json.obj("xml", Json.str(m, "xml"))));
            }
        }
        return Json.obj("success", true, "code", 0, "msg", "ok", "contacts", contacts);
    }

    /**
     * Keeps a chat stanza that the IM server handed on, with its id and the time it came; one to a user who is away
     * waits at the IM server, not received, until the user comes online (imReceived).
     */
    static void imMessage(Store store, String from, String to, boolean away, String xml) {
        Matcher id = Pattern.compile("<message[^>]*\\sid=['\"]([^'\"]*)").matcher(xml);
        store.table("im_messages").insert(Json.obj("from_uid", Long.parseLong(from), "to_uid", Long.parseLong(to),
                "msg_id", id.find() ? id.group(1) : "", "xml", xml, "msg_time", System.currentTimeMillis(), "received", !away));
    }

    /** The IM server handed a user who came online the messages it kept: the app has them all. */
    static void imReceived(Store store, String to) {
        long uid = Long.parseLong(to);
        for (JsonObject m : store.table("im_messages").where(m -> Json.lng(m, "to_uid") == uid)) {
            m.addProperty("received", true);
        }
    }

    /** The activity messages to the signed-in user (to_uid 0: to all), newest first; with unread, only those unread. */
    static List<JsonObject> activities(Req req, boolean unread) {
        return req.table("activity_messages").newest(m -> (Json.lng(m, "to_uid") == req.myId() || Json.lng(m, "to_uid") == 0)
                && !(unread && activityRead(req, Json.lng(m, "id")) != null));
    }

    /** Whether the user has read this system message (opened its detail or had it listed). */
    static boolean systemRead(Req req, long uid, JsonObject m) {
        return systemMark(req, uid, m) != null;
    }

    /** The user's read mark of this system message, or null. */
    private static JsonObject systemMark(Req req, long uid, JsonObject m) {
        return req.table("message_reads").first(r -> Json.lng(r, "uid") == uid && Json.lng(r, "message_id") == Json.lng(m, "id"));
    }

    /** The user's system messages (to_uid 0: to all), newest first. */
    private static List<JsonObject> systemMessages(Req req, long uid) {
        return req.table("system_messages").newest(m -> Json.lng(m, "to_uid") == uid || Json.lng(m, "to_uid") == 0);
    }

    /** How many of the user's system messages are unread. */
    static int systemUnread(Req req, long uid) {
        return (int) systemMessages(req, uid).stream().filter(m -> !systemRead(req, uid, m)).count();
    }

    /** The signed-in user's read mark of an activity message, or null. */
    private static JsonObject activityRead(Req req, long mid) {
        return req.table("activity_reads").first(r -> Json.lng(r, "uid") == req.myId() && Json.lng(r, "mid") == mid);
    }

    static void register(Gateway g) {
        // The notice centre (GeneralNotices): the notices of a type ("type", 0 all; target_id one item's, bid one baby's
        // moments), unread first, a page at a time ("page", "page_size"); fetching marks the page read. The tabs are
        // the type's group: the forum's (like, comment, follow and any invite/adopt the user has) or the baby's
        // moments, with their unread counts. fans_count and target_url feed the invite button of the baby's page:
        // the baby's relatives and where to invite more. tab_shown, show_bubble and scene change nothing here: the
        // tabs are always sent (without them the page shows "no data"), and no campaign gives a bubble.
        g.registerLogin("yuerbao.user.notice.get", req -> {
            long uid = req.myId();
            int type = req.integer("type", 0);
            long target = req.lng("target_id");
            long bid = req.lng("bid");
            List<JsonObject> mine = req.table("notices").newest(n -> {
                JsonObject moment = bid > 0 ? req.table("moments").get(Json.lng(n, "target")) : null;
                return Json.lng(n, "to_uid") == uid && (target <= 0 || Json.lng(n, "target") == target)
                        && (bid <= 0 || !"moment".equals(Json.str(n, "kind")) || moment != null && Json.lng(moment, "bid") == bid);
            });
            List<JsonObject> rows = new ArrayList<>();
            for (boolean read : new boolean[]{false, true}) {
                for (JsonObject n : mine) {
                    if (Json.bool(n, "read") == read && ofType(n, type)) {
                        rows.add(n);
                    }
                }
            }
            JsonArray unread = new JsonArray();
            JsonArray read = new JsonArray();
            int from = (req.page() - 1) * req.pageSize();
            List<JsonObject> page = rows.subList(Math.min(from, rows.size()), Math.min(from + req.pageSize(), rows.size()));
            for (JsonObject n : page) {
                (Json.bool(n, "read") ? read : unread).add(noticeJson(req, n));
            }
            List<Integer> group = new ArrayList<>();
            if (type == 0 || type == 4) {
                group.add(type);
            } else {
                for (int t : new int[]{1, 2, 3, 5, 6}) {
                    if (t <= 3 || t == type || mine.stream().anyMatch(n -> ofType(n, t))) {
                        group.add(t);
                    }
                }
            }
            JsonArray tabs = new JsonArray();
            for (int t : group) {
                tabs.add(Json.obj("name", NOTICE_NAMES[t], "type", t,
                        "unread_count", mine.stream().filter(n -> !Json.bool(n, "read") && ofType(n, t)).count()));
            }
            for (JsonObject n : page) {
                n.addProperty("read", true);
            }
            int fans = bid > 0 ? req.table("baby_members").where(m -> Json.lng(m, "bid") == bid).size()
                    : req.table("follows").where(f -> Json.lng(f, "followed") == uid).size();
            return Json.obj("unread_notices", unread, "read_notices", read, "is_new", unread.size() > 0,
                    "fans_count", fans, "target_url", type == 4 ? "yuerbao://yb/time/invite_father" : null,
                    "count", rows.size(), "page", req.page(), "page_size", req.pageSize(), "tabs", tabs);
        });
        // Likes ("like") or comments ("comment") on what the user wrote.
        g.registerLogin("minebex.ctc.notice.get", req -> {
            long uid = req.myId();
            String type = req.str("notice_type", "comment");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject n : req.table("notices").newest(n -> Json.lng(n, "to_uid") == uid && type.equals(Json.str(n, "kind")))) {
                rows.add(noticeJson(req, n));
                n.addProperty("read", true);
            }
            return req.page(rows, "notices");
        });
        g.registerLogin("yuerbao.user.message.list", req -> {
            long uid = req.myId();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : req.table("system_messages").newest(m -> (Json.lng(m, "to_uid") == uid || Json.lng(m, "to_uid") == 0)
                    && req.table("message_deletes").first(d -> Json.lng(d, "uid") == uid && Json.lng(d, "message_id") == Json.lng(m, "id")) == null)) {
                rows.add(Json.obj("message_id", Json.lng(m, "id"), "gmt_create", Json.lng(m, "gmt_create"),
                        "content", Json.str(m, "content"), "status", 0));
            }
            return req.page(rows, "messages");
        });
        // The activity messages (the 成长动态 menu's page), each with its picture (img: a stored path or an address);
        // fetching a page marks its messages read for the user.
        g.registerLogin("yuerbao.user.message.get", req -> {
            long uid = req.myId();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : activities(req, false)) {
                rows.add(Json.obj("mid", Json.lng(m, "id"), "title", Json.str(m, "title"), "abstract", Json.str(m, "content"),
                        "img", UploadRoutes.abs(req, Json.str(m, "img")), "link", Json.str(m, "link"),
                        "gmt_create", ToolMethods.date(Json.lng(m, "gmt_create"))));
            }
            for (com.google.gson.JsonElement m : req.pageOf(rows)) {
                long mid = m.getAsJsonObject().get("mid").getAsLong();
                if (activityRead(req, mid) == null) {
                    req.table("activity_reads").insert(Json.obj("uid", uid, "mid", mid));
                }
            }
            return req.page(rows, "activity_messages");
        });

        // Names for the message requests the app's message part has to write (their classes are missing from the
        // program): menu.get/menu.delete (NewMessageFragment), system.notice.list (SystemMessageActivity),
        // message.detail.get/message.delete (SystemMessageDetailActivity), helper.message.list (YuerHelperListActivity).
        g.registerLogin("yuerbao.user.message.menu.get", req -> {
            long uid = req.myId();
            String[][] menus = {{"comment,invite,adopt", "评论", "yuerbao://yb/messages/forum?type=2&title=评论"}, {"like", "赞", "yuerbao://yb/messages/forum?type=1&title=赞"},
                    {"follow", "关注", "yuerbao://yb/messages/forum?type=3&title=关注"}, {"", "成长动态", "yuerbao://yb/message/xiaobao?title=成长动态"},
                    {"", "系统消息", "yuerbao://yb/system/message"}, {"moment", "宝宝动态", "yuerbao://yb/messages/activity?type=4&title=宝宝动态"}};
            JsonArray list = new JsonArray();
            for (int i = 0; i < menus.length; i++) {
                String kind = menus[i][0];
                // 成长动态 lists the activity messages, 系统消息 the system messages; the others their pages' notices (评论's page also reads the 邀请回答 and 采纳 ones).
                int unread = i == 3 ? activities(req, true).size() : i == 4 ? systemUnread(req, uid) : req.table("notices").where(n -> Json.lng(n, "to_uid") == uid
                        && ofKinds(n, kind) && !Json.bool(n, "read")).size();
                list.add(Json.obj("menu_id", i + 1, "type_name", menus[i][1], "name", menus[i][1], "icon", "", "url", menus[i][2],
                        "unread_cnt", unread));
            }
            return Json.obj("menus", list);
        });
        g.registerLogin("yuerbao.user.message.menu.delete", req -> {
            long uid = req.myId();
            String[] kinds = {"", "comment,invite,adopt", "like", "follow", "", null, "moment"};
            int menu = req.integer("menu_id", 0);
            if (menu <= 0 || menu >= kinds.length || kinds[menu] == null) {
                throw new Fail(Fail.BAD_PARAM, "参数错误 menu_id");
            }
            if (menu == 4) {
                // 成长动态 counts its page's activity messages: they go read.
                for (JsonObject m : activities(req, true)) {
                    req.table("activity_reads").insert(Json.obj("uid", uid, "mid", Json.lng(m, "id")));
                }
            }
            req.table("notices").deleteWhere(n -> Json.lng(n, "to_uid") == uid && ofKinds(n, kinds[menu]));
            return new JsonObject();
        });
        // The system notices as the app lists them, a page (page_size) after last_id's: those unread when the list
        // began (last_id 0) first, then the read ones, each newest first. The unread ones it answers go read, marked
        // as this list's until the next list begins.
        g.registerLogin("yuerbao.user.system.notice.list", req -> {
            long uid = req.myId();
            long lastId = req.lng("last_id");
            if (lastId <= 0) {
                for (JsonObject r : req.table("message_reads").where(r -> Json.lng(r, "uid") == uid)) {
                    r.addProperty("listed", false);
                }
            }
            List<JsonObject> all = systemMessages(req, uid);
            all.sort(java.util.Comparator.comparing(m -> systemRead(req, uid, m) && !Json.bool(systemMark(req, uid, m), "listed")));
            int from = 0;
            for (int i = 0; i < all.size(); i++) {
                from = Json.lng(all.get(i), "id") == lastId ? i + 1 : from;
            }
            JsonArray unread = new JsonArray();
            JsonArray read = new JsonArray();
            for (JsonObject m : all.subList(from, Math.min(all.size(), from + req.pageSize()))) {
                boolean seen = systemRead(req, uid, m);
                (seen ? read : unread).add(Json.obj("message_id", Json.lng(m, "id"), "title", Json.str(m, "title"),
                        "content", Json.str(m, "content"), "show_time", ToolMethods.date(Json.lng(m, "gmt_create")),
                        "target_url", Json.str(m, "target_url"), "tag_name", Json.str(m, "tag_name")));
                if (!seen) {
                    req.table("message_reads").insert(Json.obj("uid", uid, "message_id", Json.lng(m, "id"), "listed", true));
                }
            }
            return Json.obj("unread_messages", unread, "read_messages", read);
        });
        g.registerLogin("yuerbao.user.message.detail.get", req -> {
            long uid = req.myId();
            JsonObject m = req.table("system_messages").get(req.needId("message_id"));
            if (m == null || Json.lng(m, "to_uid") != 0 && Json.lng(m, "to_uid") != uid
                    || req.table("message_deletes").first(d -> Json.lng(d, "uid") == uid && Json.lng(d, "message_id") == Json.lng(m, "id")) != null) {
                throw new Fail(Fail.NOT_FOUND, "消息不存在");
            }
            req.table("message_reads").insert(Json.obj("uid", uid, "message_id", Json.lng(m, "id")));
            return Json.obj("message", Json.obj("message_id", Json.lng(m, "id"), "title", Json.str(m, "title"),
                    "content", Json.str(m, "content"), "gmt_create", Json.lng(m, "gmt_create"), "target_url", Json.str(m, "target_url")));
        });
        g.registerLogin("yuerbao.user.message.delete", req -> {
            req.table("message_deletes").insert(Json.obj("uid", req.myId(), "message_id", req.needId("message_id")));
            return new JsonObject();
        });
        g.registerLogin("yuerbao.user.helper.message.list", req -> {
            long uid = req.myId();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : req.table("helper_messages").newest(m -> Json.lng(m, "to_uid") == uid || Json.lng(m, "to_uid") == 0)) {
                // msg_type 1: an activity card (title, picture, text); 2: a reminder (avatar, HTML text).
                rows.add(Json.obj("msg_type", Json.lng(m, "msg_type") == 2 ? 2 : 1,
                        "title", Json.str(m, "title"), "desc", Json.str(m, "content"), "img_url", UploadRoutes.abs(req, Json.str(m, "img_url")),
                        "target_url", Json.str(m, "target_url"), "create_time", ToolMethods.date(Json.lng(m, "gmt_create"))));
            }
            return req.page(rows, "helper_messages");
        });

        // IM.
        g.registerLogin("minebex.im.token.get", req -> {
            JsonObject me = req.me();
            String token = Json.str(me, "im_token");
            if (token == null) {
                token = Hashes.token();
                me.addProperty("im_token", token);
                req.server.imAccountMade(Json.lng(me, "id"), token);
            }
            JsonArray ips = new JsonArray();
            if (req.server.imAddress() != null) {
                ips.add(req.server.imAddress());
            }
            return Json.obj("im_ips", ips, "token", Json.obj("token", token));
        });
        g.register("minebex.im.contacts.get", req -> {
            JsonArray users = new JsonArray();
            // The ids joined by "_" (ContactsRequest).
            for (String id : req.str("contacts", "").split("_")) {
                JsonObject u = id.isEmpty() ? null : UserMethods.userById(req, Long.parseLong(id));
                if (u != null) {
                    users.add(Json.obj("uid", String.valueOf(Json.lng(u, "id")), "nick", Json.str(u, "nick"),
                            "avatar", UploadRoutes.abs(req, Json.str(u, "avatar")), "introduce", Json.str(u, "introduce"),
                            "is_official", 0));
                }
            }
            return Json.obj("users", users);
        });
        g.registerLogin("minebex.im.user.shield.operate", req -> {
            long uid = req.myId();
            long other = req.needId("shield_uid");
            req.table("shields").deleteWhere(s -> Json.lng(s, "uid") == uid && Json.lng(s, "shield_uid") == other);
            if (req.lng("type", 1) == 1) {
                req.table("shields").insert(Json.obj("uid", uid, "shield_uid", other));
            }
            return new JsonObject();
        });
        g.registerLogin("minebex.im.user.correlate.info.get", req -> {
            long uid = req.myId();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject s : req.table("shields").where(s -> Json.lng(s, "uid") == uid)) {
                rows.add(Json.obj("uid", String.valueOf(Json.lng(s, "shield_uid"))));
            }
            return req.page(rows, "shield_users");
        });
        // Stored stanzas (table "im_messages": from_uid, to_uid, msg_id, xml = the <message/> stanza, msg_time in
        // milliseconds), handed on by the IM server (POST /im/message); "begin_time" (milliseconds) pages back from it.
        g.registerLogin("minebex.im.history.message.get", req -> {
            long uid = req.myId();
            long other = req.lng("contacts");
            long before = req.lng("begin_time", Long.MAX_VALUE);
            JsonArray list = new JsonArray();
            for (JsonObject m : req.table("im_messages").newest(m -> (Json.lng(m, "from_uid") == uid && Json.lng(m, "to_uid") == other
                    || Json.lng(m, "from_uid") == other && Json.lng(m, "to_uid") == uid) && Json.lng(m, "msg_time") < before)) {
                if (list.size() < req.pageSize()) {
                    list.add(Json.obj("from_uid", String.valueOf(Json.lng(m, "from_uid")), "to_uid", String.valueOf(Json.lng(m, "to_uid")),
                            "msg_id", Json.str(m, "msg_id"), "xml", Json.str(m, "xml"), "msg_time", String.valueOf(Json.lng(m, "msg_time"))));
                }
            }
            return Json.obj("im_message_lists", list);
        });
        // The share-code clipboard check ("code", what follows "bb" in the copied text): the campaign card stored under
        // the code in "share_codes" (title, img, content, source, buttons [{name, target}]); an unknown code fails.
        g.register("minebex.module.pintuan.sharecode.get", req -> {
            String code = req.str("code", "");
            JsonObject row = req.table("share_codes").first(c -> code.equals(Json.str(c, "code")));
            if (row == null) {
                return Json.obj("success", false);
            }
            JsonObject data = Json.copy(row, new JsonObject(), "title", "img", "content", "source");
            data.add("buttons", row.has("buttons") ? row.get("buttons") : new JsonArray());
            return Json.obj("data", data);
        });
    }
}
