package com.obterel.yuerbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import backend.Store;

/** Records put straight into the backend stand-in's store, and finding and tapping views by their text. */
final class ForumData {

    private ForumData() {
    }

    static Store store() throws IOException {
        return AppHost.backend().store();
    }

    static JsonObject row(Object... keyValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof Number) {
                row.addProperty((String) keyValues[i], (Number) v);
            } else if (v instanceof Boolean) {
                row.addProperty((String) keyValues[i], (Boolean) v);
            } else if (v instanceof JsonElement) {
                row.add((String) keyValues[i], (JsonElement) v);
            } else {
                row.addProperty((String) keyValues[i], v == null ? null : v.toString());
            }
        }
        return row;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A solid PNG of this size and colour, as the store keeps a picture. */
    static byte[] png(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Signs the user with this phone in (AppHost stores the session) and, as the app does after a sign-in, fetches the
     * user's profile, which the screens read the own uid from; AppHost.signIn stores the session only.
     */
    static long signIn(AppHost host, String phone) throws IOException {
        host.signIn(phone);
        com.obterel.yuerbao.account.AccountManager.getInstance().fetchUserInfo();
        host.run(500);
        return user(phone);
    }

    /** The stand-in's id of the user with this phone (made, as on a first sign-in, when new). */
    static long user(String phone) throws IOException {
        AppHost.backend().sessions().signIn(phone);
        return store().table("users").first(u -> phone.equals(u.get("tel").getAsString())).get("id").getAsLong();
    }

    /** The stand-in's id of a new user with this phone who uploaded a 300px picture of this colour. */
    static long pictured(String phone, int color) throws IOException {
        long uid = user(phone);
        store().putFile("avatars/" + phone + ".png", png(300, color), "image/png");
        store().table("users").get(uid).addProperty("avatar", "avatars/" + phone + ".png");
        return uid;
    }

    static String nick(long uid) throws IOException {
        return store().table("users").get(uid).get("nick").getAsString();
    }

    /** A plain post (type 1) by uid in the group. */
    static long post(long uid, long groupId, String subject, String content) throws IOException {
        return post(uid, groupId, subject, content, 1, "post");
    }

    /** A post of this type and kind (2 recipe, 4 question) by uid in the group. */
    static long post(long uid, long groupId, String subject, String content, int type, String kind) throws IOException {
        return store().table("posts").insert(row("uid", uid, "group_id", groupId, "subject", subject, "content", content,
                "text", content, "type", type, "kind", kind, "gmt_create", now(), "gmt_modified", now())).get("id").getAsLong();
    }

    /** A recipe (type 2, in 辅食营养) by uid with its ingredients, its time choice (1 to 4) and a 300px cover of this colour. */
    static long recipe(long uid, String subject, String ingredients, int timeId, int color) throws IOException {
        long id = post(uid, 2, subject, subject + "的做法", 2, "recipe");
        store().putFile("recipes/" + id + ".png", png(300, color), "image/png");
        JsonObject row = store().table("posts").get(id);
        row.addProperty("ingredients", ingredients);
        row.addProperty("time_id", timeId);
        row.add("imgs", new com.google.gson.JsonArray());
        row.getAsJsonArray("imgs").add("recipes/" + id + ".png");
        return id;
    }

    /** A first-floor comment on a post. */
    static long comment(long uid, long postId, String content) throws IOException {
        int floor = store().table("post_comments").where(c -> c.get("post_id").getAsLong() == postId
                && c.get("root_id").getAsLong() == 0).size() + 1;
        return store().table("post_comments").insert(row("post_id", postId, "uid", uid, "parent_id", 0, "root_id", 0,
                "floor", floor, "content", content, "gmt_create", now())).get("id").getAsLong();
    }

    /** A group of the 早教 category with this name and introduction, and these other keys of its row. */
    static long group(String name, String introduction, Object... keyValues) throws IOException {
        JsonObject row = row(keyValues);
        row.addProperty("name", name);
        row.addProperty("category_id", 9);
        row.addProperty("category_name", "早教");
        row.addProperty("introduction", introduction);
        return store().table("groups").insert(row).get("id").getAsLong();
    }

    /** A reply by uid to a floor, stored as the stand-in's comment.add stores one. */
    static long reply(long uid, long floor, String content) throws IOException {
        JsonObject f = store().table("post_comments").get(floor);
        return store().table("post_comments").insert(row("post_id", lng(f, "post_id"), "uid", uid, "parent_id", floor,
                "root_id", floor, "floor", 0, "content", content, "gmt_create", now())).get("id").getAsLong();
    }

    static void follow(long uid, long followed) throws IOException {
        store().table("follows").insert(row("uid", uid, "followed", followed, "gmt_create", now()));
    }

    static long video(long uid, String desc) throws IOException {
        store().putFile("videos/" + desc.hashCode() + ".mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, "video/mp4");
        return store().table("videos").insert(row("uid", uid, "video_url", "videos/" + desc.hashCode() + ".mp4",
                "cover_img", "", "desc", desc, "width", 720, "height", 1280, "gmt_create", now())).get("id").getAsLong();
    }

    static int count(String table, Predicate<JsonObject> test) throws IOException {
        return store().table(table).where(test).size();
    }

    static long lng(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsLong() : 0;
    }

    /** Waits (running the main looper) until the store holds a matching record; true if it came in time. */
    static boolean await(AppHost host, String table, Predicate<JsonObject> test, long millis) throws IOException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (count(table, test) > 0) {
                return true;
            }
            host.run(100);
        }
        return count(table, test) > 0;
    }

    /** Taps the shown view with this text, or the nearest clickable view that holds it. */
    static void tap(Activity activity, String text) {
        if (AppHost.find(activity.getWindow().getDecorView(), text) == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + AppHost.visibleTexts(activity));
        }
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view with this text under root (a popup's content, say), or the nearest clickable view that holds it. */
    static void tap(View root, String text) {
        View view = AppHost.find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static boolean shows(Activity activity, String text) {
        List<String> texts = AppHost.visibleTexts(activity);
        for (String t : texts) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
