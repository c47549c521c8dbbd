/* Part of the stand-in for the app's backend (stubs/backend): sign-in and sessions. A phone and a code give a
   session (the user is made on first sign-in, with the default avatar); the app then sends it as the "session" query
   parameter (SignInterceptor). */
package backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Sessions {

    private final Store store;
    private final Map<String, Long> uidBySession = new ConcurrentHashMap<>();

    /** The avatar of a user who never uploaded one: a picture this server serves (GET /files/seed/avatar.png). */
    static final String DEFAULT_AVATAR = "seed/avatar.png";

    Sessions(Store store) {
        this.store = store;
        store.putFile(DEFAULT_AVATAR, new Picture(120, 120, 0xFFFFC0CB).png(), "image/png");
    }

    /** The user with this phone, made on first sign-in, and a new session for it. */
    public synchronized String signIn(String tel) {
        JsonObject user = store.table("users").first(u -> tel.equals(Json.str(u, "tel")));
        if (user == null) {
            String tail = tel.length() > 4 ? tel.substring(tel.length() - 4) : tel;
            user = store.table("users").insert(Json.obj("tel", tel, "nick", "用户" + tail, "avatar", DEFAULT_AVATAR,
                    "gender", 0, "birthday", 0, "introduce", "", "gmt_create", System.currentTimeMillis() / 1000));
        }
        return open(Json.lng(user, "id"));
    }

    /** A new session for an existing user. */
    public String open(long uid) {
        String session = Hashes.token();
        uidBySession.put(session, uid);
        return session;
    }

    public void close(String session) {
        if (session != null) {
            uidBySession.remove(session);
        }
    }

    /** The signed-in user of this session, or null. */
    public JsonObject user(String session) {
        Long uid = session == null ? null : uidBySession.get(session);
        return uid == null ? null : store.table("users").get(uid);
    }
}
