/* Part of the stand-in for the app's backend (stubs/backend): babies and who follows them. A baby row (table
   "babies") holds baby_name, baby_nick, baby_gender (1 boy, 2 girl), birthday / due_date (seconds), avatar,
   background, intro, invite_code, owner; table "baby_members" links a user to a baby with a relation (numbered as the
   app's BabyManager does: 2 mother, 3 father; the others as relation.list names them, or relation_name), whether the
   user manages it and when the user joined; the user's current baby is "current_bid". */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class Babies {

    static final int MOTHER = 2;
    static final int FATHER = 3;
    /** By relation number; 0 and 1 name none. */
    static final String[] RELATION_NAMES = {"", "", "妈妈", "爸爸", "爷爷", "奶奶", "外公", "外婆", "亲友"};

    private Babies() {
    }

    static List<JsonObject> membersOf(Req req, long uid) {
        return req.table("baby_members").where(m -> Json.lng(m, "uid") == uid);
    }

    static JsonObject member(Req req, long uid, long bid) {
        return req.table("baby_members").first(m -> Json.lng(m, "uid") == uid && Json.lng(m, "bid") == bid);
    }

    /** The babies the user follows, in the order they were added. */
    static List<JsonObject> babiesOf(Req req, long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : membersOf(req, uid)) {
            JsonObject b = req.table("babies").get(Json.lng(m, "bid"));
            if (b != null) {
                out.add(b);
            }
        }
        return out;
    }

    /** The baby named by "bid", or the user's current one; refuses when the user may not see it. */
    static JsonObject babyOf(Req req) {
        long bid = req.lng("bid", 0);
        if (bid <= 0) {
            bid = current(req);
        }
        JsonObject baby = req.table("babies").get(bid);
        if (baby == null) {
            throw new Fail(Fail.NOT_FOUND, "宝宝不存在");
        }
        return baby;
    }

    /** The baby the user may write to (a member). */
    static JsonObject myBaby(Req req) {
        JsonObject baby = babyOf(req);
        if (member(req, req.myId(), Json.lng(baby, "id")) == null) {
            throw new Fail(Fail.FORBIDDEN, "没有权限");
        }
        return baby;
    }

    static long current(Req req) {
        if (req.user == null) {
            return 0;
        }
        long bid = Json.lng(req.user, "current_bid");
        if (bid > 0 && req.table("babies").get(bid) != null) {
            return bid;
        }
        List<JsonObject> babies = babiesOf(req, req.uid());
        return babies.isEmpty() ? 0 : Json.lng(babies.get(0), "id");
    }

    static boolean born(JsonObject baby) {
        return Json.lng(baby, "birthday") > 0 && Json.lng(baby, "birthday") <= System.currentTimeMillis() / 1000;
    }

    /** The baby as the app reads it (Baby, which reads some values under several names), seen by the given user. */
    static JsonObject json(Req req, JsonObject baby, long viewer) {
        long bid = Json.lng(baby, "id");
        JsonObject m = member(req, viewer, bid);
        int relation = m == null ? 0 : (int) Json.lng(m, "relation");
        boolean manager = m != null && Json.bool(m, "is_manager");
        boolean born = born(baby);
        long due = Json.lng(baby, "due_date");
        // The day it was or will be born: the birthday, or the due date while expected.
        long birthdayTime = born || due <= 0 ? Json.lng(baby, "birthday") : due;
        String date = birthdayTime > 0 ? ToolMethods.date(birthdayTime) : "";
        String age = ageText(baby, req.now());
        int moments = req.table("moments").where(x -> Json.lng(x, "bid") == bid).size();
        // The album route's page: 1 the album once made (yuerbao.time.album.create), 2 making it from the photos and
        // videos recorded, 3 importing while there are none.
        int photos = 0;
        int videos = 0;
        for (JsonObject x : req.table("moments").where(x -> Json.lng(x, "bid") == bid)) {
            photos += x.has("imgs") ? x.getAsJsonArray("imgs").size() : 0;
            videos += x.has("video_info") && x.get("video_info").isJsonObject() ? 1 : 0;
        }
        int albumPage = Json.bool(baby, "album_created") ? 1 : photos + videos > 0 ? 2 : 3;
        // A baby the user joined by invite (not its owner) counts as new for a week from joining.
        boolean followed = Json.lng(baby, "owner") != viewer;
        boolean isNew = followed && m != null && req.now() - Json.lng(m, "gmt_join") < 7 * 86400;
        boolean parent = relation == MOTHER || relation == FATHER;
        JsonArray permissions = new JsonArray();
        JsonArray flags = new JsonArray();
        if (m != null) {
            permissions.add("view");
            permissions.add("publish");
            permissions.add("can_publish");
            if (manager) {
                permissions.add("edit");
                permissions.add("manage");
                permissions.add("can_show_manager_text");
            }
            if (parent) {
                permissions.add("can_show_love_star");
                flags.add("can_show_love_star");
            }
            if (dongtaiPush(req, viewer, bid)) {
                flags.add("can_receive_dongtai_push");
            }
        }
        String avatar = UploadRoutes.abs(req, Json.str(baby, "avatar"));
        JsonObject out = Json.obj("bid", bid, "baby_id", bid, "id", bid, "baby_bid", bid,
                "baby_name", Json.str(baby, "baby_name"), "name", Json.str(baby, "baby_name"),
                "baby_nick", Json.str(baby, "baby_nick"), "baby_gender", Json.lng(baby, "baby_gender"),
                "gender", Json.lng(baby, "baby_gender"), "birthday", Json.lng(baby, "birthday"),
                "birthday_time", birthdayTime, "due_date", due, "avatar", avatar, "baby_avatar", avatar, "avatar_url", avatar,
                "background", UploadRoutes.abs(req, Json.str(baby, "background")), "intro", Json.str(baby, "intro"),
                "life_cycle", born ? "born" : "pregnant", "is_born", born, "born", born, "in_pregnancy", !born && due > 0,
                "date", date, "date_desc", age, "birthday_text", date.isEmpty() ? "" : born ? date + " 出生" : "预产期 " + date,
                "baby_age", age, "baby_day", age, "desc", manager ? "删除宝宝" : "取消关注",
                "invite_code", Json.str(baby, "invite_code"),
                "relation", relation, "relation_name", m == null ? null : relationName(m),
                "is_manager", manager, "editable", manager, "can_publish", m != null,
                "chosen", bid == current(req), "is_new", isNew, "is_new_eligible", followed,
                "jump_type", albumPage, "img_cnt", photos, "video_cnt", videos, "record_count", moments, "moment_count", moments, "m_record_count", moments, "count", moments,
                "permissions", permissions, "flags", flags, "owner_uid", Json.lng(baby, "owner"));
        // The time home's growth stars show for a baby that has earned one.
        out.addProperty("grow_star_enabled", TimeMethods.stars(req, bid) > 0);
        return out;
    }

    /** The baby-event push switch of the user for the baby (yuerbao.user.permission.update, type "time"); on unless turned off. */
    private static boolean dongtaiPush(Req req, long uid, long bid) {
        java.util.List<JsonObject> sets = req.table("permissions").newest(p -> Json.lng(p, "uid") == uid && Json.lng(p, "bid") == bid
                && "time".equals(Json.str(p, "type")) && Json.str(p, "time_permission_list") != null);
        com.google.gson.JsonElement last = sets.isEmpty() ? null : Json.parse(Json.str(sets.get(0), "time_permission_list"));
        return last == null || !last.isJsonObject() || !last.getAsJsonObject().has("can_receive_dongtai_push")
                || Json.bool(last.getAsJsonObject(), "can_receive_dongtai_push");
    }

    static JsonArray list(Req req, long viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject b : babiesOf(req, viewer)) {
            a.add(json(req, b, viewer));
        }
        return a;
    }

    static String relationName(JsonObject member) {
        String name = Json.str(member, "relation_name");
        int relation = (int) Json.lng(member, "relation");
        if (name != null) {
            return name;
        }
        return relation > 0 && relation < RELATION_NAMES.length && !RELATION_NAMES[relation].isEmpty() ? RELATION_NAMES[relation] : "亲友";
    }

    /** The age (ageText) of the user's first baby, as the user's rows show it beside the name; null for a user without a baby. */
    static String firstAgeText(Req req, long uid) {
        List<JsonObject> babies = babiesOf(req, uid);
        return babies.isEmpty() ? null : ageText(babies.get(0), req.now());
    }

    /** "1年2个月6天", "5个月12天", "孕12周", from the baby's birthday or due date. */
    static String ageText(JsonObject baby, long at) {
        long birthday = Json.lng(baby, "birthday");
        if (birthday <= 0 || birthday > at) {
            long due = Json.lng(baby, "due_date");
            if (due <= 0) {
                return "";
            }
            long daysLeft = Math.max(0, (due - at) / 86400);
            long week = Math.max(0, 40 - (daysLeft + 6) / 7);
            return "孕" + week + "周";
        }
        long day = (at - birthday) / 86400;
        int months = months(birthday, day);
        long days = day - monthDay(birthday, months);
        // As the growth curve reads a day, from the month marks it is sent (monthDay): no days on a mark, and the days
        // after a mark counted from 1 once the first month is past (the birth day, where the curve reads nothing, is 0天).
        String text = (months >= 12 ? months / 12 + "年" : "") + (months % 12 > 0 ? months % 12 + "个月" : "");
        return days == 0 && months > 0 ? text : text + (months > 0 ? days + 1 : days) + "天";
    }

    /** The day after birth (whole days, as the growth curve counts them) on which the baby turns m months. */
    static long monthDay(long birthday, int m) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(birthday * 1000);
        c.add(Calendar.MONTH, m);
        return (c.getTimeInMillis() / 1000 - birthday) / 86400;
    }

    /** The whole months the baby has on this day after birth. */
    static int months(long birthday, long day) {
        int m = 0;
        while (monthDay(birthday, m + 1) <= day) {
            m++;
        }
        return m;
    }
}
