/*
 * Drives the app's parenting tools one job per test: each test opens a page by its route (or by a
 * tap, as the app does), clicks its views, runs the main looper through host.run, then checks what
 * the page shows and what rows the backend's Store now holds. Before each test a new user with one
 * baby is signed in and the app is launched, and after it every page is closed, so host, bid and
 * store belong to the current test only. Seed data goes straight into Store tables before a page
 * opens. Some tests hold the monitor of a Store table so that the backend's answer waits until the
 * block ends, which lets a page be turned, finished or swiped while its request is still open.
 */
package com.obterel.yuerbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.badge.BadgeManager;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.antenatal.AntenatalCareListActivity;
import com.obterel.yuerbao.tool.antenatal.AntenatalDetailActivity;
import com.obterel.yuerbao.tool.exp.ToolExpDetailActivity;
import com.obterel.yuerbao.tool.exp.ToolExpEditActivity;
import com.obterel.yuerbao.tool.growth.activity.EditWeightAndHeightActivity;
import com.obterel.yuerbao.tool.growth.activity.GrowthActivity;
import com.obterel.yuerbao.tool.growth.activity.InputWeightAndHeightActivity;
import com.obterel.yuerbao.tool.home.ToolChangeGrowthActivity;
import com.obterel.yuerbao.tool.knowledge.ToolKnowledgeDetailActivity;
import com.obterel.yuerbao.tool.knowledge.widget.KnowledgeAllExpActivity;
import com.obterel.yuerbao.tool.physical.PhysicalDetailActivity;
import com.obterel.yuerbao.tool.physical.PhysicalListActivity;
import com.obterel.yuerbao.tool.professor.activity.MyProfessorQuestionActivity;
import com.obterel.yuerbao.tool.professor.activity.ProfessorHotTagActivity;
import com.obterel.yuerbao.tool.professor.activity.ProfessorQuestionActivity;
import com.obterel.yuerbao.tool.remind.activity.RemindManagerActivity;
import com.obterel.yuerbao.tool.search.SearchActivity;
import com.obterel.yuerbao.tool.search.adapter.SearchResultAdapter;
import com.obterel.yuerbao.tool.search.model.SearchResultItem;
import com.obterel.yuerbao.tool.vaccine.AddVaccineActivity;
import com.obterel.yuerbao.tool.vaccine.VaccineDetailActivity;
import com.obterel.yuerbao.tool.vaccine.VaccineListActivity;
import com.obterel.yuerbao.tool.yueraudio.activity.YuerAudioActivtiy;
import com.valsaro.android.player.PlayerBaseActivity;
import com.valsaro.android.player.utils.PlaylistHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import backend.Store;

/**
 * One job of the parenting tools each, opened by its route as the app opens it, against the backend
 * stand-in: a signed-in user with a baby born about 100 days ago, due date set.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolJobsTest {

    /**
     * The app driver of the current test: it starts and taps pages and runs the looper; it is made
     * anew before each test and closed after it.
     */
    private AppHost host;
    /**
     * Id of the baby the fixture made for this test's user; queries on stored rows filter by it,
     * so rows of earlier tests' babies are not matched.
     */
    private long bid;
    /**
     * The backend's Store, which tests both seed before a page loads and read after a tap, to
     * check what the app sent.
     */
    private Store store;

    /**
     * Only calls AppHost.backend() and drops its result, once before the first test of the class
     * runs.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppHost.backend();
    }

    /**
     * ToolFixture.signInWithBaby gives each call the next phone number, so every test has its own
     * user and baby; when it returns the app is launched and past its intro, with the home on top.
     */
    @Before
    public void signInWithBaby() throws Exception {
        store = AppHost.backend().store();
        host = new AppHost();
        bid = ToolFixture.signInWithBaby(host);
    }

    /** The end of the process: the next test's app starts with none of this one's pages. */
    @After
    public void close() {
        // Ends every page the test left open, whether it passed or failed.
        host.closeAll();
    }

    /**
     * The route starts from whatever page is on top; the url is the failure message when HBRouter
     * refuses it. The page returned is the one on top after 3000 ms of looper time, which is the
     * caller's own page if the route started nothing.
     */
    private Activity open(String url) {
        assertTrue(url, HBRouter.open(host.top(), url));
        return host.run(3000);
    }

    private List<String> texts(Activity activity) {
        // Delegates to AppHost.visibleTexts, so each call reads the page's texts as they are at
        // that moment.
        return AppHost.visibleTexts(activity);
    }

    /** The page's text comes in the answer to its request, later on a loaded machine. */
    private boolean showsSoon(Activity activity, String text) {
        // At most 40 rounds of 250 ms, about 10 s of looper time, ending early once the text
        // shows; the final check gives the caller false rather than an exception when time runs
        // out.
        for (int i = 0; i < 40 && !texts(activity).contains(text); i++) {
            host.run(250);
        }
        return texts(activity).contains(text);
    }

    @Test
    public void vaccineListShowsThePlan() {
        // The route's query-free form opens the whole plan for the current baby.
        Activity top = open("yuerbao://bb/forum/vaccine_list");
        assertEquals(VaccineListActivity.class, top.getClass());
        assertTrue(texts(top).contains("乙肝疫苗（第一针）"));
        // The stage the baby's age has reached (about 3 months) shows the baby's avatar.
        RecyclerView list = first(top.getWindow().getDecorView(), RecyclerView.class);
        // Scrolls half the list's height at a time, at most 20 times, until a row labelled "3月龄"
        // is bound; rows off screen have no views to find.
        for (int i = 0; i < 20 && AppHost.find(list, "3月龄") == null; i++) {
            list.scrollBy(0, list.getHeight() / 2);
            host.run(100);
        }
        // The label's parent is the stage row, which holds iv_baby_avatar; AppHost.shown checks
        // that it is on screen.
        AppHost.shown(((View) AppHost.find(list, "3月龄").getParent()).findViewById(R.id.iv_baby_avatar));
    }

    @Test
    public void vaccineDetailMarksDone() {
        // The detail page takes the vaccine's id from the route's query.
        Activity top = open("yuerbao://bb/forum/vaccine_detail?vaccine_id=1");
        assertEquals(VaccineDetailActivity.class, top.getClass());
        // The check the user taps shows.
        assertNotNull(((android.widget.ImageView) top.findViewById(R.id.iv_check)).getDrawable());
        // A tap sends the mark to the backend; the 2000 ms run lets its answer come back before
        // isSelected is read.
        top.findViewById(R.id.iv_check).performClick();
        host.run(2000);
        assertTrue(top.findViewById(R.id.iv_check).isSelected());
        // The day it was given, picked ten days ago, stays when the mark is taken back.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -10);
        // The picked day lands in tv_time; its text is kept to compare after the page is reopened.
        pickDate(top, R.id.tv_time, day);
        String given = ((TextView) top.findViewById(R.id.tv_time)).getText().toString();
        // Second tap on the same check takes the mark back.
        top.findViewById(R.id.iv_check).performClick();
        host.run(2000);
        assertFalse(top.findViewById(R.id.iv_check).isSelected());
        // Its reminder, on at first, switched off stays off.
        SwitchCompat remind = top.findViewById(R.id.remind_switch);
        assertTrue(remind.isChecked());
        // performClick toggles the switch and sends the change; the state is read back only after
        // the page is reopened.
        remind.performClick();
        host.run(2000);
        // The page is finished before the same route opens again, so the new page loads all three
        // states from the backend, not from the old page's views.
        top.finish();
        Activity again = open("yuerbao://bb/forum/vaccine_detail?vaccine_id=1");
        assertFalse(((SwitchCompat) again.findViewById(R.id.remind_switch)).isChecked());
        assertFalse(again.findViewById(R.id.iv_check).isSelected());
        assertEquals(given, ((TextView) again.findViewById(R.id.tv_time)).getText().toString());
    }

    /** Taps the page's date view, picks this day on the date picker it opens and confirms it. */
    private void pickDate(Activity page, int dateView, Calendar day) {
        // The date view's click shows the picker; 300 ms lets its dialog appear before it is
        // looked up.
        page.findViewById(dateView).performClick();
        host.run(300);
        // The picker is a framework fragment, so it is found in the page's framework
        // FragmentManager, not the support one, under the tag "DatePickerDialog".
        DatePickerDialog picker = (DatePickerDialog) page.getFragmentManager().findFragmentByTag("DatePickerDialog");
        // Year, month and day are passed as Calendar gives them, with the month counted from 0, as
        // the picker's own callback takes them.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Pressing the picker's OK button is what hands the day to the page; 2000 ms covers any
        // request the page makes with it.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        host.run(2000);
    }

    @Test
    public void dueDateIsCalculatedFromTheLastPeriodAndTheCycle() {
        // The due-date calculator page, opened by its route.
        Activity top = open("yuerbao://yb/time/calculate_yunqi_date");
        Calendar last = Calendar.getInstance();
        // Last period 30 days before today.
        last.add(Calendar.DAY_OF_MONTH, -30);
        pickDate(top, R.id.tv_go_select_last_date, last);
        top.findViewById(R.id.tv_go_select_cycle).performClick();
        // 300 ms lets the cycle picker's dialog show before ShadowDialog is asked for it.
        host.run(300);
        // The cycle's picker shows its title above it, its texts read on what the dialog draws, and its 确定 answers a finger.
        Dialog select = ShadowDialog.getLatestDialog();
        View picker = select.findViewById(R.id.number_picker);
        // AppHost.shown gives each view's on-screen Rect; the title must end at or above the
        // picker's top.
        assertTrue(AppHost.shown(select.findViewById(R.id.tv_title)).bottom <= AppHost.shown(picker).top);
        // The picker's parent must have a plain colour background, since it is cast to
        // ColorDrawable; the three labels are measured against that colour.
        int behind = ((ColorDrawable) ((View) picker.getParent()).getBackground()).getColor();
        for (int id : new int[]{R.id.tv_cancel, R.id.tv_title, R.id.tv_doen}) {
            // Each of the cancel, title and confirm labels must reach at least 4.5 by
            // AppHost.contrast against the background.
            assertTrue(AppHost.contrast(((TextView) select.findViewById(id)).getCurrentTextColor(), behind) >= 4.5);
        }
        // fingerOn checks that a touch aimed at the confirm label is taken by it; the run after it
        // lets the result reach the page.
        assertTrue(AppHost.fingerOn(select, select.findViewById(R.id.tv_doen)));
        host.run(2000);
        // 280 days after the last period for the default 28-day cycle.
        last.add(Calendar.DAY_OF_MONTH, 280);
        // The day is shown with two digits, as %02d gives it: day 5 reads "05".
        assertEquals(String.format(java.util.Locale.CHINA, "%02d", last.get(Calendar.DAY_OF_MONTH)),
                ((TextView) top.findViewById(R.id.tv_day_of_date)).getText().toString());
        assertEquals(String.valueOf(last.get(Calendar.YEAR)), ((TextView) top.findViewById(R.id.tv_year_of_date)).getText().toString());
        // The date reads on one line (year, month, day) under the inputs, under the page's own title; its one 返回 hands it back.
        TextView year = top.findViewById(R.id.tv_year_of_date), month = top.findViewById(R.id.tv_month_of_date), day = top.findViewById(R.id.tv_day_of_date);
        // AppHost.assertOneRow checks the three parts sit on one line within the window's width.
        AppHost.assertOneRow(top.getWindow().getDecorView().getWidth(), year, month, day);
        assertTrue(AppHost.shown(top.findViewById(R.id.tv_go_select_cycle)).bottom <= AppHost.shown(year).top);
        List<String> texts = AppHost.visibleTexts(top);
        // The first visible text must be the page's title, and the app's label (from its labelRes)
        // must not show anywhere.
        assertTrue(texts.toString(), texts.get(0).equals("计算预产期") && !texts.contains(top.getString(top.getApplicationInfo().labelRes)));
        // The back icon is tapped by tapImage rather than performClick, so it goes through a touch
        // on the image.
        AppHost.tapImage(top, top.findViewById(R.id.iv_go_back));
        host.run(300);
        // The result extra joins the year, month and day texts with hyphens, in the order they are
        // shown.
        assertEquals(year.getText() + "-" + month.getText() + "-" + day.getText(), shadowOf(top).getResultIntent().getStringExtra("confinement_date_result"));
    }

    @Test
    public void addVaccineChoosesAPaidOneIntoThePlan() {
        // The plan is opened first, so the chosen vaccine's absence before the choice is checked
        // on the same page that later shows it.
        Activity plan = open("yuerbao://bb/forum/vaccine_list");
        assertFalse(listShows(plan, "13价肺炎球菌疫苗"));
        Activity add = open("yuerbao://bb/forum/add_vaccine");
        assertEquals(AddVaccineActivity.class, add.getClass());
        // The self-paid ones to choose from, the free ones not among them.
        assertTrue(texts(add).toString(), texts(add).contains("13价肺炎球菌疫苗"));
        assertFalse(texts(add).contains("卡介苗"));
        // rowOf finds the row among the list's bound children; its check sends the choice.
        rowOf(first(add.getWindow().getDecorView(), RecyclerView.class), "13价肺炎球菌疫苗").findViewById(R.id.iv_check).performClick();
        host.run(2000);
        // A choice row for this test's baby shows that the tap reached the backend.
        assertNotNull(store.table("vaccine_choices").first(c -> c.get("bid").getAsLong() == bid));
        add.finish();
        // Finishing the add page leaves the plan on top, which host.run returns; listShows scrolls
        // it from the top to find the new vaccine.
        assertTrue(listShows(host.run(2000), "13价肺炎球菌疫苗"));
    }

    /** Whether a row of the activity's list, scrolled through from the top, has this name. */
    private boolean listShows(Activity activity, String name) {
        // Scrolls back to the first row, so a call after earlier scrolling still searches the
        // whole list.
        RecyclerView list = first(activity.getWindow().getDecorView(), RecyclerView.class);
        list.scrollToPosition(0);
        host.run(100);
        // At most 20 half-height steps; ends with false as soon as the list cannot scroll further
        // down, or after the 20th step even if more rows remain.
        for (int i = 0; i < 20; i++) {
            if (rowOf(list, name) != null) {
                return true;
            }
            if (!list.canScrollVertically(1)) {
                return false;
            }
            list.scrollBy(0, list.getHeight() / 2);
            host.run(100);
        }
        return false;
    }

    /** The row of the list whose name (tv_name) is this, or null. */
    private static View rowOf(RecyclerView list, String name) {
        // Only rows attached to the RecyclerView are searched, not items of its adapter that have
        // no views.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.tv_name);
            // contentEquals compares with the shown CharSequence as it is, so styled text matches
            // too; rows without tv_name are skipped.
            if (shown != null && name.contentEquals(shown.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Pre-order depth-first search: the view itself is tested before its children, and children in
     * index order; null when no view of the type is in the tree.
     */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void antenatalCareListShowsTheSchedule() {
        // The antenatal schedule opens for the baby whose due date the fixture set.
        Activity top = open("yuerbao://bb/antenatal/care_list");
        assertEquals(AntenatalCareListActivity.class, top.getClass());
        assertTrue(texts(top).contains("第一次产检"));
        // A visit's mark is set and taken back from the list.
        top.findViewById(R.id.iv_status_icon).performClick();
        host.run(2000);
        assertTrue(top.findViewById(R.id.iv_status_icon).isSelected());
        // The mark is taken back; only after reopening is it checked that the taken-back state was
        // stored.
        top.findViewById(R.id.iv_status_icon).performClick();
        host.run(2000);
        top.finish();
        Activity again = open("yuerbao://bb/antenatal/care_list");
        assertFalse(again.findViewById(R.id.iv_status_icon).isSelected());
    }

    @Test
    public void antenatalDetailMarksTheVisitDone() {
        // care_num selects the visit shown by the detail page.
        Activity top = open("yuerbao://bb/antenatal/care_detail?care_num=1");
        assertEquals(AntenatalDetailActivity.class, top.getClass());
        assertTrue(texts(top).contains("第一次产检"));
        // The done label is itself the button; after its answer it reads "已完成".
        top.findViewById(R.id.tv_done_status).performClick();
        host.run(2000);
        assertEquals("已完成", ((TextView) top.findViewById(R.id.tv_done_status)).getText().toString());
        // Its day, picked three days on, is kept.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        // Three days after today, a date ahead of today.
        pickDate(top, R.id.tv_time, day);
        top.finish();
        Activity again = open("yuerbao://bb/antenatal/care_detail?care_num=1");
        assertEquals("已完成", ((TextView) again.findViewById(R.id.tv_done_status)).getText().toString());
        // The reopened page shows the stored day in yyyy-MM-dd form, as SimpleDateFormat gives it
        // here.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime()),
                ((TextView) again.findViewById(R.id.tv_time)).getText().toString());
        // The last visit, weeks ahead, is not yet to be marked.
        Activity later = open("yuerbao://bb/antenatal/care_detail?care_num=8");
        later.findViewById(R.id.tv_done_status).performClick();
        host.run(2000);
        assertEquals("时间未到，不可以点击哦！", ShadowToast.getTextOfLatestToast());
        // care_no is compared as a string, so it matches whether it was stored as the number 8 or
        // the text "8"; no row means nothing was sent for the refused tap.
        assertNull(store.table("care_marks").first(m -> "8".equals(m.get("care_no").getAsString())));
    }

    @Test
    public void physicalListAndDetail() {
        // The list is checked only for one visit's name; the detail is opened by its own route
        // after it.
        Activity list = open("yuerbao://bb/forum/physical_list");
        assertEquals(PhysicalListActivity.class, list.getClass());
        assertTrue(texts(list).contains("满月体检"));
        // The route gives the id as a String extra.
        Activity detail = open("yuerbao://bb/forum/physical_detail?physical_id=1");
        assertEquals(PhysicalDetailActivity.class, detail.getClass());
        assertTrue(texts(detail).contains("满月体检"));
        // Its check marks it done (-1: done, no date).
        detail.findViewById(R.id.iv_check).performClick();
        host.run(2000);
        // The row must belong to this baby and checkup 1, with any non-zero action.
        assertNotNull(store.table("physical_marks").first(m -> m.get("bid").getAsLong() == bid
                && m.get("time_id").getAsLong() == 1 && m.get("action").getAsLong() != 0));
    }

    @Test
    public void heightAndWeightAreRecordedAndCharted() {
        // Today, not recorded, reads on the curve the age and the standard range of the history's today: at 12 days, on
        // a month's birth day and the day before it, born on the 31st, over a year, and at 100 days (3 months and days).
        Calendar mark = Calendar.getInstance();
        mark.add(Calendar.MONTH, -3);
        Calendar the31st = (Calendar) mark.clone();
        // Steps back month by month until one has 31 days: a mark in a 30-day month steps back
        // once, in February it steps back to January.
        while (the31st.getActualMaximum(Calendar.DAY_OF_MONTH) < 31) {
            the31st.add(Calendar.MONTH, -1);
        }
        the31st.set(Calendar.DAY_OF_MONTH, 31);
        long now = System.currentTimeMillis() / 1000;
        Activity chart = null;
        TextView day = null;
        // Six birthdays, in order: 12 days ago; three months ago to the day; one day later, one
        // day short of three months; a 31st; 400 days ago; and 100 days ago, last, so the chart is
        // left at 100 days for the rest of the test.
        for (long born : new long[]{now - 12 * ToolFixture.DAY, mark.getTimeInMillis() / 1000, mark.getTimeInMillis() / 1000
                + ToolFixture.DAY, the31st.getTimeInMillis() / 1000, now - 400 * ToolFixture.DAY, now - 100 * ToolFixture.DAY}) {
            // The previous chart is finished before the next opens, so each round reads a page
            // that loaded the new birthday.
            if (chart != null) {
                chart.finish();
            }
            // The baby's birthday is changed on the backend before each open, so the page computes
            // the age from this round's birthday.
            store.table("babies").get(bid).addProperty("birthday", born);
            chart = open("yuerbao://yb/tool/growth_chart_height");
            assertEquals(GrowthActivity.class, chart.getClass());
            // Page 1 is the height chart and page 0 the history; chartPage finds them by their
            // growth_type argument.
            day = chartPage(chart, 1).findViewById(R.id.growth_date);
            TextView today = chartPage(chart, 0).findViewById(R.id.tv_growth_history_today);
            // Waits up to 40 rounds of 250 ms for the history's today text, which comes with the
            // page's request.
            for (int i = 0; i < 40 && today.getText().length() == 0; i++) {
                host.run(250);
            }
            // The height chart's date label must read the same age text as the history.
            assertEquals(today.getText().toString(), day.getText().toString());
            String range = ((TextView) chartPage(chart, 0).findViewById(R.id.tv_growth_history_standard_height)).getText().toString();
            // Worked: a history range of "60-65" must read as "标准身高：60cm~65" on the chart; every
            // hyphen is replaced.
            assertEquals("标准身高：" + range.replace("-", "cm~"),
                    ((TextView) chartPage(chart, 1).findViewById(R.id.growth_standard)).getText().toString());
        }
        // The last round's baby is 100 days old, so the age text starts with three months.
        assertTrue(day.getText().toString(), day.getText().toString().startsWith("3个月"));
        // The 标准说明 link opens the operator's page stored for it.
        long help = store.table("config").insert(ForumData.row("module", "app", "key", "standard_help_url",
                "value", "yuerbao://bb/forum/wiki_detail?wiki_id=1")).get("id").getAsLong();
        Activity edit = open("yuerbao://yb/tool/edit_height_weight?baby_id=" + bid);
        store.table("config").delete(help);
        assertEquals(EditWeightAndHeightActivity.class, edit.getClass());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_standard_help).getVisibility());
        // The help link opens the url from the config row, whose wiki_id=1 becomes the new page's
        // extra.
        edit.findViewById(R.id.tv_standard_help).performClick();
        Activity helpPage = host.run(2000);
        assertEquals("1", helpPage.getIntent().getStringExtra("wiki_id"));
        helpPage.finish();
        // 500 ms after finishing the help page, the edit page is back on top.
        host.run(500);
        // An empty value is refused: the input screen stays.
        edit.findViewById(R.id.ll_weight).performClick();
        // The input screen is built by hand from the intent the edit page started for a result, as
        // ToolFixture.enterValue does.
        ActivityController<InputWeightAndHeightActivity> empty = Robolectric.buildActivity(InputWeightAndHeightActivity.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup();
        // Takes the app's pending started activity, so the host does not start the same input
        // screen a second time.
        shadowOf(host.app).getNextStartedActivity();
        empty.get().findViewById(R.id.tv_confirm).performClick();
        // With no value typed, confirming leaves the input screen open and only shows the toast.
        assertFalse(empty.get().isFinishing());
        assertEquals("请填写体重", ShadowToast.getTextOfLatestToast());
        // The refused input screen is destroyed, so the two values below are entered through fresh
        // ones.
        empty.destroy();
        // Height first, then weight; each call hands its result back to the edit page.
        ToolFixture.enterValue(edit, R.id.ll_height, "55.5");
        ToolFixture.enterValue(edit, R.id.ll_weight, "6.8");
        edit.findViewById(R.id.tv_save).performClick();
        // Saving finishes the edit page and leaves the chart on top.
        assertEquals(chart, host.run(2000));
        // The first growth row of this baby is the one just saved.
        JsonObject record = store.table("growth").first(r -> r.get("bid").getAsLong() == bid);
        assertNotNull(record);
        assertEquals(55.5, record.get("height").getAsDouble(), 0.01);
        assertEquals(6.8, record.get("weight").getAsDouble(), 0.01);

        // The open pages show it: the history, and the height curve judging it low at 100 days.
        assertTrue(texts(chart).toString(), texts(chart).toString().contains("身高\t55.5"));
        // At 100 days a height of 55.5 cm makes the height chart show its suggestion view; its
        // dialog holds the low-growth text.
        View suggest = chartPage(chart, 1).findViewById(R.id.growth_suggest);
        assertEquals(View.VISIBLE, suggest.getVisibility());
        suggest.performClick();
        host.run(2000);
        assertNotNull(AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "宝宝生长偏低\n参考WHO儿童生长标准"));
    }

    /** The view of the growth page of this type (0 history, 1 height, 2 weight). */
    private static View chartPage(Activity growth, int type) {
        // Only fragments whose arguments carry growth_type equal to type match; -1 as default
        // means fragments without it never do; null when no page matches.
        for (Fragment page : ((FragmentActivity) growth).getSupportFragmentManager().getFragments()) {
            if (page.getArguments() != null && page.getArguments().getInt("growth_type", -1) == type) {
                return page.getView();
            }
        }
        return null;
    }

    @Test
    public void aGrowthRecordIsAddedEditedAndDeletedFromTheTimeHome() {
        // After sign-in the time home is on top; later steps check the app returns to this same
        // instance.
        Activity home = host.top();
        // The time home's header opens the growth records, whose record button opens a new record.
        assertTrue(host.tap("身高体重"));
        Activity growth = host.run(3000);
        assertEquals(GrowthActivity.class, growth.getClass());
        assertTrue(host.tap("记录身高体重"));
        Activity edit = host.run(2000);
        assertEquals(EditWeightAndHeightActivity.class, edit.getClass());
        // Height 62.5 and weight 8.45, read back later on the home card exactly as typed.
        ToolFixture.enterValue(edit, R.id.ll_height, "62.5");
        ToolFixture.enterValue(edit, R.id.ll_weight, "8.45");
        edit.findViewById(R.id.tv_save).performClick();
        host.run(2000);
        // The saved record's moment id is kept to check that the edit below updates this same
        // record.
        long moment = store.table("growth").first(r -> r.get("bid").getAsLong() == bid).get("moment_id").getAsLong();
        // Finishing the growth page must leave the home on top.
        growth.finish();
        assertEquals(home, host.run(3000));
        // Its card reads the values as they were typed, and opens the growth curve.
        assertTrue(texts(home).toString(), texts(home).contains("身高62.5cm 体重8.45kg"));
        // The card's curve link is tapped by its text through ForumData.tap.
        ForumData.tap(home, "查看生长曲线");
        Activity curve = host.run(3000);
        assertEquals(GrowthActivity.class, curve.getClass());
        curve.finish();
        assertEquals(home, host.run(2000));

        // Its moment's menu edits it: the same record takes the new height.
        menu(home, "编辑");
        edit = host.run(2000);
        assertEquals(EditWeightAndHeightActivity.class, edit.getClass());
        // The edit page opens with the stored height filled in, with its unit.
        assertEquals("62.5cm", ((TextView) edit.findViewById(R.id.tv_height_value)).getText().toString());
        ToolFixture.enterValue(edit, R.id.ll_height, "63.5");
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals(home, host.run(3000));
        // where returns every growth row of this baby; exactly one means the edit replaced the
        // value rather than adding a record.
        List<JsonObject> records = store.table("growth").where(r -> r.get("bid").getAsLong() == bid);
        assertEquals(1, records.size());
        assertEquals(63.5, records.get(0).get("height").getAsDouble(), 0.01);
        // The edited record keeps the moment id it had when it was made.
        assertEquals(moment, records.get(0).get("moment_id").getAsLong());
        assertTrue(texts(home).toString(), texts(home).toString().contains("63.5"));

        // And deletes it.
        menu(home, "删除");
        // Deleting asks for confirmation; its button is found by the app's confirm string.
        assertTrue(host.tap(home.getString(R.string.confirm)));
        host.run(2000);
        assertNull(store.table("growth").first(r -> r.get("bid").getAsLong() == bid));
        assertFalse(texts(home).toString(), texts(home).toString().contains("63.5"));
    }

    /** Opens the menu of the time home's moment and picks this item of it. */
    private void menu(Activity home, String item) {
        // findViewById returns the first moment's more icon in the home, the moment of the one
        // record this test made.
        home.findViewById(R.id.iv_time_record_item_more).performClick();
        host.run(300);
        // The menu is the latest dialog; the item is found by its text and its parent is clicked,
        // not the label itself.
        View label = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        ((View) label.getParent()).performClick();
        host.run(300);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wikiDetailShowsTheArticle() throws Exception {
        Activity top = open("yuerbao://bb/forum/wiki_detail?wiki_id=1");
        assertEquals(ToolKnowledgeDetailActivity.class, top.getClass());
        assertTrue(texts(top).toString(), showsSoon(top, "新生儿黄疸怎么办"));
        // The baby's owner is this test's user; rows below are keyed by that uid.
        long me = store.table("babies").get(bid).get("owner").getAsLong();
        // Its 更多 menu shows the unread count beside 消息, readable on the dark menu.
        store.table("notices").insert(ForumData.row("to_uid", me, "from_uid", ForumData.user("13987080001"), "kind", "like",
                "content", "赞了你", "target", 1, "gmt_create", ForumData.now(), "read", false));
        // The badge count is fetched again so the notice just stored is counted; 1000 ms lets its
        // answer arrive before the menu opens.
        BadgeManager.fetchBadgeCount();
        host.run(1000);
        shadowOf(top).clickMenuItem(R.id.menu_more);
        host.run(300);
        // The more menu is a PopupWindow; the app's shadow gives the latest one shown.
        PopupWindow menu = shadowOf(host.app).getLatestPopupWindow();
        // The count view is the sibling of the "消息" label, found through their shared parent.
        TextView count = ((View) AppHost.find(menu.getContentView(), "消息").getParent()).findViewById(R.id.tv_num);
        AppHost.shown(count);
        AppHost.assertReadsInWindow(count);
        menu.dismiss();
        // Found useful, and read (checked in).
        top.findViewById(R.id.tv_support).performClick();
        host.run(2000);
        assertNotNull(store.table("wiki_opinions").first(o -> o.get("uid").getAsLong() == me
                && o.get("wiki_id").getAsLong() == 1 && o.get("opinion_type").getAsLong() == 1));
        // The poster button checks the read in; the stored read row and the changed label both
        // show it.
        top.findViewById(R.id.tv_get_poster).performClick();
        host.run(2000);
        assertNotNull(store.table("wiki_reads").first(r -> r.get("uid").getAsLong() == me && r.get("wiki_id").getAsLong() == 1));
        assertTrue(((TextView) top.findViewById(R.id.tv_get_poster)).getText().toString().contains("已打卡"));
        // The check-in's poster shows its close, which a finger on it dismisses.
        Dialog poster = ((DialogFragment) ((FragmentActivity) top).getSupportFragmentManager().findFragmentByTag("PosterDialogFragment")).getDialog();
        // The tap goes through the dialog window's callback, so it is a touch on the dialog, not a
        // direct performClick.
        AppHost.tapImage(poster.getWindow().getCallback(), poster.findViewById(R.id.iv_dialog_close));
        host.run(500);
        assertFalse(poster.isShowing());
    }

    @Test
    public void sharedExperienceIsShownInItsWikiAndInDetail() {
        Activity wiki = open("yuerbao://bb/forum/wiki_detail?wiki_id=1");
        assertTrue(showsSoon(wiki, "新生儿黄疸怎么办"));
        wiki.findViewById(R.id.tv_edit_experience).performClick();
        Activity edit = host.run(2000);
        assertEquals(ToolExpEditActivity.class, edit.getClass());
        String text = "宝宝出生第三天开始有点黄，我们每天上午抱他到窗边晒十几分钟太阳，多喂奶多排便，两周左右就退了。";
        ((EditText) edit.findViewById(R.id.edt_body)).setText(text);
        // Menu item id 1 publishes the experience typed into edt_body.
        shadowOf(edit).clickMenuItem(1);
        // Publishing finishes the editor and leaves the wiki page on top.
        assertEquals(wiki, host.run(3000));
        JsonObject posted = store.table("wiki_comments").first(c -> text.equals(c.get("content").getAsString()));
        assertNotNull(posted);
        // The editor's result reaches the page that started it, which shows the experience.
        shadowOf(wiki).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(showsSoon(wiki, text));

        // The all-experiences page for the same wiki must list the new one.
        Activity all = open("yuerbao://bb/forum/all_experience?wiki_id=1");
        assertEquals(KnowledgeAllExpActivity.class, all.getClass());
        assertTrue(texts(all).contains(text));

        // The stored row's id is the comment id that the detail route takes.
        long id = posted.get("id").getAsLong();
        Activity detail = open("yuerbao://bb/forum/experience_detail?comment_id=" + id);
        assertEquals(ToolExpDetailActivity.class, detail.getClass());
        assertTrue(showsSoon(detail, text));
        // Dated with the author's baby's age when it was written.
        String dated = ((TextView) detail.findViewById(R.id.tv_baby_time)).getText().toString();
        // The label reads months and days of age, a space, then a yyyy-MM-dd date: a baby 100 days
        // old gives three months and some days.
        assertTrue(dated, dated.matches("3个月\\d+天 \\d{4}-\\d{2}-\\d{2}"));
        // A reply to it.
        ((EditText) detail.findViewById(R.id.edt_comment)).setText("谢谢分享，很有用");
        detail.findViewById(R.id.btn_send).performClick();
        host.run(3000);
        assertNotNull(store.table("wiki_comments").first(c -> c.get("parent_id").getAsLong() == id
                && "谢谢分享，很有用".equals(c.get("content").getAsString())));
        // The detail's reply count reads one after the single reply.
        assertTrue(texts(detail).toString(), texts(detail).contains("1人已回复"));
    }

    @Test
    public void anExperiencePublishedWhileThePhoneTurnsIsPostedOnce() {
        Activity wiki = open("yuerbao://bb/forum/wiki_detail?wiki_id=1");
        assertTrue(showsSoon(wiki, "新生儿黄疸怎么办"));
        wiki.findViewById(R.id.tv_edit_experience).performClick();
        Activity edit = host.run(2000);
        String text = "宝宝黄疸那几天我们每天喂十次奶，上午抱到窗边晒太阳，一周后复查胆红素就降下来了，别太紧张。";
        ((EditText) edit.findViewById(R.id.edt_body)).setText(text);
        // The phone turns while the publishing dialog shows (the stand-in answers once the table is let go): the
        // turned editor still shows it, and the one comment posted closes it and the editor.
        Dialog publishing;
        // While this thread holds the table's monitor the publish request cannot get its answer,
        // so the dialog is still up when the editor is recreated.
        synchronized (store.table("wiki_comments")) {
            shadowOf(edit).clickMenuItem(1);
            host.run(300);
            // recreate destroys the editor and builds a new instance; the dialog must come back
            // with it.
            edit.recreate();
            Activity turned = host.run(300);
            // The page on top is a new editor instance, not the one that was recreated.
            assertFalse(edit == turned);
            Fragment shown = ((FragmentActivity) turned).getSupportFragmentManager().findFragmentByTag("AddExpDialogFragment");
            assertTrue(shown != null && ((DialogFragment) shown).getDialog().isShowing());
            publishing = ((DialogFragment) shown).getDialog();
        }
        // Once the monitor is released the answer arrives, and the new editor finishes, leaving
        // the wiki on top.
        assertEquals(wiki, host.run(3000));
        // Exactly one row with the text: the turn must not post the experience again.
        assertEquals(1, store.table("wiki_comments").where(c -> text.equals(c.get("content").getAsString())).size());
        assertFalse(publishing.isShowing());
    }

    @Test
    public void anEditorClosedWhileItsPicturesUploadDoesNotCrash() throws Exception {
        // The second picture's upload reports on after the editor has gone.
        Activity wiki = publishTwoPicturesWhile("宝宝黄疸退得快", Activity::finish);
        assertEquals(wiki, host.run(3000));
    }

    @Test
    public void anExperienceWhosePicturesUploadWhileThePhoneTurnsIsPostedWithThemAll() throws Exception {
        // The editor is recreated while the first picture waits; both pictures must still be in
        // the posted row's imgs array.
        publishTwoPicturesWhile("多晒太阳黄疸退得快", Activity::recreate);
        host.run(3000);
        assertEquals(2, store.table("wiki_comments").first(c -> "多晒太阳黄疸退得快".equals(c.get("content").getAsString()))
                .getAsJsonArray("imgs").size());
    }

    /** Publishes text with two pictures from the wiki's experience editor, and does meanwhile to the editor while the
     * first picture waits for its upload slot; returns the wiki page. */
    private Activity publishTwoPicturesWhile(String text, java.util.function.Consumer<Activity> meanwhile) throws java.io.IOException {
        // Waits for the wiki's title before opening its experience editor from it.
        Activity wiki = open("yuerbao://bb/forum/wiki_detail?wiki_id=1");
        assertTrue(showsSoon(wiki, "新生儿黄疸怎么办"));
        wiki.findViewById(R.id.tv_edit_experience).performClick();
        FragmentActivity edit = (FragmentActivity) host.run(2000);
        java.util.ArrayList<String> pictures = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Two 200-pixel single-colour PNG files in the cache dir, named exp0 and exp1, written
            // anew on each call.
            java.io.File picture = new java.io.File(host.app.getCacheDir(), "exp" + i + ".png");
            java.nio.file.Files.write(picture.toPath(), ForumData.png(200, 0xFF33AA66));
            pictures.add(picture.getPath());
        }
        // Holding the upload_slots table's monitor keeps the first upload from getting its slot
        // until meanwhile has run.
        synchronized (store.table("upload_slots")) {
            // The publish dialog is shown directly with wiki id "1", the text and the two picture
            // paths, under the tag the editor looks for.
            com.obterel.yuerbao.tool.exp.AddExpDialogFragment.newInstance("1", text, pictures)
                    .show(edit.getSupportFragmentManager(), "AddExpDialogFragment");
            host.run(500);
            meanwhile.accept(edit);
            host.run(500);
        }
        return wiki;
    }

    @Test
    public void anExperienceSwipedToWhileTheLastOneLoadsShowsItsOwnDetail() {
        // Three experiences of the wiki, newest first: the second with one reply, the third with two.
        long me = store.table("babies").get(bid).get("owner").getAsLong();
        long[] ids = new long[3];
        // Built from i = 2 down to 0, so item 0 is inserted last; item i gets i replies, giving
        // the counts 0, 1 and 2.
        for (int i = 2; i >= 0; i--) {
            ids[i] = store.table("wiki_comments").insert(ForumData.row("wiki_id", 1, "uid", me, "parent_id", 0,
                    "content", "第" + i + "条经验", "gmt_create", ForumData.now())).get("id").getAsLong();
            for (int r = 0; r < i; r++) {
                store.table("wiki_comments").insert(ForumData.row("wiki_id", 1, "uid", me, "parent_id", ids[i],
                        "content", "回复" + r, "gmt_create", ForumData.now()));
            }
        }
        // The detail opens at the newest experience, which is the first page of its pager.
        Activity detail = open("yuerbao://bb/forum/experience_detail?comment_id=" + ids[0]);
        assertTrue(showsSoon(detail, "第0条经验"));
        // Swiped on past the second before its detail comes (the stand-in answers once the table is let go): the third
        // shows its own two replies.
        android.support.v4.view.ViewPager pager = detail.findViewById(R.id.view_pager);
        // Both page changes happen while the table is held, so the second page's load is still
        // open when the third page is selected.
        synchronized (store.table("wiki_comments")) {
            pager.setCurrentItem(1, false);
            pager.setCurrentItem(2, false);
        }
        TextView count = detail.findViewById(R.id.tv_comment_cnt);
        // Waits up to 20 rounds of 250 ms for the third page's count; a count of one would mean
        // the second page's answer was shown.
        for (int i = 0; i < 20 && !"2人已回复".contentEquals(count.getText()); i++) {
            host.run(250);
        }
        assertEquals("2人已回复", count.getText().toString());
    }

    @Test
    public void theExperienceCounterCountsAgainInItsColourBelowTheLimit() {
        Activity wiki = open("yuerbao://bb/forum/wiki_detail?wiki_id=1");
        assertTrue(showsSoon(wiki, "新生儿黄疸怎么办"));
        wiki.findViewById(R.id.tv_edit_experience).performClick();
        Activity edit = host.run(2000);
        TextView count = edit.findViewById(R.id.tv_body_count);
        EditText body = edit.findViewById(R.id.edt_body);
        // The counter's colour before any typing, as the colour it must return to.
        int normal = count.getCurrentTextColor();
        // Past 1000 characters the counter turns red; cut back below it, it counts in its own colour again.
        body.setText(new String(new char[1001]).replace('\0', '黄'));
        assertFalse(normal == count.getCurrentTextColor());
        body.setText("宝宝出生第三天开始有点黄");
        // The 12 characters of this text read as "12/1000".
        assertEquals("12/1000", count.getText().toString());
        assertEquals(normal, count.getCurrentTextColor());
    }

    @Test
    public void remindersSwitchOff() {
        Activity top = open("yuerbao://bb/forum/child_care_reminders_manage");
        assertEquals(RemindManagerActivity.class, top.getClass());
        assertTrue(texts(top).contains("疫苗提醒"));
        // The loaded rows show without the loading view over them.
        assertFalse(texts(top).toString(), texts(top).contains("正在加载…"));
        // The first switch in the tree, the first reminder row's.
        SwitchCompat first = top.findViewById(R.id.switch_muti_choice);
        first.performClick();
        host.run(2000);
        // Any reminder switch row with status 0 shows the tap reached the backend.
        assertNotNull(store.table("reminder_switches").first(s -> s.get("status").getAsLong() == 0));
    }

    @Test
    public void searchShowsResultsForAKeyword() throws Exception {
        // A user made for this phone, given a nickname so the users tab can find it.
        long uid = ForumData.user("13800002468");
        store.table("users").get(uid).addProperty("nick", "辅食小当家");
        // A plain post containing the keyword in its title.
        ForumData.post(uid, 1, "今天第一次加辅食", "米粉吃了半碗");
        // A recipe post and a question post, both with the keyword in their subject.
        store.table("posts").insert(ForumData.row("uid", uid, "subject", "南瓜辅食泥", "text", "南瓜蒸熟压泥", "type", 2,
                "kind", "recipe", "gmt_create", ForumData.now(), "gmt_modified", ForumData.now()));
        store.table("posts").insert(ForumData.row("uid", uid, "subject", "宝宝不爱吃辅食怎么办", "type", 4,
                "kind", "question", "gmt_create", ForumData.now(), "gmt_modified", ForumData.now()));
        String exp = "六个月开始加辅食，先从一勺米粉开始，三天没有过敏再加量。";
        // An experience of wiki 2 containing the keyword.
        store.table("wiki_comments").insert(ForumData.row("wiki_id", 2, "uid", uid, "parent_id", 0, "content", exp,
                "gmt_create", ForumData.now()));
        Activity top = open("yuerbao://bb/forum/search");
        assertEquals(SearchActivity.class, top.getClass());
        ((EditText) top.findViewById(R.id.et_search_input)).setText("辅食");
        top.findViewById(R.id.tv_search_action).performClick();
        // 3000 ms covers the search request and the binding of its rows.
        host.run(3000);
        // Each tab of the config, and on the first every kind of row that holds the keyword.
        List<String> shown = texts(top);
        // The tab names and, on the first tab, rows of each kind: an article, the question, the
        // recipe and a recipe's ingredient label.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("综合", "知识", "问答", "帖子", "食谱", "用户",
                "宝宝几个月可以添加辅食", "[pin] 宝宝不爱吃辅食怎么办", "南瓜辅食泥", "食材：")));
        // The knowledge tab has the experience, which opens; then the posts' and the users' tabs.
        ForumData.tap(top, "知识");
        assertTrue(texts(top).toString(), showsSoon(top, "[tag] " + exp));
        // Tapping the experience row opens its detail page.
        ForumData.tap(top, "[tag] " + exp);
        assertEquals(ToolExpDetailActivity.class, host.run(3000).getClass());
        // The detail is finished so the search page is on top again for the next tabs.
        host.top().finish();
        assertEquals(top, host.run(2000));
        ForumData.tap(top, "帖子");
        assertTrue(texts(top).toString(), showsSoon(top, "今天第一次加辅食"));
        ForumData.tap(top, "用户");
        assertTrue(texts(top).toString(), showsSoon(top, "辅食小当家"));
        // Back on the first tab, where the article row is.
        ForumData.tap(top, "综合");
        // The article found opens.
        View row = AppHost.find(top.getWindow().getDecorView(), "宝宝几个月可以添加辅食");
        assertNotNull(texts(top).toString(), row);
        // Climbs from the title text to the list's direct child, the row that takes the click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertEquals(ToolKnowledgeDetailActivity.class, host.run(3000).getClass());
    }

    @Test
    public void aSearchMadeWhileTheLastOneLoadsShowsItsResults() {
        Activity top = open("yuerbao://bb/forum/search");
        EditText input = top.findViewById(R.id.et_search_input);
        input.setText("黄疸");
        // The first search runs to its end before the next taps.
        top.findViewById(R.id.tv_search_action).performClick();
        host.run(3000);
        // A second search is started and the test goes on without running the looper, so its
        // answer has not been handled.
        top.findViewById(R.id.tv_search_action).performClick();
        // The second search's answer has not come yet.
        input.setText("辅食");
        // A third search, with a new keyword, is started while the second is still open; its
        // results must be the ones shown.
        top.findViewById(R.id.tv_search_action).performClick();
        assertTrue(texts(top).toString(), showsSoon(top, "宝宝几个月可以添加辅食"));
    }

    @Test
    public void aSearchedExperienceWithoutTitleOrTextShowsNoneOfTheRowBeforeIt() {
        // The adapter is made directly, outside any list, on the top activity as its context.
        SearchResultAdapter adapter = new SearchResultAdapter(host.top());
        Gson gson = new Gson();
        adapter.addItems(Arrays.asList(
                gson.fromJson("{\"type\":\"wiki_comment\",\"wiki_comment\":{\"subject\":\"黄疸\",\"content\":\"多晒太阳\"}}", SearchResultItem.class),
                gson.fromJson("{\"type\":\"wiki_comment\",\"wiki_comment\":{}}", SearchResultItem.class)));
        // A holder is made for view type 8 in a bare FrameLayout parent.
        RecyclerView.ViewHolder row = adapter.createItemViewHolder(new android.widget.FrameLayout(host.top()), 8);
        // The same holder is bound to the full item and then to the empty one, so the empty item
        // must clear the texts the first left.
        adapter.bindItemViewHolder(row, 0);
        adapter.bindItemViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void searchOpenedAgainWithAKeywordTakesIt() {
        // Started with one keyword, then given a new intent with another; the input must show the
        // newer one.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(host.app, SearchActivity.class).putExtra("keyword", "米粉")).setup();
        search.newIntent(new Intent(host.app, SearchActivity.class).putExtra("keyword", "辅食"));
        assertEquals("辅食", ((EditText) search.get().findViewById(R.id.et_search_input)).getText().toString());
        search.destroy();
    }

    @Test
    public void theMineTabOpensTheToolLists() throws Exception {
        // Each pair is an entry's label and the page class a tap on it must open.
        Object[][] tools = {{"疫苗计划", VaccineListActivity.class}, {"体检计划", PhysicalListActivity.class},
                {"产检计划", AntenatalCareListActivity.class}, {"一分钟听育儿", YuerAudioActivtiy.class}};
        // The operator gives the one-line entries an icon.
        store.putFile("icons/tool.png", ForumData.png(96, 0xFF4CAF50), "image/png");
        // mine_groups holds an array of groups, each an array of entries; only entries with an
        // "entry" object get the icon.
        for (com.google.gson.JsonElement group : store.table("config").first(c -> "mine_groups".equals(c.get("key").getAsString())).getAsJsonArray("value")) {
            for (com.google.gson.JsonElement entry : group.getAsJsonArray()) {
                if (entry.getAsJsonObject().has("entry")) {
                    entry.getAsJsonObject().getAsJsonObject("entry").addProperty("icon", AppHost.backend().fileUrl("icons/tool.png"));
                }
            }
        }
        for (Object[] tool : tools) {
            // Each tool gets a freshly opened mine page, with its menu at the top.
            Activity home = open("yuerbao://yb/main/mine");
            // The menu (the list that holds the grid of "我的帖子"), scrolled down to the entry.
            RecyclerView menu = null;
            // Walks up from the "我的帖子" label to the root; the last RecyclerView passed is kept, so
            // the outermost list holding the label is the menu.
            for (View v = AppHost.find(home.getWindow().getDecorView(), "我的帖子"); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                menu = v instanceof RecyclerView ? (RecyclerView) v : menu;
            }
            // At most 10 quarter-height scrolls until the entry's label is bound.
            for (int i = 0; i < 10 && AppHost.find(menu, (String) tool[0]) == null; i++) {
                menu.scrollBy(0, menu.getHeight() / 4);
                host.run(100);
            }
            // Scrolls down by as much as the row's bottom lies past the list's height, 0 if it
            // already fits, so the whole row is on screen.
            menu.scrollBy(0, Math.max(0, AppHost.rowOf(AppHost.find(menu, (String) tool[0])).getBottom() - menu.getHeight()));
            host.run(500);
            // The entry: its icon (about 24dp), its name, the arrow at the line's end; a finger on it opens its list.
            View row = AppHost.rowOf(AppHost.find(menu, (String) tool[0]));
            ImageView icon = row.findViewById(R.id.tv_mine_item_icon);
            // The icon must have a drawable and be at most 28dp high by AndroidUtils.dp2px.
            assertTrue(tool[0] + " " + icon.getHeight(), icon.getDrawable() != null && icon.getHeight() <= AndroidUtils.dp2px(28));
            // Icon, name and arrow must sit on one line within the menu's width.
            AppHost.assertOneRow(menu.getWidth(), icon, row.findViewById(R.id.tv_mine_item_name), row.findViewById(R.id.iv_mine_item_arrow));
            assertTrue(AppHost.fingerOn(home, row));
            Activity list = host.run(3000);
            assertEquals(tool[1], list.getClass());
            // The list page is finished so the next round starts from the mine page.
            list.finish();
        }
    }

    @Test
    public void expertQuestionsShowTheirAnswers() throws Exception {
        long me = store.table("babies").get(bid).get("owner").getAsLong();
        long now = System.currentTimeMillis() / 1000;
        // A question of this user that gets an answer from another user.
        long answered = store.table("posts").insert(ForumData.row("uid", me, "subject", "宝宝发烧38度要吃退烧药吗",
                "type", 4, "kind", "question", "gmt_create", now, "gmt_modified", now)).get("id").getAsLong();
        ForumData.comment(ForumData.user("13800001234"), answered, "38.5度以下先物理降温，多喝水");
        // A second question of this user with no answer, matching the tag asked for below.
        store.table("posts").insert(ForumData.row("uid", me, "subject", "发烧后出疹子正常吗",
                "type", 4, "kind", "question", "gmt_create", now, "gmt_modified", now));

        Activity all = open("yuerbao://bb/forum/professor_question");
        assertEquals(ProfessorQuestionActivity.class, all.getClass());
        assertTrue(texts(all).toString(), texts(all).contains("38.5度以下先物理降温，多喝水"));
        // tag_name selects the questions shown: only the unanswered one matches this tag.
        Activity tag = open("yuerbao://bb/forum/professor_hot_tag?tag_name=出疹");
        assertEquals(ProfessorHotTagActivity.class, tag.getClass());
        assertTrue(texts(tag).contains("发烧后出疹子正常吗"));
        assertFalse(texts(tag).contains("宝宝发烧38度要吃退烧药吗"));
        Activity mine = open("yuerbao://bb/forum/my_professor_question");
        assertEquals(MyProfessorQuestionActivity.class, mine.getClass());
        // This user's list shows both an answered and an unanswered question.
        assertTrue(texts(mine).toString(), texts(mine).containsAll(Arrays.asList("已回答", "待回答")));
    }

    @Test
    @Config(shadows = AudioVideoJobsTest.SessionService.class)
    public void parentingAudioPlaysAProgrammeAndItsWikiPagePlaysItsOwnAndOpensTheNext() {
        // Every media source reports a length of 60000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The stand-in's own programmes: the first tab's and the baby's (3 months); a second one of the first tab.
        JsonObject youngest = store.table("audios").first(a -> a.get("age").getAsLong() == 1);
        long nextWiki = store.table("wikis").insert(ForumData.row("subject", "宝宝白天不睡觉怎么办", "content", "白天多带宝宝活动。",
                "month", 1, "read_cnt", 0)).get("id").getAsLong();
        // A second programme of age 1 after the first, sharing its urls, tied to the new wiki.
        store.table("audios").insert(ForumData.row("title", "宝宝白天不睡觉怎么办", "age", 1, "age_name", "1-3个月",
                "wiki_id", nextWiki, "listened", 0)).add("urls", youngest.get("urls"));
        // The programme of age 3, the tab the baby's age falls in.
        JsonObject babys = store.table("audios").first(a -> a.get("age").getAsLong() == 3);
        Activity top = open("yuerbao://bb/forum/yuer_audio");
        assertEquals(YuerAudioActivtiy.class, top.getClass());
        assertTrue(texts(top).toString(), texts(top).containsAll(Arrays.asList("1-3个月", "3-6个月", "6-12个月", "宝宝夜醒频繁怎么办")));
        // The baby's age tab lists its programme; its play button plays it through the music service.
        View row = AppHost.find(top.getWindow().getDecorView(), "宝宝夜醒频繁怎么办");
        // Climbs from the title to the row view that holds the play icon.
        while (row.findViewById(R.id.iv_status_icon) == null) {
            row = (View) row.getParent();
        }
        // The play icon is tapped through the window's callback, as a touch.
        AppHost.tapImage(top.getWindow().getCallback(), row.findViewById(R.id.iv_status_icon));
        host.run(2000);
        MediaControllerCompat player = ((PlayerBaseActivity) top).getMediaControllerCompat();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, player.getPlaybackState().getState());
        // (The session stand-in of the test hands on no metadata: the list given to the service shows what plays.)
        assertTrue(PlaylistHelper.getPlaylist().get(0).url.endsWith(babys.getAsJsonArray("urls").get(0).getAsString()));

        // The first programme's wiki page plays that one instead; its play button pauses it.
        Activity wiki = open("yuerbao://bb/forum/wiki_detail?wiki_id=" + youngest.get("wiki_id").getAsLong());
        assertEquals(ToolKnowledgeDetailActivity.class, wiki.getClass());
        // Robolectric's WebView renders nothing: the page is finished as the engine would.
        WebView body = first(wiki.getWindow().getDecorView(), WebView.class);
        // onPageFinished is called with the url the WebView was last asked to load, as if loading
        // had ended.
        shadowOf(body).getWebViewClient().onPageFinished(body, shadowOf(body).getLastLoadedUrl());
        host.run(2000);
        // The controller is taken from the wiki page, which plays its own programme.
        player = ((PlayerBaseActivity) wiki).getMediaControllerCompat();
        assertTrue(PlaylistHelper.getPlaylist().get(0).url.endsWith(youngest.getAsJsonArray("urls").get(0).getAsString()));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, player.getPlaybackState().getState());
        wiki.findViewById(R.id.know_iv_play_icon).performClick();
        host.run(500);
        // The play icon's click pauses the running programme.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, player.getPlaybackState().getState());
        // Its bar names the next programme of the tab and opens its page; that one, the last, names none.
        TextView next = wiki.findViewById(R.id.tv_next_peridos);
        assertEquals("下期预告：宝宝白天不睡觉怎么办", next.getText().toString());
        next.performClick();
        Activity last = host.run(2000);
        // The next page's wiki_id extra is the new wiki's id as a string.
        assertEquals(String.valueOf(nextWiki), last.getIntent().getStringExtra("wiki_id"));
        assertEquals(View.VISIBLE, last.findViewById(R.id.rl_next_peridos_container).getVisibility());
        // The last programme's bar stays visible but names nothing.
        assertEquals("", ((TextView) last.findViewById(R.id.tv_next_peridos)).getText().toString());
        // The audio and wiki rows this test inserted are deleted.
        store.table("audios").deleteWhere(a -> a.get("wiki_id").getAsLong() == nextWiki);
        store.table("wikis").delete(nextWiki);
    }

    @Test
    public void growthChangeShowsItsTitleInItsBarAboveItsText() {
        // Started as the tool home's 成长变化 text starts it (that home stays out of the build; nothing else opens it).
        host.top().startActivity(new Intent(host.top(), ToolChangeGrowthActivity.class).putExtra("tag_desc", "会抬头了，能看清20厘米外的东西"));
        Activity page = host.run(2000);
        assertEquals(ToolChangeGrowthActivity.class, page.getClass());
        // barTitled gives the bar that shows this title; the text must start at or below its
        // bottom.
        Rect bar = AppHost.barTitled(page, "成长变化"), desc = AppHost.shown(page.findViewById(R.id.tv_desc));
        assertTrue("bar " + bar + ", text " + desc, bar.height() > 0 && desc.top >= bar.bottom);
    }
}
