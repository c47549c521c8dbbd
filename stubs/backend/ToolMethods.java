/* Part of the stand-in for the app's backend (stubs/backend): the parenting tools (yuerbao.tool.*, the knowledge
   wiki yuerbao.forum.wiki.*, expert Q&A yuerbao.mom.*). Reference tables (vaccine plan, check-ups, antenatal care,
   growth standards, tools, wiki articles, one-minute audio programmes, the example picture of the experience editor) are seeded; marks, choices,
   growth records and wiki comments come from what the app posts, per user and baby. A wiki article's row holds subject,
   content, month, read_cnt and the daily-read category the operator sets (category: 成长, 饮食, 生活, 疾病 or 食谱). */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class ToolMethods {

    static final long DAY = 86400;
    /** The stored key of the experience editor's example picture (how to show photos: a few clear, well-lit ones). */
    static final String EXP_EXAMPLE = "seed/exp_example.png";

    private ToolMethods() {
    }

    static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }

    static void seed(Store store) {
        Object[][] vaccines = {
                {"乙肝疫苗（第一针）", 0, 1, 1, "预防乙型病毒性肝炎"}, {"卡介苗", 0, 1, 1, "预防结核病"},
                {"乙肝疫苗（第二针）", 1, 1, 1, "预防乙型病毒性肝炎"}, {"脊灰疫苗（第一剂）", 2, 1, 1, "预防脊髓灰质炎"},
                {"百白破疫苗（第一剂）", 3, 1, 1, "预防百日咳、白喉、破伤风"}, {"乙肝疫苗（第三针）", 6, 1, 1, "预防乙型病毒性肝炎"},
                {"麻腮风疫苗", 8, 1, 1, "预防麻疹、腮腺炎、风疹"}, {"乙脑减毒活疫苗", 8, 1, 1, "预防流行性乙型脑炎"},
                {"13价肺炎球菌疫苗", 2, 0, 0, "预防肺炎球菌引起的疾病（自费）"}, {"轮状病毒疫苗", 2, 0, 0, "预防轮状病毒腹泻（自费）"},
                {"水痘疫苗", 12, 0, 0, "预防水痘（自费）"}};
        for (Object[] v : vaccines) {
            store.table("vaccines").insert(Json.obj("name", v[0], "month", v[1], "free", v[2], "necessary", v[3],
                    "desc", v[4]));
        }
        Object[][] checkups = {{"满月体检", 1}, {"3月龄体检", 3}, {"6月龄体检", 6}, {"8月龄体检", 8}, {"12月龄体检", 12},
                {"18月龄体检", 18}, {"24月龄体检", 24}, {"30月龄体检", 30}, {"3岁体检", 36}};
        for (Object[] c : checkups) {
            store.table("physicals").insert(Json.obj("name", c[0], "month", c[1],
                    "desc", "身高、体重、头围测量，发育评估", "items", "体格测量;发育评估;血常规"));
        }
        Object[][] cares = {{"第一次产检", 12, "建档、B超、血常规"}, {"第二次产检", 16, "唐氏筛查"},
                {"第三次产检", 20, "大排畸B超"}, {"第四次产检", 24, "妊娠糖尿病筛查"}, {"第五次产检", 28, "血常规、尿常规"},
                {"第六次产检", 32, "胎心监护"}, {"第七次产检", 36, "胎位检查"}, {"第八次产检", 38, "胎心监护、B超"}};
        for (Object[] c : cares) {
            store.table("antenatal_cares").insert(Json.obj("name", c[0], "week", c[1], "desc", c[2]));
        }
        // WHO child growth medians, by month: height (cm) and weight (kg), with a +-2 SD band.
        double[][] growth = {{0, 50.0, 3.3}, {1, 54.7, 4.5}, {2, 58.4, 5.6}, {3, 61.4, 6.4}, {6, 67.6, 7.9},
                {9, 72.0, 8.9}, {12, 75.7, 9.6}, {18, 82.3, 10.9}, {24, 87.1, 12.2}, {36, 96.1, 14.3}};
        for (double[] g : growth) {
            store.table("growth_standard").insert(Json.obj("month", (int) g[0], "height", g[1], "weight", g[2],
                    "height_sd", g[1] * 0.04, "weight_sd", g[2] * 0.12));
        }
        Object[][] tools = {{"疫苗", "yuerbao://bb/forum/vaccine_list"}, {"体检", "yuerbao://bb/forum/physical_list"},
                {"产检", "yuerbao://bb/antenatal/care_list"}, {"身高体重", "yuerbao://yb/tool/growth_chart_height"},
                {"预产期", "yuerbao://yb/time/calculate_yunqi_date"}, {"提醒", "yuerbao://bb/forum/child_care_reminders_manage"}};
        for (Object[] t : tools) {
            store.table("tools").insert(Json.obj("name", t[0], "url", t[1], "img", ""));
        }
        Object[][] wikis = {{"新生儿黄疸怎么办", "新生儿黄疸多在出生后2-3天出现，生理性黄疸一般两周内消退。", 0, "疾病"},
                {"宝宝几个月可以添加辅食", "一般在满6个月时开始添加辅食，从强化铁的米粉开始。", 6, "饮食"},
                {"孕期如何补钙", "孕中期起每日需要约1000毫克钙，可通过奶制品和钙剂补充。", -1, "生活"}};
        for (Object[] w : wikis) {
            store.table("wikis").insert(Json.obj("subject", w[0], "content", w[1], "month", w[2], "read_cnt", 0, "category", w[3]));
        }
        // One-minute audio programmes, each a short sound file served from the store and explained by its own article.
        Object[][] audios = {{"新生儿每天睡多久", "新生儿每天要睡16-20小时，每次醒来吃奶后很快又会睡着。", 1, "1-3个月", "成长"},
                {"宝宝夜醒频繁怎么办", "夜醒多与饥饿、出牙或睡前过度兴奋有关，建立固定的睡前程序会有帮助。", 3, "3-6个月", "生活"},
                {"宝宝出牙期怎么护理", "出牙时可以给宝宝冷的牙胶，用干净的纱布清洁牙龈。", 6, "6-12个月", "成长"}};
        for (Object[] a : audios) {
            long wid = Json.lng(store.table("wikis").insert(Json.obj("subject", a[0], "content", a[1], "month", a[2], "read_cnt", 0,
                    "category", a[4])), "id");
            String key = "seed/audio_" + wid + ".wav";
            store.putFile(key, silence(), "audio/wav");
            store.table("audios").insert(Json.obj("title", a[0], "age", a[2], "age_name", a[3], "urls", Json.arr(key),
                    "wiki_id", wid, "listened", 0));
        }
        Picture example = new Picture(702, 449, 0xFFFFF7F8);
        for (int i = 0; i < 3; i++) {
            example.rect(36 + i * 222, 80, 186, 240, 0xFFFFD6DD).disc(129 + i * 222, 180, 48, 0xFFFF8FA3)
                    .disc(129 + i * 222, 360, 18, 0xFF5CC98B);
        }
        store.putFile(EXP_EXAMPLE, example.png(), "image/png");
        Object[][] reminders = {{"疫苗提醒", 1}, {"体检提醒", 2}, {"产检提醒", 3}};
        for (Object[] r : reminders) {
            store.table("reminder_kinds").insert(Json.obj("title", r[0], "biz_type", r[1]));
        }
    }

    /** A second of silence, 8 kHz 8-bit mono WAV: the sound of the seeded audio programmes. */
    private static byte[] silence() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 8000).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(8000);
        while (b.hasRemaining()) {
            b.put((byte) 0x80);
        }
        return b.array();
    }

    /** The vaccine as the app reads it, for one baby. */
    private static JsonObject vaccineJson(Req req, JsonObject v, JsonObject baby) {
        long vid = Json.lng(v, "id");
        long bid = Json.lng(baby, "id");
        long schedule = Json.lng(baby, "birthday") + Json.lng(v, "month") * 30 * DAY;
        JsonObject mark = req.table("vaccine_marks").first(m -> Json.lng(m, "bid") == bid && Json.lng(m, "vaccine_id") == vid);
        // The app switches a vaccine's reminder on with operation_type 0 and off with 1.
        boolean notice = req.table("vaccine_notices").first(m -> Json.lng(m, "bid") == bid
                && Json.lng(m, "vaccine_id") == vid && Json.lng(m, "operation_type") == 1) == null;
        long done = mark == null ? 0 : Json.lng(mark, "done");
        long at = mark != null && Json.lng(mark, "date") > 0 ? Json.lng(mark, "date") : schedule;
        return Json.obj("vaccine_id", vid, "name", Json.str(v, "name"), "time_desc", monthText(Json.lng(v, "month")),
                "gmt_schedule", at, "gmt_schedule_desc", date(at), "done", done, "switch_status", notice ? 1 : 0,
                "need_highlight", done == 0 && schedule < req.now() ? 1 : 0,
                "content", Json.arr(Json.obj("title", "预防疾病", "text", Json.str(v, "desc"))),
                "necessary", Json.lng(v, "necessary"), "is_chosen", chosen(req, v, bid) ? 1 : 0, "free", Json.lng(v, "free"));
    }

    private static boolean chosen(Req req, JsonObject v, long bid) {
        long vid = Json.lng(v, "id");
        return Json.lng(v, "free") == 1 || req.table("vaccine_choices").first(c -> Json.lng(c, "bid") == bid
                && Json.lng(c, "vaccine_id") == vid) != null;
    }

    static String monthText(long month) {
        return month == 0 ? "出生24小时内" : month < 12 || month % 12 != 0 ? month + "月龄" : month / 12 + "周岁";
    }

    private static JsonObject physicalJson(Req req, JsonObject p, JsonObject baby) {
        long pid = Json.lng(p, "id");
        long uid = req.uid();
        JsonObject mark = req.table("physical_marks").first(m -> Json.lng(m, "uid") == uid && Json.lng(m, "time_id") == pid
                && Json.lng(m, "bid") == Json.lng(baby, "id"));
        JsonArray content = new JsonArray();
        content.add(Json.obj("title", "检查项目", "text", Json.str(p, "items")));
        content.add(Json.obj("title", "说明", "text", Json.str(p, "desc")));
        return Json.obj("time_id", pid, "name", Json.str(p, "name"), "desc", Json.str(p, "desc"), "content", content,
                "done", mark == null ? 0 : Json.lng(mark, "action"),
                "gmt_schedule", mark != null && Json.lng(mark, "date") > 0 ? Json.lng(mark, "date")
                        : Json.lng(baby, "birthday") + Json.lng(p, "month") * 30 * DAY);
    }

    private static JsonObject careJson(Req req, JsonObject c, JsonObject baby) {
        String no = String.valueOf(Json.lng(c, "id"));
        long uid = req.uid();
        JsonObject mark = req.table("care_marks").first(m -> Json.lng(m, "uid") == uid && no.equals(Json.str(m, "care_no")));
        long due = baby == null ? 0 : Json.lng(baby, "due_date");
        long at = due - (40 - Json.lng(c, "week")) * 7 * DAY;
        long chosen = mark == null ? 0 : Json.lng(mark, "date");
        // A visit is marked from its day on.
        return Json.obj("care_no", no, "name", Json.str(c, "name"), "desc", Json.str(c, "desc"),
                "week_txt", "孕" + Json.lng(c, "week") + "周", "date", chosen > 0 ? date(chosen) : due > 0 ? date(at) : "",
                "done", mark != null && Json.lng(mark, "done") != 0, "disable", due > 0 && at > req.now());
    }

    /** The first of these vaccines that is in the baby's plan and not marked done (as vaccineJson shows it), or null. */
    private static JsonObject dueVaccine(Req req, JsonObject baby, List<JsonObject> vaccines) {
        for (JsonObject v : vaccines) {
            JsonObject vj = vaccineJson(req, v, baby);
            if (Json.lng(vj, "done") == 0 && Json.lng(vj, "is_chosen") == 1) {
                return vj;
            }
        }
        return null;
    }

    /** The tools rows as the tool home and the forum home's tool box list them. */
    static JsonArray toolsJson(Req req) {
        JsonArray tools = new JsonArray();
        for (JsonObject t : req.table("tools").all()) {
            tools.add(Json.obj("name", Json.str(t, "name"), "img", Json.str(t, "img"), "url", Json.str(t, "url")));
        }
        return tools;
    }

    /**
     * The care reminder due for the baby, as the forum home's tool_title: the first vaccine of its plan not marked done,
     * or while it is expected the first antenatal visit not marked done; null when none is, or when the user turned that
     * reminder kind (yuerbao.tool.reminder.switch, biz_type 1 vaccines, 3 antenatal care) off.
     */
    static JsonObject careDue(Req req, JsonObject baby) {
        boolean born = Babies.born(baby);
        long uid = req.uid();
        if (req.table("reminder_switches").first(s -> Json.lng(s, "uid") == uid && Json.lng(s, "biz_type") == (born ? 1 : 3)
                && Json.lng(s, "status") == 0) != null) {
            return null;
        }
        if (born) {
            List<JsonObject> vaccines = req.table("vaccines").all();
            vaccines.sort((a, b) -> Long.compare(Json.lng(a, "month"), Json.lng(b, "month")));
            JsonObject vj = dueVaccine(req, baby, vaccines);
            return vj == null ? null : Json.obj("care_id", Json.lng(vj, "vaccine_id"), "img", "",
                    "content", "接种提醒：" + Json.str(vj, "name") + " " + Json.str(vj, "gmt_schedule_desc"),
                    "target_url", "yuerbao://bb/forum/vaccine_detail?vaccine_id=" + Json.lng(vj, "vaccine_id"));
        }
        for (JsonObject c : Json.lng(baby, "due_date") > 0 ? req.table("antenatal_cares").all() : new ArrayList<JsonObject>()) {
            JsonObject cj = careJson(req, c, baby);
            if (!Json.bool(cj, "done")) {
                return Json.obj("care_id", Json.lng(c, "id"), "img", "", "content", "产检提醒：" + Json.str(cj, "name") + " " + Json.str(cj, "date"),
                        "target_url", "yuerbao://bb/antenatal/care_detail?care_num=" + Json.str(cj, "care_no"));
            }
        }
        return null;
    }

    static void register(Gateway g) {
        // Vaccines.
        g.registerLogin("yuerbao.tool.vaccine.chosen.list", req -> {
            JsonObject baby = Babies.myBaby(req);
            // chosen_type 0: the baby's plan (the free vaccines and the paid ones chosen for it); 1: the paid
            // (self-paid) vaccines to choose from, each with its is_chosen.
            boolean choosable = req.lng("chosen_type") == 1;
            JsonArray groups = new JsonArray();
            long lastMonth = -1;
            JsonArray current = null;
            // show_baby 1 marks the stage the baby's age has reached: the latest month not after its whole months.
            long birthday = Json.lng(baby, "birthday");
            long age = Babies.born(baby) ? Babies.months(birthday, (req.now() - birthday) / DAY) : -1;
            JsonObject reached = null;
            List<JsonObject> vaccines = req.table("vaccines").all();
            vaccines.sort((a, b) -> Long.compare(Json.lng(a, "month"), Json.lng(b, "month")));
            for (JsonObject v : vaccines) {
                if (choosable ? Json.lng(v, "free") == 1 : !chosen(req, v, Json.lng(baby, "id"))) {
                    continue;
                }
                if (Json.lng(v, "month") != lastMonth) {
                    lastMonth = Json.lng(v, "month");
                    current = new JsonArray();
                    groups.add(Json.obj("schedule_desc", monthText(lastMonth), "show_baby", 0, "vaccines", current));
                    reached = lastMonth <= age ? groups.get(groups.size() - 1).getAsJsonObject() : reached;
                }
                current.add(vaccineJson(req, v, baby));
            }
            if (reached != null) {
                reached.addProperty("show_baby", 1);
            }
            return Json.obj("schedule_list", groups, "count", groups.size(), "page", 1, "page_size", groups.size());
        });
        g.registerLogin("yuerbao.tool.vaccine.detail.get", req -> {
            JsonObject v = req.table("vaccines").get(req.needId("vaccine_id"));
            if (v == null) {
                throw new Fail(Fail.NOT_FOUND, "疫苗不存在");
            }
            return Json.obj("vaccine", vaccineJson(req, v, Babies.myBaby(req)));
        });
        g.registerLogin("yuerbao.tool.vaccine.mark", req -> {
            long bid = Json.lng(Babies.myBaby(req), "id");
            long vid = req.needId("vaccine_id");
            // Action type 1 sends the done flag (1 done, 0 undone) as action, 2 the chosen date (seconds).
            JsonObject mark = req.table("vaccine_marks").first(m -> Json.lng(m, "bid") == bid && Json.lng(m, "vaccine_id") == vid);
            if (mark == null) {
                mark = req.table("vaccine_marks").insert(Json.obj("bid", bid, "vaccine_id", vid, "uid", req.myId()));
            }
            mark.addProperty(req.lng("action_type") == 1 ? "done" : "date", req.lng("action"));
            return Json.obj("action", req.lng("action"), "action_type", req.lng("action_type"), "vaccine_id", vid);
        });
        g.registerLogin("yuerbao.tool.vaccine.notice.switch", req -> {
            long bid = Json.lng(Babies.myBaby(req), "id");
            long vid = req.needId("vaccine_id");
            req.table("vaccine_notices").deleteWhere(m -> Json.lng(m, "bid") == bid && Json.lng(m, "vaccine_id") == vid);
            req.table("vaccine_notices").insert(Json.obj("bid", bid, "vaccine_id", vid,
                    "operation_type", req.lng("operation_type")));
            return Json.obj("uid", req.myId(), "bid", bid);
        });
        // Paid vaccines are chosen (operation_type 0) or dropped (1) per baby.
        g.registerLogin("yuerbao.tool.vaccine.choose", req -> {
            long bid = Json.lng(Babies.myBaby(req), "id");
            long vid = req.needId("vaccine_id");
            req.table("vaccine_choices").deleteWhere(c -> Json.lng(c, "bid") == bid && Json.lng(c, "vaccine_id") == vid);
            if (req.lng("operation_type") == 0) {
                req.table("vaccine_choices").insert(Json.obj("bid", bid, "vaccine_id", vid));
            }
            return Json.obj("uid", req.myId(), "bid", bid, "vaccine_id", vid);
        });

        // Check-ups.
        g.registerLogin("yuerbao.tool.physical.list", req -> {
            JsonObject baby = Babies.myBaby(req);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : req.table("physicals").all()) {
                rows.add(physicalJson(req, p, baby));
            }
            return req.page(rows, "physical_examinations");
        });
        g.registerLogin("yuerbao.tool.physical.detail.get", req -> {
            JsonObject p = req.table("physicals").get(req.needId("time_id"));
            if (p == null) {
                throw new Fail(Fail.NOT_FOUND, "体检不存在");
            }
            return Json.obj("physical_examination", physicalJson(req, p, Babies.myBaby(req)));
        });
        g.registerLogin("yuerbao.tool.physical.mark", req -> {
            long bid = Json.lng(Babies.myBaby(req), "id");
            long tid = req.needId("time_id");
            long uid = req.myId();
            req.table("physical_marks").deleteWhere(m -> Json.lng(m, "uid") == uid && Json.lng(m, "time_id") == tid
                    && Json.lng(m, "bid") == bid);
            // Action 0 undoes; the check marks with -1 (done, no date), the date picker with 1 and the date.
            if (req.lng("action") != 0) {
                req.table("physical_marks").insert(Json.obj("uid", uid, "bid", bid, "time_id", tid,
                        "action", req.lng("action"), "date", req.lng("date")));
            }
            return Json.obj("time_id", String.valueOf(tid));
        });

        // Antenatal care.
        g.registerLogin("yuerbao.tool.antenatal.care.list", req -> {
            long bid = Babies.current(req);
            JsonObject baby = bid > 0 ? req.table("babies").get(bid) : null;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : req.table("antenatal_cares").all()) {
                rows.add(careJson(req, c, baby));
            }
            return req.page(rows, "antenatal_cares");
        });
        g.registerLogin("yuerbao.tool.antenatal.care.get", req -> {
            JsonObject c = req.table("antenatal_cares").get(req.needId("care_no"));
            if (c == null) {
                throw new Fail(Fail.NOT_FOUND, "产检不存在");
            }
            long bid = Babies.current(req);
            JsonObject out = careJson(req, c, bid > 0 ? req.table("babies").get(bid) : null);
            String no = String.valueOf(Json.lng(c, "id"));
            long uid = req.uid();
            out.addProperty("switch_status", req.table("care_notices").first(n -> Json.lng(n, "uid") == uid
                    && no.equals(Json.str(n, "care_no")) && Json.lng(n, "operation_type") == 0) == null ? 1 : 0);
            out.add("intro", Json.arr(Json.obj("title", "检查项目", "text", Json.str(c, "desc"))));
            return Json.obj("antenatal_care", out);
        });
        g.registerLogin("yuerbao.user.antenatal.care.mark", req -> {
            String no = req.need("care_no");
            long uid = req.myId();
            // As the vaccines: action type 1 sends the done flag as action, 2 the chosen date (seconds).
            JsonObject mark = req.table("care_marks").first(m -> Json.lng(m, "uid") == uid && no.equals(Json.str(m, "care_no")));
            if (mark == null) {
                mark = req.table("care_marks").insert(Json.obj("uid", uid, "care_no", no));
            }
            mark.addProperty(req.lng("action_type", 1) == 1 ? "done" : "date", req.lng("action"));
            return new JsonObject();
        });
        g.registerLogin("yuerbao.tool.antenatal.care.notice.switch", req -> {
            String no = req.need("care_no");
            long uid = req.myId();
            req.table("care_notices").deleteWhere(n -> Json.lng(n, "uid") == uid && no.equals(Json.str(n, "care_no")));
            req.table("care_notices").insert(Json.obj("uid", uid, "care_no", no, "operation_type", req.lng("operation_type")));
            return new JsonObject();
        });

        // Reminders: one switch per kind and user.
        g.registerLogin("yuerbao.tool.reminder.list", req -> {
            long uid = req.myId();
            JsonArray list = new JsonArray();
            for (JsonObject k : req.table("reminder_kinds").all()) {
                long type = Json.lng(k, "biz_type");
                JsonObject sw = req.table("reminder_switches").first(s -> Json.lng(s, "uid") == uid && Json.lng(s, "biz_type") == type);
                list.add(Json.obj("title", Json.str(k, "title"), "text", "", "biz_type", type,
                        "status", sw == null ? 1 : Json.lng(sw, "status")));
            }
            return Json.obj("reminder_lists", list, "notice_text", "");
        });
        g.registerLogin("yuerbao.tool.reminder.switch", req -> {
            long uid = req.myId();
            long type = req.lng("biz_type");
            req.table("reminder_switches").deleteWhere(s -> Json.lng(s, "uid") == uid && Json.lng(s, "biz_type") == type);
            req.table("reminder_switches").insert(Json.obj("uid", uid, "biz_type", type, "status", req.lng("status")));
            return new JsonObject();
        });

        // Due date: last period + 280 days, corrected for the cycle length.
        g.register("yuerbao.tool.birth.calculate", req -> {
            // The app sends the first day of the last period as year-month-day.
            long last = 0;
            try {
                last = new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(req.str("last_menses", "")).getTime();
            } catch (java.text.ParseException e) {
                last = req.lng("last_menses");
            }
            if (last > 100000000000L) {
                last /= 1000;
            }
            if (last <= 0) {
                throw new Fail(Fail.BAD_PARAM, "请选择末次月经日期");
            }
            long cycle = req.lng("menses_cycle", 28);
            return Json.obj("date", date(last + (280 + cycle - 28) * DAY));
        });

        registerGrowth(g);
        registerHome(g);
        registerWiki(g);
        registerExperts(g);
    }

    /** The standard at this month: the seeded month's, or interpolated between the seeded months around it. */
    private static JsonObject standardAt(Req req, long month) {
        JsonObject best = null;
        JsonObject next = null;
        for (JsonObject s : req.table("growth_standard").all()) {
            if (Json.lng(s, "month") <= month) {
                best = s;
            } else if (next == null) {
                next = s;
            }
        }
        if (best == null || next == null || Json.lng(best, "month") == month) {
            return best;
        }
        double f = (month - Json.lng(best, "month")) / (double) (Json.lng(next, "month") - Json.lng(best, "month"));
        JsonObject out = Json.obj("month", month);
        for (String k : new String[]{"height", "weight", "height_sd", "weight_sd"}) {
            out.addProperty(k, best.get(k).getAsDouble() + f * (next.get(k).getAsDouble() - best.get(k).getAsDouble()));
        }
        return out;
    }

    /** The value as sent: 75.5, 8.45 and 75 (not 75.0). */
    static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** The +-2 SD band of the standard, e.g. "59.0-63.8". */
    private static String range(JsonObject st, String key) {
        double m = st.get(key).getAsDouble();
        double sd = st.get(key + "_sd").getAsDouble();
        return String.format(Locale.US, "%.1f-%.1f", m - 2 * sd, m + 2 * sd);
    }

    /** "" when the value (0: not measured) lies in the standard's +-2 SD band, else "偏低" / "偏高". */
    private static String judge(JsonObject st, String key, double value) {
        if (value <= 0 || st == null) {
            return "";
        }
        double m = st.get(key).getAsDouble();
        double sd = st.get(key + "_sd").getAsDouble();
        return value < m - 2 * sd ? "偏低" : value > m + 2 * sd ? "偏高" : "";
    }

    private static void registerGrowth(Gateway g) {
        // A height/weight record is also a moment of the baby's timeline (render type 4); moment_id edits one.
        g.registerLogin("yuerbao.tool.baby.height.weight.mark", req -> {
            JsonObject baby = Babies.myBaby(req);
            long bid = Json.lng(baby, "id");
            long at = req.lng("gmt_record", req.now());
            // Either value may be left out (0).
            String text = ((req.dbl("height") > 0 ? "身高" + num(req.dbl("height")) + "cm " : "")
                    + (req.dbl("weight") > 0 ? "体重" + num(req.dbl("weight")) + "kg" : "")).trim();
            JsonObject moment = req.table("moments").get(req.lng("moment_id"));
            if (moment == null || Json.lng(moment, "bid") != bid || Json.lng(moment, "type") != 4) {
                moment = req.table("moments").insert(Json.obj("bid", bid, "uid", req.myId(), "type", 4, "gmt_create", req.now()));
            }
            long mid = Json.lng(moment, "id");
            Json.copy(Json.obj("gmt_record", at, "gmt_modified", req.now(), "content", text,
                    "height", String.valueOf(req.dbl("height")), "weight", String.valueOf(req.dbl("weight"))), moment,
                    "gmt_record", "gmt_modified", "content", "height", "weight");
            req.table("growth").deleteWhere(r -> Json.lng(r, "moment_id") == mid);
            req.table("growth").insert(Json.obj("bid", bid, "uid", req.myId(), "gmt_record", at, "gmt_modified", req.now(),
                    "height", req.dbl("height"), "weight", req.dbl("weight"), "moment_id", mid));
            return Json.obj("moment_id", String.valueOf(mid), "gmt_modified", req.now(), "content", text,
                    "baby_day", Babies.ageText(baby, at), "del_moments", new JsonArray());
        });
        Handler chart = req -> {
            JsonObject baby = Babies.myBaby(req);
            long bid = Json.lng(baby, "id");
            boolean height = req.method.contains("height");
            String key = height ? "height" : "weight";
            long birthday = Json.lng(baby, "birthday");
            JsonArray users = new JsonArray();
            JsonArray shows = new JsonArray();
            JsonArray ups = new JsonArray();
            JsonArray downs = new JsonArray();
            // The band month by month, as the history judges and writes it, from the day the baby turns that many months
            // to the next month's: the page reads a day's upper bound from the first point after the day and its lower
            // from the last point before it, so the lower line runs a day earlier.
            for (int m = 0; m <= 36; m++) {
                JsonObject s = standardAt(req, m);
                double sd = s.get(key + "_sd").getAsDouble();
                double up = Math.round((s.get(key).getAsDouble() + 2 * sd) * 10) / 10.0;
                double down = Math.round((s.get(key).getAsDouble() - 2 * sd) * 10) / 10.0;
                for (long day : new long[]{Babies.monthDay(birthday, m), Babies.monthDay(birthday, m + 1)}) {
                    ups.add(Json.obj("key", day, "value", up));
                    downs.add(Json.obj("key", day - 1, "value", down));
                }
            }
            for (JsonObject r : req.table("growth").newest(r -> Json.lng(r, "bid") == bid && r.get(key).getAsDouble() > 0)) {
                long day = Math.max(0, (Json.lng(r, "gmt_record") - birthday) / DAY);
                users.add(Json.obj("key", day, "value", r.get(key).getAsDouble()));
                JsonObject st = standardAt(req, Babies.months(birthday, day));
                // Judged as the history judges it: 1 low, 2 normal, 3 high (yuerbao.tool.baby.suggest.get).
                String verdict = judge(st, key, r.get(key).getAsDouble());
                shows.add(Json.obj("baby_day", Babies.ageText(baby, Json.lng(r, "gmt_record")),
                        "height_text", r.get("height").getAsDouble() + "cm", "weight_text", r.get("weight").getAsDouble() + "kg",
                        "standard_height_text", st == null ? "" : String.format(Locale.US, "%.1fcm", st.get("height").getAsDouble()),
                        "standard_weight_text", st == null ? "" : String.format(Locale.US, "%.1fkg", st.get("weight").getAsDouble()),
                        "suggest_type", verdict.isEmpty() ? 2 : "偏低".equals(verdict) ? 1 : 3,
                        "suggest_text", (height ? "身高" : "体重") + (verdict.isEmpty() ? "正常" : verdict)));
            }
            // One label a month, on the day the baby turns that many months (the page counts the days after it).
            JsonArray xMaps = new JsonArray();
            for (int m = 0; m <= 36; m++) {
                xMaps.add(Json.obj("key", Babies.monthDay(birthday, m), "value", m + "月"));
            }
            JsonArray yMaps = new JsonArray();
            for (int y = 0; y <= (height ? 110 : 20); y += height ? 10 : 2) {
                yMaps.add(Json.obj("key", y, "value", String.valueOf(y)));
            }
            return Json.obj("x_min", 0, "x_max", 36 * 30, "x_step", 30, "y_min", 0, "y_max", height ? 110 : 20,
                    "y_step", height ? 10 : 2, "x_maps", xMaps, "y_maps", yMaps, "scope_ups", ups,
                    "scope_downs", downs, "user_values", users, "user_value_shows", shows,
                    "today", Math.max(0, (req.now() - birthday) / DAY));
        };
        // The growth history (GrowthHistory): the records newest first, "limit" a page, older than the cursor
        // "gmt_record" (seconds; 0 on the first page, feed_type 2), each judged against the standard at its age;
        // standard_data is today's standard range while the baby is born.
        g.registerLogin("yuerbao.tool.baby.height.weight.list", req -> {
            JsonObject baby = Babies.myBaby(req);
            long bid = Json.lng(baby, "id");
            long before = req.lng("gmt_record");
            int limit = req.integer("limit", 20);
            long birthday = Json.lng(baby, "birthday");
            List<JsonObject> rows = req.table("growth").where(r -> Json.lng(r, "bid") == bid
                    && (before <= 0 || Json.lng(r, "gmt_record") < before));
            rows.sort((a, b) -> Long.compare(Json.lng(b, "gmt_record"), Json.lng(a, "gmt_record")));
            JsonArray list = new JsonArray();
            for (JsonObject r : rows.subList(0, Math.min(limit, rows.size()))) {
                long at = Json.lng(r, "gmt_record");
                JsonObject st = standardAt(req, Babies.months(birthday, Math.max(0, (at - birthday) / DAY)));
                double h = r.get("height").getAsDouble();
                double w = r.get("weight").getAsDouble();
                String hv = judge(st, "height", h);
                String wv = judge(st, "weight", w);
                String content = hv.isEmpty() && wv.isEmpty() ? "身高体重都在正常范围内"
                        : (hv.isEmpty() ? "" : "身高" + hv) + (!hv.isEmpty() && !wv.isEmpty() ? "，" : "") + (wv.isEmpty() ? "" : "体重" + wv)
                        + "，建议定期测量";
                list.add(Json.obj("baby_day", Babies.ageText(baby, at), "gmt_record", at,
                        "gmt_modified", Json.lng(r, "gmt_modified") > 0 ? Json.lng(r, "gmt_modified") : at,
                        "height_str", h > 0 ? num(h) : "--", "weight_str", w > 0 ? num(w) : "--",
                        "height_normal", hv.isEmpty(), "weight_normal", wv.isEmpty(), "content", content));
            }
            JsonObject out = Json.obj("feed_sgtzs", list);
            if (Babies.born(baby)) {
                JsonObject st = standardAt(req, Babies.months(birthday, Math.max(0, (req.now() - birthday) / DAY)));
                out.add("standard_data", Json.obj("baby_day", Babies.ageText(baby, req.now()),
                        "height_content", range(st, "height") + "cm", "weight_content", range(st, "weight") + "kg"));
            }
            return out;
        });
        g.registerLogin("yuerbao.tool.baby.height.list", chart);
        g.registerLogin("yuerbao.tool.baby.weight.list", chart);
        g.registerLogin("yuerbao.tool.baby.standard.get", req -> {
            JsonObject baby = Babies.myBaby(req);
            JsonObject s = standardAt(req, Babies.months(Json.lng(baby, "birthday"), Math.max(0, (req.now() - Json.lng(baby, "birthday")) / DAY)));
            double h = s.get("height").getAsDouble();
            double w = s.get("weight").getAsDouble();
            double hs = s.get("height_sd").getAsDouble();
            double ws = s.get("weight_sd").getAsDouble();
            JsonObject out = Json.obj("height_min", h - 2 * hs, "height_max", h + 2 * hs, "weight_min", w - 2 * ws,
                    "weight_max", w + 2 * ws);
            // The 标准说明 link opens the operator's page where one is stored (config "standard_help_url").
            JsonObject help = req.config("standard_help_url");
            if (help != null) {
                out.add("help_url", help.get("value"));
            }
            return out;
        });
        // Advice for a growth result kind (1 low, 2 normal, 3 high).
        g.register("yuerbao.tool.baby.suggest.get", req -> {
            long type = req.lng("suggest_type", 2);
            String[] titles = {"", "偏低", "正常", "偏高"};
            String title = type >= 1 && type <= 3 ? titles[(int) type] : titles[2];
            return Json.obj("title", "宝宝生长" + title, "sub_title", "参考WHO儿童生长标准", "suggest_type", String.valueOf(type),
                    "content", type == 2 ? "宝宝生长发育在正常范围内，继续保持均衡营养。" : "建议定期测量，必要时咨询儿科医生。");
        });
    }

    private static void registerHome(Gateway g) {
        g.register("yuerbao.tool.homepage.get", req -> {
            JsonArray tools = toolsJson(req);
            JsonArray reminders = new JsonArray();
            long bid = Babies.current(req);
            JsonObject baby = bid > 0 ? req.table("babies").get(bid) : null;
            JsonObject vj = baby != null && Babies.born(baby) ? dueVaccine(req, baby, req.table("vaccines").all()) : null;
            if (vj != null) {
                reminders.add(Json.obj("name", Json.str(vj, "name"), "sub_desc", Json.str(vj, "gmt_schedule_desc"),
                        "notice_text", "待接种", "show_mark_button", 1, "biz_type", 1, "biz_id", Json.lng(vj, "vaccine_id")));
            }
            JsonArray recommends = new JsonArray();
            for (JsonObject w : req.table("wikis").all()) {
                recommends.add(Json.obj("biz_type", 3, "biz_id", Json.lng(w, "id"), "subject", Json.str(w, "subject"),
                        "summary", Json.str(w, "content"), "img", ""));
            }
            JsonArray hot = new JsonArray();
            for (JsonObject p : req.table("posts").newest(p -> !Json.bool(p, "deleted"))) {
                if (hot.size() < 5) {
                    hot.add(ForumMethods.postJson(req, p));
                }
            }
            return Json.obj("type", baby == null ? 0 : Babies.born(baby) ? 2 : 1, "tools", tools, "has_more_tool", false,
                    "today_recommends", recommends, "today_reminders", reminders, "hot_posts", hot, "has_checkin", false,
                    "grow_change", Json.obj("baby_day", baby == null ? "" : Babies.ageText(baby, req.now()),
                            "select_day", req.now(), "select_day_text", date(req.now()), "is_current_day", true),
                    "search_desc", "搜索知识、帖子、食谱");
        });
    }

    /** A wiki comment (an "experience") as ToolKnowledgeCommentBean. */
    static JsonObject wikiCommentJson(Req req, JsonObject c) {
        long cid = Json.lng(c, "id");
        long uid = req.uid();
        JsonObject author = UserMethods.userById(req, Json.lng(c, "uid"));
        JsonObject user = Json.obj("uid", String.valueOf(Json.lng(c, "uid")), "nick", Json.str(author, "nick"),
                "avatar", UploadRoutes.abs(req, Json.str(author, "avatar")));
        int children = req.table("wiki_comments").where(x -> Json.lng(x, "parent_id") == cid).size();
        int likes = req.table("likes").where(l -> "wiki_comment".equals(Json.str(l, "kind")) && Json.lng(l, "target") == cid).size();
        boolean liked = req.table("likes").first(l -> "wiki_comment".equals(Json.str(l, "kind"))
                && Json.lng(l, "target") == cid && Json.lng(l, "uid") == uid) != null;
        JsonObject wiki = req.table("wikis").get(Json.lng(c, "wiki_id"));
        JsonArray imgs = new JsonArray();
        JsonArray stored = c.has("imgs") ? c.getAsJsonArray("imgs") : new JsonArray();
        for (int i = 0; i < stored.size(); i++) {
            imgs.add(UploadRoutes.abs(req, stored.get(i).getAsString()));
        }
        List<JsonObject> babies = Babies.babiesOf(req, Json.lng(c, "uid"));
        return Json.obj("comment_id", String.valueOf(cid), "parent_id", String.valueOf(Json.lng(c, "parent_id")),
                "life_cycle_at", babies.isEmpty() ? "" : Babies.ageText(babies.get(0), Json.lng(c, "gmt_create")),
                "uid", String.valueOf(Json.lng(c, "uid")), "content", Json.str(c, "content"),
                "child_count", String.valueOf(children), "child_count_int", children,
                "wiki_id", String.valueOf(Json.lng(c, "wiki_id")), "created_at", date(Json.lng(c, "gmt_create")),
                "like_count", String.valueOf(likes), "like_count_int", likes, "like_status", liked ? 1 : 0,
                "favorited", Favorites.has(req, 3, cid) ? 1 : 0, "imgs", imgs, "user", user,
                "wiki", wiki == null ? null : Json.obj("subject", Json.str(wiki, "subject"),
                        "target_url", "yuerbao://bb/forum/wiki_detail?wiki_id=" + Json.lng(wiki, "id")));
    }

    private static void registerWiki(Gateway g) {
        g.register("yuerbao.forum.wiki.detail.get", req -> {
            long wid = req.needId("wiki_id");
            JsonObject w = req.table("wikis").get(wid);
            if (w == null) {
                throw new Fail(Fail.NOT_FOUND, "文章不存在");
            }
            w.addProperty("view_cnt", Json.lng(w, "view_cnt") + 1);
            long uid = req.uid();
            List<JsonObject> comments = req.table("wiki_comments").newest(c -> Json.lng(c, "wiki_id") == wid && Json.lng(c, "parent_id") == 0);
            JsonArray top = new JsonArray();
            for (JsonObject c : comments) {
                if (top.size() < 3) {
                    top.add(wikiCommentJson(req, c));
                }
            }
            int useful = req.table("wiki_opinions").where(o -> Json.lng(o, "wiki_id") == wid && Json.lng(o, "opinion_type") == 1).size();
            int useless = req.table("wiki_opinions").where(o -> Json.lng(o, "wiki_id") == wid && Json.lng(o, "opinion_type") == 2).size();
            JsonObject mine = req.table("wiki_opinions").first(o -> Json.lng(o, "wiki_id") == wid && Json.lng(o, "uid") == uid);
            int total = Math.max(1, useful + useless);
            JsonArray recommend = new JsonArray();
            for (JsonObject other : req.table("wikis").where(x -> Json.lng(x, "id") != wid)) {
                recommend.add(Json.obj("wiki_id", Json.lng(other, "id"), "subject", Json.str(other, "subject"),
                        "read_cnt", String.valueOf(Json.lng(other, "read_cnt")), "img", "",
                        "target_url", "yuerbao://bb/forum/wiki_detail?wiki_id=" + Json.lng(other, "id")));
            }
            String h5 = "<html><body><h2>" + Json.str(w, "subject") + "</h2><p>" + Json.str(w, "content") + "</p></body></html>";
            // A wiki that an audio programme explains carries that programme (FeedAudio), which its page plays.
            JsonObject a = req.table("audios").first(x -> Json.lng(x, "wiki_id") == wid);
            JsonObject audio = a == null ? null : Json.obj("audio_id", Json.lng(a, "id"), "audio_title", Json.str(a, "title"),
                    "top_title", Json.str(a, "title"), "audio_period", Json.str(a, "age_name"), "avatars", new JsonArray(),
                    "listener_cnt_desc", Json.lng(a, "listened") + "人听过", "audio_urls", audioUrls(req, a), "wiki_id", wid,
                    "target_url", "yuerbao://bb/forum/yuer_audio");
            // Its next-episode bar names and opens the next programme of its list (yuerbao.mom.audio.list of its age); the last has none.
            List<JsonObject> episodes = a == null ? new ArrayList<>() : req.table("audios").where(x -> Json.lng(x, "age") == Json.lng(a, "age"));
            int at = episodes.indexOf(a);
            if (at >= 0 && at + 1 < episodes.size()) {
                JsonObject next = episodes.get(at + 1);
                audio.addProperty("next_audio_title", "下期预告：" + Json.str(next, "title"));
                audio.addProperty("next_target_url", "yuerbao://bb/forum/wiki_detail?wiki_id=" + Json.lng(next, "wiki_id"));
            }
            return Json.obj("wiki", Json.obj("subject", Json.str(w, "subject"), "share_summary", Json.str(w, "content"),
                    "h5", h5, "is_read", req.table("wiki_reads").first(r -> Json.lng(r, "wiki_id") == wid && Json.lng(r, "uid") == uid) != null ? 1 : 0,
                    "useful_rate", useful * 100 / total + "%", "useless_rate", useless * 100 / total + "%",
                    "view_cnt_text", Json.lng(w, "view_cnt") + "阅读", "comment_cnt", comments.size(),
                    "comment_cnt_text", comments.size() + "条经验", "favorited", Favorites.has(req, 2, wid) ? 1 : 0,
                    "share_url", BackendServer.SHARE_SITE + "/share/wiki/" + wid, "comments", top,
                    "opinion_type", mine == null ? 0 : Json.lng(mine, "opinion_type"),
                    "comment_btn_text", "分享经验", "comment_input_default", "分享你的经验", "wiki_audio", audio),
                    "recommend_wikis", recommend);
        });
        g.register("yuerbao.forum.wiki.comment.list", req -> {
            long wid = req.needId("wiki_id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : req.table("wiki_comments").newest(c -> Json.lng(c, "wiki_id") == wid && Json.lng(c, "parent_id") == 0)) {
                rows.add(wikiCommentJson(req, c));
            }
            return req.page(rows, "comments");
        });
        g.register("yuerbao.forum.wiki.comment.children.list", req -> {
            long cid = req.needId("comment_id");
            JsonObject parent = req.table("wiki_comments").get(cid);
            if (parent == null) {
                throw new Fail(Fail.NOT_FOUND, "经验不存在");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : req.table("wiki_comments").where(c -> Json.lng(c, "parent_id") == cid)) {
                rows.add(wikiCommentJson(req, c));
            }
            JsonObject out = req.page(rows, "child_comments");
            out.add("comments", out.get("child_comments"));
            JsonObject comment = wikiCommentJson(req, parent);
            // The first call of the experience pager also gets the ids of the wiki's experiences, in the order of
            // yuerbao.forum.wiki.comment.list, to page through.
            if (req.lng("is_first") == 1) {
                long wid = Json.lng(parent, "wiki_id");
                JsonArray ids = new JsonArray();
                for (JsonObject c : req.table("wiki_comments").newest(c -> Json.lng(c, "wiki_id") == wid && Json.lng(c, "parent_id") == 0)) {
                    ids.add(String.valueOf(Json.lng(c, "id")));
                }
                comment.add("nearly_comment_ids", ids);
            }
            out.add("comment", comment);
            // Recommended below it (ExpRecommendItem): the wiki's other experiences, each opening its own detail.
            JsonArray recommend = new JsonArray();
            for (JsonObject c : req.table("wiki_comments").newest(c -> Json.lng(c, "wiki_id") == Json.lng(parent, "wiki_id")
                    && Json.lng(c, "parent_id") == 0 && Json.lng(c, "id") != cid)) {
                JsonObject author = UserMethods.userById(req, Json.lng(c, "uid"));
                JsonArray imgs = c.has("imgs") ? c.getAsJsonArray("imgs") : new JsonArray();
                recommend.add(Json.obj("content", Json.str(c, "content"), "nick", Json.str(author, "nick"),
                        "avatar", UploadRoutes.abs(req, Json.str(author, "avatar")),
                        "image_url", imgs.size() > 0 ? UploadRoutes.abs(req, imgs.get(0).getAsString()) : null,
                        "target_wiki_id", String.valueOf(Json.lng(c, "wiki_id")), "target_id", String.valueOf(Json.lng(c, "id")),
                        "target_url", "yuerbao://bb/forum/experience_detail?comment_id=" + Json.lng(c, "id")));
            }
            out.add("recommend_list", recommend);
            return out;
        });
        g.registerLogin("yuerbao.forum.wiki.comment.add", req -> {
            long wid = req.needId("wiki_id");
            if (req.table("wikis").get(wid) == null) {
                throw new Fail(Fail.NOT_FOUND, "文章不存在");
            }
            JsonObject c = req.table("wiki_comments").insert(Json.obj("wiki_id", wid, "uid", req.myId(),
                    "parent_id", req.lng("parent_id"), "content", req.need("content"), "imgs", Forum.list(req.str("imgs")),
                    "gmt_create", req.now()));
            JsonObject parent = req.table("wiki_comments").get(req.lng("parent_id"));
            if (parent != null) {
                MessageMethods.notice(req, Json.lng(parent, "uid"), "comment", "回复了你的经验", "wiki_comment", Json.lng(parent, "id"));
            }
            return Json.obj("comment_id", String.valueOf(Json.lng(c, "id")));
        });
        Handler like = req -> {
            long cid = req.needId("comment_id");
            JsonObject c = req.table("wiki_comments").get(cid);
            if (c == null) {
                throw new Fail(Fail.NOT_FOUND, "经验不存在");
            }
            Forum.setLike(req, "wiki_comment", cid, req.method.endsWith(".add"), Json.lng(c, "uid"));
            return Json.obj("comment_id", String.valueOf(cid));
        };
        g.registerLogin("yuerbao.forum.wiki.comment.like.add", like);
        g.registerLogin("yuerbao.forum.wiki.comment.like.delete", like);
        // Useful (1) / useless (2) vote on an article; action 0 takes the vote back.
        g.registerLogin("yuerbao.forum.wiki.opinion", req -> {
            long wid = req.needId("wiki_id");
            long uid = req.myId();
            req.table("wiki_opinions").deleteWhere(o -> Json.lng(o, "wiki_id") == wid && Json.lng(o, "uid") == uid);
            long type = req.lng("opinion_type");
            if (req.lng("action", 1) != 0 && type > 0) {
                req.table("wiki_opinions").insert(Json.obj("wiki_id", wid, "uid", uid, "opinion_type", type));
            }
            return Json.obj("opinion_type", req.lng("action", 1) != 0 ? type : 0);
        });
        g.registerLogin("yuerbao.forum.wiki.read.add", req -> {
            long wid = req.needId("wiki_id");
            long uid = req.myId();
            JsonObject w = req.table("wikis").get(wid);
            if (w == null) {
                throw new Fail(Fail.NOT_FOUND, "文章不存在");
            }
            if (req.table("wiki_reads").first(r -> Json.lng(r, "wiki_id") == wid && Json.lng(r, "uid") == uid) == null) {
                req.table("wiki_reads").insert(Json.obj("wiki_id", wid, "uid", uid));
                w.addProperty("read_cnt", Json.lng(w, "read_cnt") + 1);
            }
            int count = req.table("wiki_reads").where(r -> Json.lng(r, "uid") == uid).size();
            return Json.obj("share_info", Json.obj("cnt", count, "wiki_subject", Json.str(w, "subject"),
                    "share_desc", "已读" + count + "篇", "user_info", Json.obj("nick", Json.str(req.me(), "nick"),
                            "avatar", UploadRoutes.abs(req, Json.str(req.me(), "avatar")))));
        });
        Handler share = req -> {
            req.table("shares").insert(Json.obj("uid", req.uid(), "method", req.method,
                    "target", req.lng("wiki_id", req.lng("comment_id", req.lng("post_id")))));
            return new JsonObject();
        };
        g.register("yuerbao.forum.wiki.share.add", share);
        g.register("yuerbao.forum.wiki.comment.share.add", share);
        g.register("yuerbao.forum.post.share.add", share);

        g.register("yuerbao.forum.search.config.get", req -> {
            List<String> hot = new ArrayList<>();
            for (JsonObject s : req.table("searches").newest(s -> true)) {
                String k = Json.str(s, "keyword");
                if (!hot.contains(k) && hot.size() < 8) {
                    hot.add(k);
                }
            }
            return Json.obj("keyword", "", "from_source", req.str("from_source"), "hot_keywords", hot,
                    "desc", "搜索知识、帖子、食谱、用户", "tabs", Json.arr("all", "wiki", "question", "post", "recipe", "user"));
        });
        Handler search = req -> Forum.search(req);
        for (String m : new String[]{"yuerbao.forum.integral.search", "yuerbao.tool.wiki.search", "yuerbao.forum.wenda.search",
                "yuerbao.forum.post.search", "yuerbao.forum.recipe.search", "yuerbao.user.search"}) {
            g.register(m, search);
        }
    }

    /** The first answer to a question post by someone other than the asker, who answers as the expert; or null. */
    private static JsonObject answerOf(Req req, JsonObject p) {
        return req.table("post_comments").first(c -> Json.lng(c, "post_id") == Json.lng(p, "id")
                && Json.lng(c, "uid") != Json.lng(p, "uid"));
    }

    /** The answering expert as DoctorInfo (empty while nobody has answered: the rows read its fields). */
    private static JsonObject doctorJson(Req req, JsonObject answer) {
        if (answer == null) {
            return new JsonObject();
        }
        JsonObject u = UserMethods.userById(req, Json.lng(answer, "uid"));
        return Json.obj("name", Json.str(u, "nick"), "avatar", UploadRoutes.abs(req, Json.str(u, "avatar")));
    }

    /**
     * Expert Q&A: questions are the users' "question" posts; the first answer by another user is the expert's reply.
     */
    private static void registerExperts(Gateway g) {
        g.register("yuerbao.mom.problem.top.get", req -> Json.obj("patient_num", String.valueOf(req.table("users").size()),
                "tabs", Json.arr(Json.obj("tab_id", 1, "tab_name", "全部")), "hot_keywords", new JsonArray(),
                "default_keyword", "", "ask_texts", new JsonArray(), "recom_doctors", new JsonArray(),
                "ask_target_url", "yuerbao://bb/forum/create_question", "has_unread", false));
        Handler list = req -> {
            String keyword = req.str("keyword");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : req.table("posts").newest(p -> "question".equals(Json.str(p, "kind")) && !Json.bool(p, "deleted")
                    && (keyword == null || String.valueOf(Json.str(p, "subject")).contains(keyword)))) {
                JsonObject answer = answerOf(req, p);
                List<JsonObject> babies = Babies.babiesOf(req, Json.lng(p, "uid"));
                rows.add(Json.obj("content", Json.str(p, "subject"),
                        "target_url", "yuerbao://bb/forum/post_detail?post_id=" + Json.lng(p, "id"),
                        "doctor", doctorJson(req, answer),
                        "reply", answer == null ? new JsonObject() : Json.obj("type", "text", "content", Json.str(answer, "content")),
                        "patient", Json.obj("age", babies.isEmpty() ? "" : Babies.ageText(babies.get(0), Json.lng(p, "gmt_create")))));
            }
            if (keyword != null) {
                req.table("searches").insert(Json.obj("keyword", keyword, "uid", req.uid()));
            }
            return req.page(rows, "problems");
        };
        g.register("yuerbao.mom.problem.tab.list", list);
        g.register("yuerbao.mom.problem.search", list);
        g.registerLogin("yuerbao.mom.problem.mine.list", req -> {
            long uid = req.myId();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : req.table("posts").newest(p -> "question".equals(Json.str(p, "kind")) && Json.lng(p, "uid") == uid)) {
                JsonObject answer = answerOf(req, p);
                // Status 1: a new question; 3: answered, not yet seen.
                rows.add(Json.obj("content", Json.str(p, "subject"), "show_time", date(Json.lng(p, "gmt_create")),
                        "status", answer != null ? 3 : 1, "status_desc", answer != null ? "已回答" : "待回答",
                        "doctor", doctorJson(req, answer),
                        "target_url", "yuerbao://bb/forum/post_detail?post_id=" + Json.lng(p, "id")));
            }
            JsonObject out = req.page(rows, "problems");
            out.addProperty("empty_target_url", "yuerbao://bb/forum/create_question");
            return out;
        });
        // One-minute audio: the operator's programmes, table "audios" (title, age: the months from which it suits, 1 or more,
        // age_name: its tab, urls: stored keys of its parts, wiki_id, listened), seeded with a few; one tab
        // per age, the baby's own selected.
        g.register("yuerbao.mom.audio.tab.list", req -> {
            List<JsonObject> audios = req.table("audios").all();
            audios.sort((a, b) -> Long.compare(Json.lng(a, "age"), Json.lng(b, "age")));
            long bid = Babies.current(req);
            JsonObject baby = bid > 0 ? req.table("babies").get(bid) : null;
            long months = baby == null || !Babies.born(baby) ? 0 : (req.now() - Json.lng(baby, "birthday")) / (30 * DAY);
            JsonArray ages = new JsonArray();
            long selected = 0;
            long last = -1;
            long listened = 0;
            for (JsonObject a : audios) {
                listened += Json.lng(a, "listened");
                if (Json.lng(a, "age") != last) {
                    last = Json.lng(a, "age");
                    ages.add(Json.obj("key", last, "name", Json.str(a, "age_name"), "icon", ""));
                    selected = last <= months || selected == 0 ? last : selected;
                }
            }
            return Json.obj("age_maps", ages, "selected_age", selected, "title", "一分钟听育儿",
                    "sub_title", "每天一分钟，育儿知识听得到", "listening_desc", listened + "人听过",
                    "listening_avatars", new JsonArray());
        });
        g.register("yuerbao.mom.audio.list", req -> {
            JsonObject one = req.table("audios").get(req.lng("audio_id"));
            long age = req.lng("age", one == null ? 0 : Json.lng(one, "age"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : req.table("audios").where(a -> age == 0 || Json.lng(a, "age") == age)) {
                rows.add(Json.obj("audio_id", Json.lng(a, "id"), "audio_title", Json.str(a, "title"),
                        "listened_cnt", Json.lng(a, "listened") + "人听过", "audio_urls", audioUrls(req, a), "wiki_id", Json.lng(a, "wiki_id"),
                        "target_url", "yuerbao://bb/forum/wiki_detail?wiki_id=" + Json.lng(a, "wiki_id")));
            }
            return req.page(rows, "audio_list");
        });
    }

    /** The addresses of an audio programme's stored parts. */
    private static JsonArray audioUrls(Req req, JsonObject a) {
        JsonArray urls = new JsonArray();
        JsonArray stored = a.has("urls") ? a.getAsJsonArray("urls") : new JsonArray();
        for (int i = 0; i < stored.size(); i++) {
            urls.add(UploadRoutes.abs(req, stored.get(i).getAsString()));
        }
        return urls;
    }
}
