/* Part of the stand-in for the app's backend (stubs/backend): the growth cards of the forum's 育儿 home, the "groups"
   of each baby in yuerbao.user.yuer.baby.list, answered from what the store holds for the baby's age (its whole months;
   a pregnancy's knowledge rows are those of month -1), each type in the fields its holder binds: grow_change (the
   knowledge row of its month), grow_question (a "does your baby do this yet" question of its month that the user
   hasn't answered in growth_answers), grow_recipe (the newest recipe post whose age fits), grow_audio (the one-minute
   audio of the latest age it has reached, with the picture and length in seconds stored on its row: img, duration),
   tool_title (the care reminder due, ToolMethods.careDue) and tool_box (the
   tools rows). The questions, table "growth_questions" (month, content, option_yes, option_no, tip: the answer's
   note), are seeded. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class GrowthCards {

    /** The months from which each recipe age choice (ForumMethods.AGES) suits. */
    private static final int[] AGE_MONTHS = {0, 6, 8, 10, 12, 24};

    private GrowthCards() {
    }

    static void seed(Store store) {
        Object[][] questions = {{1, "宝宝趴着时会抬头了吗？", "多数宝宝在1-2个月能俯卧抬头片刻，每天清醒时让宝宝趴一会儿。"},
                {2, "宝宝的眼睛会追着移动的玩具看了吗？", "2个月左右宝宝开始追视，可以拿颜色鲜艳的玩具在宝宝眼前慢慢移动。"},
                {3, "宝宝会翻身了吗？", "多数宝宝在3-6个月学会翻身，多让宝宝趴着玩，翻身后注意防止坠床。"},
                {4, "宝宝会伸手抓玩具了吗？", "4个月左右宝宝开始有意识地抓东西，给宝宝安全、易抓握的玩具。"},
                {6, "宝宝能自己坐一会儿了吗？", "6个月左右宝宝能短时间独坐，练习时在身边放好软垫。"},
                {8, "宝宝会爬了吗？", "7-10个月是学爬的时期，也有宝宝跳过爬直接学走，不必着急。"},
                {10, "宝宝能扶着东西站起来了吗？", "10个月左右宝宝能扶站，家具的尖角要做好防护。"},
                {12, "宝宝能自己走几步了吗？", "1岁前后宝宝开始独走，早晚相差几个月都属正常。"}};
        for (Object[] q : questions) {
            store.table("growth_questions").insert(Json.obj("month", q[0], "content", q[1], "option_yes", "会了",
                    "option_no", "还不会", "tip", q[2]));
        }
    }

    /** The baby's whole months, -1 while expected. */
    private static long months(Req req, JsonObject baby) {
        long birthday = Json.lng(baby, "birthday");
        return Babies.born(baby) ? Babies.months(birthday, (req.now() - birthday) / 86400) : -1;
    }

    static JsonArray groups(Req req, JsonObject baby) {
        JsonArray groups = new JsonArray();
        long month = months(req, baby);
        long uid = req.uid();
        JsonObject wiki = req.table("wikis").first(w -> Json.lng(w, "month") == month);
        if (wiki != null) {
            groups.add(Json.obj("type", "grow_change", "grow_change", Json.obj("baby_grow", Json.obj(
                    "content_detail", Json.str(wiki, "content"), "target_url", "yuerbao://bb/forum/wiki_detail?wiki_id=" + Json.lng(wiki, "id")))));
        }
        JsonObject question = req.table("growth_questions").first(q -> Json.lng(q, "month") == month
                && req.table("growth_answers").first(a -> Json.lng(a, "uid") == uid && Json.lng(a, "grow_id") == Json.lng(q, "id")) == null);
        if (question != null) {
            groups.add(Json.obj("type", "grow_question", "grow_question", Json.obj(
                    "baby_grow", Json.obj("content_detail", Json.str(question, "content")),
                    "normal_problem", Json.obj("option_yes", Json.str(question, "option_yes"),
                            "option_no", Json.str(question, "option_no"), "grow_id", Json.lng(question, "id")))));
        }
        List<JsonObject> recipes = req.table("posts").newest(p -> "recipe".equals(Json.str(p, "kind")) && !Json.bool(p, "deleted")
                && Json.lng(p, "age_id") > 0 && Json.lng(p, "age_id") < AGE_MONTHS.length && AGE_MONTHS[(int) Json.lng(p, "age_id")] <= month);
        if (!recipes.isEmpty()) {
            JsonObject p = ForumMethods.postJson(req, recipes.get(0));
            long pid = Json.lng(p, "post_id");
            groups.add(Json.obj("type", "grow_recipe", "grow_recipe", Json.obj("recipe", Json.obj("post_id", pid,
                    "subject", Json.str(p, "subject"), "img", Json.str(p, "img"), "target_url", Json.str(p, "target_url"),
                    "age_fit", ForumMethods.choice(ForumMethods.AGES, (int) Json.lng(recipes.get(0), "age_id")),
                    "want_cnt", req.table("favorites").where(f -> Json.lng(f, "biz_type") == 4 && Json.lng(f, "biz_id") == pid).size() + "人收藏"))));
        }
        JsonObject audio = null;
        for (JsonObject a : req.table("audios").where(a -> Json.lng(a, "age") <= month)) {
            audio = audio == null || Json.lng(a, "age") > Json.lng(audio, "age") ? a : audio;
        }
        if (audio != null) {
            JsonArray urls = audio.has("urls") ? audio.getAsJsonArray("urls") : new JsonArray();
            groups.add(Json.obj("type", "grow_audio", "grow_audio", Json.obj("audio", Json.obj("audio_id", Json.lng(audio, "id"),
                    "wiki_id", Json.lng(audio, "wiki_id"), "audio_title", Json.str(audio, "title"), "audio_period", Json.str(audio, "age_name"),
                    "listener_cnt_desc", Json.lng(audio, "listened") + "人听过", "img", UploadRoutes.abs(req, Json.str(audio, "img")),
                    "duration", audio.has("duration") ? String.format("%02d:%02d", Json.lng(audio, "duration") / 60, Json.lng(audio, "duration") % 60) : null,
                    "audio_url", urls.size() > 0 ? UploadRoutes.abs(req, urls.get(0).getAsString()) : null,
                    "target_url", "yuerbao://bb/forum/yuer_audio?audio_id=" + Json.lng(audio, "id")))));
        }
        JsonObject care = ToolMethods.careDue(req, baby);
        if (care != null) {
            groups.add(Json.obj("type", "tool_title", "tool_title", care));
        }
        JsonArray tools = ToolMethods.toolsJson(req);
        if (tools.size() > 0) {
            groups.add(Json.obj("type", "tool_box", "tool_box", tools));
        }
        return groups;
    }

    /** The answer's note (message_html of yuerbao.tool.czbh.problem.option), null for no seeded question. */
    static String answerHtml(Req req, long growId) {
        return Json.str(req.table("growth_questions").get(growId), "tip");
    }

    /** The header's sg or tz ("身高62cm", "体重6.5kg"): the baby's latest record of that value; null when none is. */
    static String latest(Req req, JsonObject baby, String key) {
        long bid = Json.lng(baby, "id");
        JsonObject last = null;
        for (JsonObject r : req.table("growth").where(r -> Json.lng(r, "bid") == bid && r.get(key).getAsDouble() > 0)) {
            last = last == null || Json.lng(r, "gmt_record") >= Json.lng(last, "gmt_record") ? r : last;
        }
        boolean height = "height".equals(key);
        return last == null ? null : (height ? "身高" : "体重") + ToolMethods.num(last.get(key).getAsDouble()) + (height ? "cm" : "kg");
    }
}
