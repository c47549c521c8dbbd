/* Part of the stand-in for the app's backend (stubs/backend): start, sign-in, the user's profile and settings, app
   config, babies. Methods: yuerbao.user.* of the account, start and mine screens, minebex.app.config.get,
   minebex.user.avatar.update and the baby methods (yuerbao.time.baby.*). */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class UserMethods {

    private UserMethods() {
    }

    /** A user as the app's user models read it (uid, nick, avatar, ...). */
    static JsonObject userJson(Req req, JsonObject user) {
        if (user == null) {
            return Json.obj("uid", 0, "nick", "", "avatar", "");
        }
        return Json.obj("uid", Json.lng(user, "id"), "user_id", Json.lng(user, "id"), "nick", Json.str(user, "nick"),
                "avatar", UploadRoutes.abs(req, Json.str(user, "avatar")), "introduce", Json.str(user, "introduce"),
                "gender", Json.lng(user, "gender"), "is_talent", Json.bool(user, "is_talent"));
    }

    /** The device a request comes from: the udid of the common parameters (client_info), or null. */
    private static String device(Req req) {
        JsonElement info = Json.parse(req.str("client_info"));
        return info != null && info.isJsonObject() ? Json.str(info.getAsJsonObject(), "udid") : null;
    }

    static JsonObject userById(Req req, long uid) {
        return req.table("users").get(uid);
    }

    static void register(Gateway g) {
        // Server clock in seconds (TimeStampFetcher, before the first signed call).
        g.register("minebex.system.timestamp.get", req -> Json.obj("timestamp", req.now()));

        // Launch advert: the newest one booked in "splashes" (img, target_url); none booked answers without an image.
        g.register("yuerbao.user.splash.get", req -> {
            List<JsonObject> booked = req.table("splashes").newest(row -> true);
            return booked.isEmpty() ? new JsonObject() : booked.get(0);
        });

        // The phone number comes enciphered with a key the app hides, so no code is really sent; any code
        // signs in through yuerbao.user.quick.access, once per code asked for.
        // The app enciphers the phone with a key that is in its native library, which isn't shipped: no tel comes.
        // The device that asked (the udid of client_info) is kept until its sign-in comes.
        g.register("yuerbao.user.code.send", req -> {
            req.table("code_requests").insert(Json.obj("udid", device(req), "type", req.str("type"), "gmt_create", req.now()));
            return Json.obj("junfeng", 0);
        });
        // Both sign-ins send an enciphered passport that the stand-in can't read. One from a device that asked for a
        // code is the phone-code sign-in: it is answered as a number to register, which the app completes with
        // yuerbao.user.quick.access (the plain phone and code); its message is empty, as the app toasts the message
        // of every answer that isn't a success. Any other (a password sign-in, a used code) is refused and pointed to
        // the code sign-in, with no register hint, which the phone page would follow to quick.access.
        g.register("yuerbao.user.auth", req -> {
            String device = device(req);
            boolean codeSignIn = device != null && req.table("code_requests").first(c -> device.equals(Json.str(c, "udid"))) != null;
            return codeSignIn ? Json.obj("success", false, "yuerbao_code", "yuerbao_register", "message", "")
                    : Json.obj("success", false, "message", "请使用手机验证码登录");
        });
        g.register("yuerbao.user.quick.access", req -> {
            String tel = req.need("tel").trim();
            req.need("code");
            if (!tel.matches("\\+?[0-9]{5,20}")) {
                return Json.obj("success", false, "message", "手机号格式不正确");
            }
            String device = device(req);
            if (req.table("code_requests").deleteWhere(c -> device != null && device.equals(Json.str(c, "udid"))) == 0) {
                return Json.obj("success", false, "message", "请先获取验证码");
            }
            String session = req.server.sessions().signIn(tel);
            JsonObject user = req.server.sessions().user(session);
            return Json.obj("session", session, "token", session,
                    "userinfo", Json.obj("nick", Json.str(user, "nick"), "avatar", UploadRoutes.abs(req, Json.str(user, "avatar"))));
        });
        // WeChat sign-in needs WeChat's servers, which the stand-in has not: it refuses.
        Handler noWeChat = req -> Json.obj("success", false, "message", "暂不支持微信登录，请使用手机号登录");
        g.register("yuerbao.user.open.auth", noWeChat);
        g.register("yuerbao.user.open.app.auth", noWeChat);
        g.register("yuerbao.user.open.app.bind", noWeChat);

        g.registerLogin("yuerbao.user.get", req -> {
            JsonObject me = req.me();
            JsonObject out = userJson(req, me);
            JsonArray babies = Babies.list(req, req.myId());
            out.add("babys", babies);
            out.addProperty("birthday", Json.lng(me, "birthday"));
            out.addProperty("user_tag", Json.lng(me, "user_tag"));
            out.addProperty("redirect_to_add_baby", babies.size() == 0);
            long bid = Babies.current(req);
            JsonObject baby = bid > 0 ? req.table("babies").get(bid) : null;
            if (baby != null) {
                out.addProperty("baby_name", Json.str(baby, "baby_name"));
                out.addProperty("baby_gender", Json.lng(baby, "baby_gender"));
                out.addProperty("baby_birthday", Json.lng(baby, "birthday"));
            }
            return out;
        });
        g.registerLogin("yuerbao.user.update", req -> {
            JsonObject me = req.me();
            for (String key : new String[]{"nick", "introduce"}) {
                if (req.str(key) != null) {
                    me.addProperty(key, req.str(key));
                }
            }
            for (String key : new String[]{"gender", "birthday"}) {
                if (req.str(key) != null) {
                    me.addProperty(key, req.lng(key));
                }
            }
            long bid = Babies.current(req);
            JsonObject baby = bid > 0 ? req.table("babies").get(bid) : null;
            if (baby != null) {
                if (req.str("baby_name") != null) {
                    baby.addProperty("baby_name", req.str("baby_name"));
                }
                if (req.str("baby_gender") != null) {
                    baby.addProperty("baby_gender", req.lng("baby_gender"));
                }
                if (req.str("baby_birthday") != null) {
                    baby.addProperty("birthday", req.lng("baby_birthday"));
                }
            }
            return new JsonObject();
        });
        g.registerLogin("minebex.user.avatar.update", req -> {
            req.me().addProperty("avatar", req.need("avatar"));
            return Json.obj("avatar", UploadRoutes.abs(req, req.str("avatar")));
        });

        // The "mine" tab: records per baby from the stored moments; the entries are the seeded menu; where the operator set
        // one, a popup (config "mine_popup": content, button_content, button_target).
        g.registerLogin("yuerbao.user.home.get", req -> {
            long uid = req.myId();
            JsonArray records = new JsonArray();
            for (JsonObject baby : Babies.babiesOf(req, uid)) {
                long bid = Json.lng(baby, "id");
                int moments = req.table("moments").where(m -> Json.lng(m, "bid") == bid).size();
                records.add(Json.obj("title", Json.str(baby, "baby_name"), "desc", "记录 " + moments + " 条"));
            }
            JsonObject menu = req.config("mine_groups");
            JsonObject popup = req.config("mine_popup");
            return Json.obj("has_checkin", false, "baby_records", records,
                    "groups", menu == null ? new JsonArray() : menu.get("value"),
                    "home_url", "yuerbao://yb/user/main?user_id=" + uid, "popup", popup == null ? null : popup.get("value"));
        });

        g.registerLogin("yuerbao.user.permission.get", req -> {
            JsonElement p = req.me().get("forum_permission");
            return Json.obj("forum_permission", p == null ? new JsonArray() : p);
        });
        // Push and privacy switches: kept as sent.
        g.registerLogin("yuerbao.user.permission.update", req -> {
            JsonObject row = Json.obj("uid", req.myId(), "type", req.str("type"), "bid", req.lng("bid"),
                    "fan_uid", req.lng("fan_uid"), "forum_permission_list", req.str("forum_permission_list"),
                    "time_permission_list", req.str("time_permission_list"));
            req.table("permissions").insert(row);
            // The app sends PushSettings ({"not_receive_forum_push": true}) and reads back the names of the
            // switches that are set (UserPermission.forum_permission).
            JsonElement list = Json.parse(req.str("forum_permission_list"));
            if (list != null && list.isJsonArray()) {
                req.me().add("forum_permission", list);
            } else if (list != null && list.isJsonObject() && list.getAsJsonObject().has("not_receive_forum_push")) {
                JsonArray set = new JsonArray();
                if (Json.bool(list.getAsJsonObject(), "not_receive_forum_push")) {
                    set.add("not_receive_forum_push");
                }
                req.me().add("forum_permission", set);
            }
            return new JsonObject();
        });

        // Unread counts by kind, from the stored notices, and of the system messages and the activity messages (成长动态).
        g.register("yuerbao.user.counter.get", req -> {
            JsonObject data = new JsonObject();
            if (req.user != null) {
                long uid = req.uid();
                for (JsonObject n : req.table("notices").where(n -> Json.lng(n, "to_uid") == uid && !Json.bool(n, "read"))) {
                    String kind = Json.str(n, "kind");
                    data.addProperty(kind, (data.has(kind) ? data.get(kind).getAsInt() : 0) + 1);
                }
                data.addProperty("system", MessageMethods.systemUnread(req, uid));
                data.addProperty("activity", MessageMethods.activities(req, true).size());
            }
            return Json.obj("data", data);
        });
        // Badge counts (BadgeMessage): unread notices by kind and the chat messages the app hasn't received yet.
        g.register("minebex.push.badge.message.get", req -> {
            long uid = req.uid();
            if (uid == 0) {
                return new JsonObject();
            }
            List<JsonObject> unread = req.table("notices").where(n -> Json.lng(n, "to_uid") == uid && !Json.bool(n, "read"));
            int likes = 0;
            int comments = 0;
            int follows = 0;
            int moments = 0;
            for (JsonObject n : unread) {
                String kind = Json.str(n, "kind");
                likes += "like".equals(kind) ? 1 : 0;
                comments += "comment".equals(kind) ? 1 : 0;
                follows += "follow".equals(kind) ? 1 : 0;
                moments += "moment".equals(kind) ? 1 : 0;
            }
            int system = req.table("system_messages").where(m -> (Json.lng(m, "to_uid") == uid || Json.lng(m, "to_uid") == 0)
                    && !MessageMethods.systemRead(req, uid, m)).size();
            return Json.obj("yeb_like_cnt", likes, "yeb_comment_cnt", comments, "yeb_forum_follow_cnt", follows,
                    "sq_message_cnt", system, "yeb_dongtai_cnt", moments, "zhushou_activity_message_count", MessageMethods.activities(req, true).size(),
                    "im_message_cnt", req.table("im_messages").where(m -> Json.lng(m, "to_uid") == uid && !Json.bool(m, "received")).size());
        });

        // App config: the seeded values, plus the addresses of this server.
        g.register("minebex.app.config.get", req -> {
            String module = req.str("module", "yuerbao_system_config");
            JsonObject values = new JsonObject();
            for (JsonObject c : req.table("config").where(c -> module.equals(Json.str(c, "module")))) {
                values.add(Json.str(c, "key"), c.get("value"));
            }
            if ("yuerbao_system_config".equals(module)) {
                values.addProperty("yeb_hybrid_api_url_v2", req.server.baseUrl() + "/hybrid/packages");
                values.addProperty("check_server_url", req.server.baseUrl() + "/app/status.json");
            }
            // The app reads the module as a JSON text (JsonUtils.optStringFromText, then parseStringMap).
            return Json.obj(module, values.toString());
        });
        g.register("yuerbao.show.config.get", req -> Json.obj("display_show_tab", true, "is_white_seed", false,
                "is_worker", false));

        // Sharing: the share card of a moment, post or video, built from the stored item.
        g.register("yuerbao.user.share.action.get", req -> {
            String title = "育儿宝";
            String content = "";
            String img = "";
            String type = req.str("biz_type", "");
            long id = req.lng("biz_id");
            JsonObject item = null;
            if (type.contains("moment") || "1".equals(type)) {
                item = req.table("moments").get(id);
            } else if (type.contains("post") || "2".equals(type)) {
                item = req.table("posts").get(id);
            } else if (type.contains("video") || "3".equals(type)) {
                item = req.table("videos").get(id);
            }
            if (item != null) {
                content = Json.str(item, "content") != null ? Json.str(item, "content") : Json.str(item, "subject");
                title = Json.str(item, "subject") != null ? Json.str(item, "subject") : title;
            }
            String link = BackendServer.SHARE_SITE + "/share/" + type + "/" + id;
            return Json.obj("title", title, "desc", content, "content", content, "img", img, "link", link, "url", link,
                    "target_url", link);
        });
        g.register("yuerbao.user.click.data.upload", req -> {
            req.table("click_data").insert(Json.obj("uid", req.uid(), "upload_data", req.str("upload_data")));
            return new JsonObject();
        });

        // Invite-code landing: the baby that owns the code.
        g.register("yuerbao.user.baby.info.get", req -> {
            String code = req.need("code");
            JsonObject baby = req.table("babies").first(b -> code.equalsIgnoreCase(Json.str(b, "invite_code")));
            if (baby == null) {
                throw new Fail(Fail.NOT_FOUND, "邀请码无效");
            }
            // life_cycle is shown after the name: the baby's age ("5个月12天", "孕20周").
            return Json.obj("bid", Json.lng(baby, "id"), "baby_name", Json.str(baby, "baby_name"),
                    "baby_avatar", UploadRoutes.abs(req, Json.str(baby, "avatar")),
                    "life_cycle", Babies.ageText(baby, req.now()));
        });

        registerBabies(g);
    }

    /** The members of the given babies other than the user, one per user (the first found). */
    private static List<JsonObject> relativesOf(Req req, List<JsonObject> babies, long uid) {
        List<JsonObject> out = new java.util.ArrayList<>();
        java.util.Set<Long> seen = new java.util.HashSet<>();
        for (JsonObject b : babies) {
            for (JsonObject m : req.table("baby_members").where(m -> Json.lng(m, "bid") == Json.lng(b, "id") && Json.lng(m, "uid") != uid)) {
                if (seen.add(Json.lng(m, "uid"))) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    private static void registerBabies(Gateway g) {
        g.registerLogin("yuerbao.time.baby.list", req -> Json.obj("babys", Babies.list(req, req.myId()),
                "current_bid", Babies.current(req)));
        Handler create = req -> {
            long uid = req.myId();
            List<JsonObject> before = Babies.babiesOf(req, uid);
            long birthday = req.lng("birthday", req.lng("baby_birthday"));
            // A birthday still to come is the day the expected baby is due.
            long due = birthday > req.now() ? birthday : req.lng("due_date", req.lng("duedate"));
            JsonObject baby = req.table("babies").insert(Json.obj("owner", uid,
                    "baby_name", req.str("baby_name", req.str("name", "宝宝")), "baby_nick", req.str("baby_nick"),
                    "baby_gender", req.lng("gender", req.lng("baby_gender")), "birthday", birthday,
                    "due_date", due, "avatar", req.str("avatar"),
                    "gmt_create", req.now()));
            baby.addProperty("invite_code", Long.toString(Json.lng(baby, "id") * 7919 + 100000, 36).toUpperCase());
            req.table("baby_members").insert(Json.obj("uid", uid, "bid", Json.lng(baby, "id"),
                    "relation", req.lng("relation", Babies.MOTHER), "relation_name", req.str("relation_name"), "is_manager", true,
                    "gmt_join", req.now()));
            if (req.lng("is_select", 1) != 0 || Babies.current(req) == 0) {
                req.me().addProperty("current_bid", Json.lng(baby, "id"));
            }
            // For a further baby the app offers to give it the relatives of the others (yuerbao.time.baby.relation.sync).
            int relatives = relativesOf(req, before, uid).size();
            return Json.obj("bid", Json.lng(baby, "id"), "baby", Babies.json(req, baby, uid), "is_first_add", before.isEmpty(),
                    "relation_sync_content", before.isEmpty() ? null : relatives > 0
                            ? "你的其他宝宝有" + relatives + "位亲友，一键同步后他们也能看到这个宝宝的成长记录"
                            : "你的其他宝宝还没有亲友，邀请亲友后可一键同步");
        };
        g.registerLogin("yuerbao.time.baby.create", create);
        g.registerLogin("yuerbao.time.baby.add", create);
        // BabyInfo: the baby's fields at the top level.
        g.registerLogin("yuerbao.time.baby.get", req -> Babies.json(req, Babies.babyOf(req), req.myId()));
        // The relatives of the user's other babies come to follow this one too, with the same relation.
        g.registerLogin("yuerbao.time.baby.relation.sync", req -> {
            JsonObject baby = Babies.myBaby(req);
            long bid = Json.lng(baby, "id");
            long uid = req.myId();
            if (!Json.bool(Babies.member(req, uid, bid), "is_manager")) {
                throw new Fail(Fail.FORBIDDEN, "没有权限");
            }
            List<JsonObject> others = Babies.babiesOf(req, uid);
            others.removeIf(b -> Json.lng(b, "id") == bid);
            int added = 0;
            for (JsonObject m : relativesOf(req, others, uid)) {
                if (Babies.member(req, Json.lng(m, "uid"), bid) == null) {
                    req.table("baby_members").insert(Json.obj("uid", Json.lng(m, "uid"), "bid", bid, "relation", Json.lng(m, "relation"),
                            "relation_name", Json.str(m, "relation_name"), "is_manager", Json.bool(m, "is_manager"), "gmt_join", req.now()));
                    added++;
                }
            }
            return Json.obj("message", added > 0 ? "已同步" + added + "位亲友" : "没有需要同步的亲友");
        });
        g.registerLogin("yuerbao.time.baby.update", req -> {
            JsonObject baby = Babies.myBaby(req);
            String[][] keys = {{"baby_name", "baby_name"}, {"name", "baby_name"}, {"nick", "baby_nick"},
                    {"baby_nick", "baby_nick"}, {"intro", "intro"}, {"avatar", "avatar"}, {"background", "background"}};
            for (String[] k : keys) {
                if (req.str(k[0]) != null) {
                    baby.addProperty(k[1], req.str(k[0]));
                }
            }
            String[][] numbers = {{"gender", "baby_gender"}, {"baby_gender", "baby_gender"}, {"birthday", "birthday"},
                    {"due_date", "due_date"}};
            for (String[] k : numbers) {
                if (req.str(k[0]) != null) {
                    baby.addProperty(k[1], req.lng(k[0]));
                }
            }
            return Json.obj("baby", Babies.json(req, baby, req.myId()));
        });
        g.registerLogin("yuerbao.time.baby.delete", req -> {
            JsonObject baby = Babies.myBaby(req);
            long bid = Json.lng(baby, "id");
            long uid = req.myId();
            req.table("baby_members").deleteWhere(m -> Json.lng(m, "uid") == uid && Json.lng(m, "bid") == bid);
            if (req.table("baby_members").where(m -> Json.lng(m, "bid") == bid).isEmpty()) {
                req.table("babies").delete(bid);
                req.table("moments").deleteWhere(m -> Json.lng(m, "bid") == bid);
            }
            if (Json.lng(req.me(), "current_bid") == bid) {
                req.me().remove("current_bid");
            }
            return new JsonObject();
        });
        g.registerLogin("yuerbao.time.baby.switch", req -> {
            JsonObject baby = Babies.myBaby(req);
            req.me().addProperty("current_bid", Json.lng(baby, "id"));
            return Json.obj("baby", Babies.json(req, baby, req.myId()));
        });
        g.registerLogin("yuerbao.time.baby.relation.update", req -> {
            long bid = req.needId("bid");
            long uid = req.lng("user_id", req.myId());
            JsonObject mine = Babies.member(req, req.myId(), bid);
            JsonObject target = Babies.member(req, uid, bid);
            if (mine == null || target == null || (uid != req.myId() && !Json.bool(mine, "is_manager"))) {
                throw new Fail(Fail.FORBIDDEN, "没有权限");
            }
            target.addProperty("relation", req.lng("relation"));
            if (req.str("relation_name") != null) {
                target.addProperty("relation_name", req.str("relation_name"));
            } else {
                target.remove("relation_name");
            }
            return new JsonObject();
        });
        g.register("yuerbao.time.baby.relation.list", req -> {
            JsonArray list = new JsonArray();
            for (int i = 1; i < Babies.RELATION_NAMES.length; i++) {
                if (!Babies.RELATION_NAMES[i].isEmpty()) {
                    list.add(Json.obj("relation", i, "name", Babies.RELATION_NAMES[i]));
                }
            }
            return Json.obj("relations", list);
        });
        // Follow another family's baby by its invite code; sent without a relation, the member has none (0) until the time home asks.
        g.registerLogin("yuerbao.time.baby.follow", req -> {
            String code = req.need("code");
            JsonObject baby = req.table("babies").first(b -> code.equalsIgnoreCase(Json.str(b, "invite_code")));
            if (baby == null) {
                throw new Fail(Fail.NOT_FOUND, "邀请码无效");
            }
            long bid = Json.lng(baby, "id");
            if (Babies.member(req, req.myId(), bid) == null) {
                // The baby's members get a pop-up about the new one, and the new one about the baby (yuerbao.time.popup.get).
                for (JsonObject m : req.table("baby_members").where(x -> Json.lng(x, "bid") == bid)) {
                    req.table("popups").insert(Json.obj("uid", Json.lng(m, "uid"), "type", 1, "bid", bid, "follower", req.myId()));
                }
                req.table("popups").insert(Json.obj("uid", req.myId(), "type", 2, "bid", bid));
                req.table("baby_members").insert(Json.obj("uid", req.myId(), "bid", bid,
                        "relation", req.lng("relation"), "relation_name", req.str("relation_name"), "is_manager", false,
                        "gmt_join", req.now()));
            } else {
                // A member already: refused with a message (the invite landing page shows it and stays open).
                return Json.obj("success", false, "message", "你已经是这个宝宝的亲友了");
            }
            // is_select 0 keeps the current baby.
            if (req.lng("is_select", 1) != 0 || Babies.current(req) == 0) {
                req.me().addProperty("current_bid", bid);
            }
            return Json.obj("bid", bid, "baby", Babies.json(req, baby, req.myId()));
        });
        // The people who follow a baby.
        g.registerLogin("yuerbao.time.baby.member.list", req -> {
            JsonObject baby = Babies.myBaby(req);
            long bid = Json.lng(baby, "id");
            JsonArray list = new JsonArray();
            List<JsonObject> members = req.table("baby_members").where(m -> Json.lng(m, "bid") == bid);
            for (JsonObject m : members) {
                JsonObject u = userJson(req, userById(req, Json.lng(m, "uid")));
                u.addProperty("relation", Json.lng(m, "relation"));
                u.addProperty("relation_name", Babies.relationName(m));
                u.addProperty("is_manager", Json.bool(m, "is_manager"));
                list.add(u);
            }
            return Json.obj("members", list);
        });
    }
}
