/* Part of the stand-in for the app's backend (stubs/backend): the sticker library (yuerbao.time.sticker.get), read
   from the operator's tables: "sticker_cates" rows {name, parent, icon, img, is_new} (parent 0: a tab of the sticker
   center; else a topic of the tab it names; is_new: listed among the tab's new arrivals) and "stickers" rows
   {cate, title, img} (cate: the topic's id); and the forum's expressions (yuerbao.user.expression.category.get), from
   "expression_categories" rows {name, img} and "expressions" rows {category, name, code, img} (category: the category's id),
   which a post's page and a comment's answer also name for the codes their text uses. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class StickerMethods {

    private StickerMethods() {
    }

    /**
     * Without sticker_cid: the tabs, the first one selected. A tab's id: its topics with their stickers, and its new
     * topics as tiles that open them. A topic's id: that topic alone (the detail level).
     */
    static JsonObject get(Req req) {
        long cid = req.lng("sticker_cid");
        Store.Table cates = req.table("sticker_cates");
        List<JsonObject> tabs = cates.where(c -> Json.lng(c, "parent") == 0);
        JsonArray tabsJson = new JsonArray();
        for (JsonObject tab : tabs) {
            tabsJson.add(Json.obj("sticker_cid", Json.lng(tab, "id"), "sticker_name", Json.str(tab, "name")));
        }
        JsonArray topics = new JsonArray();
        JsonArray fresh = new JsonArray();
        int level = 1;
        if (cid != 0) {
            JsonObject cate = cates.get(cid);
            if (cate == null) {
                throw new Fail(Fail.NOT_FOUND, "贴纸分类不存在");
            }
            List<JsonObject> shown = cates.where(c -> Json.lng(c, "parent") == cid);
            if (Json.lng(cate, "parent") != 0) {
                shown = List.of(cate);
                level = 2;
            }
            for (JsonObject topic : shown) {
                long tid = Json.lng(topic, "id");
                JsonArray stickers = new JsonArray();
                for (JsonObject s : req.table("stickers").where(s -> Json.lng(s, "cate") == tid)) {
                    stickers.add(Json.obj("sticker_id", Json.lng(s, "id"), "sticker_title", Json.str(s, "title"),
                            "sticker_img", UploadRoutes.abs(req, Json.str(s, "img"))));
                }
                topics.add(Json.obj("topic_name", Json.str(topic, "name"), "topic_icon", UploadRoutes.abs(req, Json.str(topic, "icon")),
                        "topic_img", UploadRoutes.abs(req, Json.str(topic, "img")), "stickers", stickers));
                if (level == 1 && Json.bool(topic, "is_new")) {
                    fresh.add(Json.obj("sticker_cid", tid, "sticker_category_img", UploadRoutes.abs(req, Json.str(topic, "img"))));
                }
            }
        }
        long selected = cid != 0 ? cid : tabs.isEmpty() ? 0 : Json.lng(tabs.get(0), "id");
        JsonObject answer = Json.obj("sticker_cates", tabsJson, "sticker_topics", topics, "select_sticker_cid", selected,
                "cate_level", level);
        if (fresh.size() > 0) {
            answer.add("sticker_new", Json.obj("topic_name", "最新上架", "topics", fresh));
        }
        return answer;
    }

    /** The expression categories, each with its tab picture and its expressions. */
    static JsonObject expressions(Req req) {
        JsonArray categories = new JsonArray();
        for (JsonObject c : req.table("expression_categories").all()) {
            long id = Json.lng(c, "id");
            JsonArray items = new JsonArray();
            for (JsonObject e : req.table("expressions").where(e -> Json.lng(e, "category") == id)) {
                items.add(Json.obj("expression_id", Json.lng(e, "id"), "name", Json.str(e, "name"), "code", Json.str(e, "code"),
                        "img", UploadRoutes.abs(req, Json.str(e, "img"))));
            }
            categories.add(Json.obj("category_id", id, "name", Json.str(c, "name"), "img", UploadRoutes.abs(req, Json.str(c, "img")),
                    "expressions", items));
        }
        return Json.obj("expression_categorys", categories);
    }

    /** The stored expressions whose codes the text uses, each as its code and picture (a comment's "expressions"). */
    static JsonArray used(Req req, String text) {
        JsonArray used = new JsonArray();
        for (JsonObject e : req.table("expressions").where(e -> text != null && text.contains(Json.str(e, "code")))) {
            used.add(Json.obj("code", Json.str(e, "code"), "img", UploadRoutes.abs(req, Json.str(e, "img"))));
        }
        return used;
    }
}
