package com.obterel.yuerbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.antenatal.AntenatalCareListActivity;
import com.obterel.yuerbao.tool.antenatal.AntenatalDetailActivity;
import com.obterel.yuerbao.tool.exp.ToolExpDetailActivity;
import com.obterel.yuerbao.tool.exp.ToolExpEditActivity;
import com.obterel.yuerbao.tool.growth.activity.EditWeightAndHeightActivity;
import com.obterel.yuerbao.tool.growth.activity.GrowthActivity;
import com.obterel.yuerbao.tool.growth.activity.InputWeightAndHeightActivity;
import com.obterel.yuerbao.tool.knowledge.ToolKnowledgeDetailActivity;
import com.obterel.yuerbao.tool.knowledge.widget.KnowledgeAllExpActivity;
import com.obterel.yuerbao.tool.physical.PhysicalDetailActivity;
import com.obterel.yuerbao.tool.physical.PhysicalListActivity;
import com.obterel.yuerbao.tool.professor.activity.MyProfessorQuestionActivity;
import com.obterel.yuerbao.tool.professor.activity.ProfessorHotTagActivity;
import com.obterel.yuerbao.tool.professor.activity.ProfessorQuestionActivity;
import com.obterel.yuerbao.tool.remind.activity.RemindManagerActivity;
import com.obterel.yuerbao.tool.search.SearchActivity;
import com.obterel.yuerbao.tool.vaccine.AddVaccineActivity;
import com.obterel.yuerbao.tool.vaccine.VaccineDetailActivity;
import com.obterel.yuerbao.tool.vaccine.VaccineListActivity;
import com.obterel.yuerbao.tool.yueraudio.activity.YuerAudioActivtiy;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.Store;

/**
 * One job of the parenting tools each, opened by its route as the app opens it, against the backend
 * stand-in: a signed-in user with a baby born about 100 days ago, due date set.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolJobsTest {

    private AppHost host;
    private long bid;
    private Store store;

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.backend();
    }

    @Before
    public void signInWithBaby() throws Exception {
        store = AppHost.backend().store();
        host = new AppHost();
        bid = ToolFixture.signInWithBaby(host);
    }

    private Activity open(String url) {
        assertTrue(url, HBRouter.open(host.top(), url));
        return host.run(3000);
    }

    private List<String> texts(Activity activity) {
        return AppHost.visibleTexts(activity);
    }

    @Test
    public void vaccineListShowsThePlan() {
        Activity top = open("yuerbao://bb/forum/vaccine_list");
        assertEquals(VaccineListActivity.class, top.getClass());
        assertTrue(texts(top).contains("乙肝疫苗（第一针）"));
    }

    @Test
    public void vaccineDetailMarksDone() {
        Activity top = open("yuerbao://bb/forum/vaccine_detail?vaccine_id=1");
        assertEquals(VaccineDetailActivity.class, top.getClass());
        top.findViewById(R.id.iv_check).performClick();
        host.run(2000);
        assertNotNull(store.table("vaccine_marks").first(m -> m.get("bid").getAsLong() == bid
                && m.get("vaccine_id").getAsLong() == 1));
        assertTrue(top.findViewById(R.id.iv_check).isSelected());
    }

    @Test
    public void addVaccineListsSelfPaidOnes() {
        // A paid vaccine chosen earlier (the stand-in's chosen_type=1 answers only chosen ones).
        long paid = store.table("vaccines").first(v -> "13价肺炎球菌疫苗".equals(v.get("name").getAsString()))
                .get("id").getAsLong();
        JsonObject choice = new JsonObject();
        choice.addProperty("bid", bid);
        choice.addProperty("vaccine_id", paid);
        store.table("vaccine_choices").insert(choice);
        Activity top = open("yuerbao://bb/forum/add_vaccine");
        assertEquals(AddVaccineActivity.class, top.getClass());
        // The paid ones come after the first months' free ones: scroll to the end of the list.
        RecyclerView list = recyclerView(top.getWindow().getDecorView());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.run(500);
        assertTrue(texts(top).toString(), texts(top).contains("13价肺炎球菌疫苗"));
    }

    private static RecyclerView recyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recyclerView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void antenatalCareListShowsTheSchedule() {
        Activity top = open("yuerbao://bb/antenatal/care_list");
        assertEquals(AntenatalCareListActivity.class, top.getClass());
        assertTrue(texts(top).contains("第一次产检"));
    }

    @Test
    public void antenatalDetailMarksTheVisitDone() {
        Activity top = open("yuerbao://bb/antenatal/care_detail?care_num=1");
        assertEquals(AntenatalDetailActivity.class, top.getClass());
        assertTrue(texts(top).contains("第一次产检"));
        top.findViewById(R.id.tv_done_status).performClick();
        host.run(2000);
        assertNotNull(store.table("care_marks").first(m -> "1".equals(m.get("care_no").getAsString())
                && m.get("action").getAsLong() != 0));
    }

    @Test
    public void physicalListAndDetail() {
        Activity list = open("yuerbao://bb/forum/physical_list");
        assertEquals(PhysicalListActivity.class, list.getClass());
        assertTrue(texts(list).contains("满月体检"));
        // The route gives the id as a String extra.
        Activity detail = open("yuerbao://bb/forum/physical_detail?physical_id=1");
        assertEquals(PhysicalDetailActivity.class, detail.getClass());
        assertTrue(texts(detail).contains("满月体检"));
    }

    @Test
    public void heightAndWeightAreRecordedAndCharted() {
        Activity edit = open("yuerbao://yb/tool/edit_height_weight?baby_id=" + bid);
        assertEquals(EditWeightAndHeightActivity.class, edit.getClass());
        enterValue(edit, R.id.ll_height, "62.5");
        enterValue(edit, R.id.ll_weight, "6.8");
        edit.findViewById(R.id.tv_save).performClick();
        host.run(2000);
        JsonObject record = store.table("growth").first(r -> r.get("bid").getAsLong() == bid);
        assertNotNull(record);
        assertEquals(62.5, record.get("height").getAsDouble(), 0.01);
        assertEquals(6.8, record.get("weight").getAsDouble(), 0.01);

        Activity chart = open("yuerbao://yb/tool/sgtz_record");
        assertEquals(GrowthActivity.class, chart.getClass());
        host.run(2000);
        assertTrue(texts(chart).toString(), texts(chart).toString().contains("62.5"));
    }

    /** Taps a value row, types into the input screen it opens and hands the result back. */
    private void enterValue(Activity edit, int rowId, String value) {
        edit.findViewById(rowId).performClick();
        Intent started = shadowOf(edit).getNextStartedActivityForResult().intent;
        ActivityController<InputWeightAndHeightActivity> input =
                Robolectric.buildActivity(InputWeightAndHeightActivity.class, started).setup();
        ((EditText) input.get().findViewById(R.id.et_input_num)).setText(value);
        input.get().findViewById(R.id.tv_confirm).performClick();
        shadowOf(edit).receiveResult(started, Activity.RESULT_OK, shadowOf(input.get()).getResultIntent());
        input.destroy();
    }

    @Test
    public void wikiDetailShowsTheArticle() {
        Activity top = open("yuerbao://bb/forum/wiki_detail?wiki_id=1");
        assertEquals(ToolKnowledgeDetailActivity.class, top.getClass());
        assertTrue(texts(top).contains("新生儿黄疸怎么办"));
    }

    @Test
    public void sharedExperienceIsShownInItsWikiAndInDetail() {
        Activity edit = open("yuerbao://bb/forum/share_experience?wiki_id=1");
        assertEquals(ToolExpEditActivity.class, edit.getClass());
        String text = "宝宝出生第三天开始有点黄，我们每天上午抱他到窗边晒十几分钟太阳，多喂奶多排便，两周左右就退了。";
        ((EditText) edit.findViewById(R.id.edt_body)).setText(text);
        shadowOf(edit).clickMenuItem(1);
        host.run(3000);
        JsonObject posted = store.table("wiki_comments").first(c -> text.equals(c.get("content").getAsString()));
        assertNotNull(posted);

        Activity all = open("yuerbao://bb/forum/all_experience?wiki_id=1");
        assertEquals(KnowledgeAllExpActivity.class, all.getClass());
        assertTrue(texts(all).contains(text));

        Activity detail = open("yuerbao://bb/forum/experience_detail?comment_id=" + posted.get("id").getAsLong());
        assertEquals(ToolExpDetailActivity.class, detail.getClass());
        assertTrue(texts(detail).contains(text));
    }

    @Test
    public void remindersSwitchOff() {
        Activity top = open("yuerbao://bb/forum/child_care_reminders_manage");
        assertEquals(RemindManagerActivity.class, top.getClass());
        assertTrue(texts(top).contains("疫苗提醒"));
        SwitchCompat first = top.findViewById(R.id.switch_muti_choice);
        first.performClick();
        host.run(2000);
        assertNotNull(store.table("reminder_switches").first(s -> s.get("status").getAsLong() == 0));
    }

    @Test
    public void searchShowsResultsForAKeyword() {
        Activity top = open("yuerbao://bb/forum/search?keyword=" + "黄疸");
        assertEquals(SearchActivity.class, top.getClass());
        top.findViewById(R.id.tv_search_action).performClick();
        host.run(3000);
        assertTrue(texts(top).toString(), texts(top).toString().contains("黄疸"));
    }

    @Test
    public void expertQuestionScreensOpen() {
        assertEquals(ProfessorQuestionActivity.class, open("yuerbao://bb/forum/professor_question").getClass());
        assertEquals(ProfessorHotTagActivity.class, open("yuerbao://bb/forum/professor_hot_tag?tag_name=发烧").getClass());
        assertEquals(MyProfessorQuestionActivity.class, open("yuerbao://bb/forum/my_professor_question").getClass());
    }

    @Test
    public void parentingAudioListsItsAgeTabs() {
        Activity top = open("yuerbao://bb/forum/yuer_audio");
        assertEquals(YuerAudioActivtiy.class, top.getClass());
        assertTrue(texts(top).size() > 1);
    }
}
