/* Part of the stand-in for the app's backend (stubs/backend): what a fresh store holds. Only what the app can't make
   itself is seeded: the app config, the menu of the "mine" tab, and the reference tables of the tools (vaccine plan,
   antenatal care and check-up schedules, growth standards, "first time" events), the forum's groups and the
   lists of reasons and tags that the app only picks from. Everything else starts empty and comes from what the app
   posts. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Seed {

    private Seed() {
    }

    static void fill(Store store) {
        Store.Table config = store.table("config");
        String system = "yuerbao_system_config";
        // The stand-in speaks plain HTTP on loopback: no https switch; HttpDns on, as it answers the app's hosts (/d).
        config.insert(Json.obj("module", system, "key", "yeb_android_https1", "value", "0"));
        config.insert(Json.obj("module", system, "key", "yeb_dns_type", "value", "1"));
        config.insert(Json.obj("module", system, "key", "yeb_hybrid_cache_enable", "value", "true"));
        // The time tab's publish chooser (PostTypeDialog): the names of its items by type (1 shoot, 2 photo, 3 video,
        // 4 diary), shown with the app's own icons.
        JsonArray creates = new JsonArray();
        for (String name : new String[]{"拍摄", "照片", "视频", "日记"}) {
            creates.add(Json.obj("name", name, "img", ""));
        }
        config.insert(Json.obj("module", system, "key", "ui_moment_create_v2", "value", Json.obj("ui_moment_create", creates)));

        JsonArray groups = new JsonArray();
        groups.add(Json.arr(Json.obj("type", "four_entry", "four_entry", Json.arr(
                entry("我的帖子", "yuerbao://bb/forum/my_posts"),
                entry("我的收藏", "yuerbao://bb/forum/favorite"),
                entry("我的关注", "yuerbao://bb/forum/my_followings"),
                entry("我的粉丝", "yuerbao://bb/forum/my_fans")))));
        groups.add(Json.arr(
                Json.obj("type", "entry", "entry", entry("疫苗计划", "yuerbao://bb/forum/vaccine_list")),
                Json.obj("type", "entry", "entry", entry("体检计划", "yuerbao://bb/forum/physical_list")),
                Json.obj("type", "entry", "entry", entry("产检计划", "yuerbao://bb/antenatal/care_list")),
                Json.obj("type", "entry", "entry", entry("一分钟听育儿", "yuerbao://bb/forum/yuer_audio"))));
        groups.add(Json.arr(
                Json.obj("type", "entry", "entry", entry("宝宝管理", "yuerbao://yb/tool/manager_baby")),
                Json.obj("type", "entry", "entry", entry("我的食谱", "yuerbao://bb/forum/my_recipe")),
                Json.obj("type", "entry", "entry", entry("设置", "yuerbao://yb/setting"))));
        config.insert(Json.obj("module", "app", "key", "mine_groups", "value", groups));

        ToolMethods.seed(store);
        ForumMethods.seed(store);
        TimeMethods.seed(store);
        GrowthCards.seed(store);
    }

    private static JsonObject entry(String title, String target) {
        return Json.obj("title", title, "icon", "", "target_url", target);
    }
}
