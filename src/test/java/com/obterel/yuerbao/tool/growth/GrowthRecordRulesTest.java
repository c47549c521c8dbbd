/*
 * Drives EditWeightAndHeightActivity under Robolectric and plays its input page by hand. Clicking
 * a row makes the editor start InputWeightAndHeightActivity for a result. typeInto builds that
 * page from the captured intent, types a value, presses confirm and hands the page's result intent
 * back to the editor. Tests then read the editor's value views and the latest toast. A loopback
 * backend is started once for the class and set as the gateway before each test.
 */
package com.obterel.yuerbao.tool.growth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.growth.activity.EditWeightAndHeightActivity;
import com.obterel.yuerbao.tool.growth.activity.InputWeightAndHeightActivity;
import com.valsaro.android.net.TestApiConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The rules a height/weight record rests on: values kept between visits, the input pages, the checks before saving. */
@RunWith(RobolectricTestRunner.class)
public class GrowthRecordRulesTest {

    /**
     * Static so the server is created by the first test only and shared by the rest of the class;
     * nothing here stops it.
     */
    private static BackendServer server;

    /** The editor asks the gateway for the growth standard: the stand-in on loopback answers (no session). */
    @Before
    public void gateway() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        TestApiConfig.use("", server.gatewayUrl(), null);
    }

    private EditWeightAndHeightActivity open(Intent intent) {
        return Robolectric.buildActivity(EditWeightAndHeightActivity.class, intent).setup().get();
    }

    private EditWeightAndHeightActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), EditWeightAndHeightActivity.class));
    }

    /** Types the value into the input page the editor started and hands its answer back. */
    private void typeInto(Activity edit, Intent started, String value) {
        // setup() takes the input page through create, start and resume, so its views exist before
        // the value is typed.
        ActivityController<InputWeightAndHeightActivity> input =
                Robolectric.buildActivity(InputWeightAndHeightActivity.class, started).setup();
        ((EditText) input.get().findViewById(R.id.et_input_num)).setText(value);
        input.get().findViewById(R.id.tv_confirm).performClick();
        // Robolectric passes no results between activities by itself: receiveResult gives the
        // input page's result intent to the editor as RESULT_OK, as if the page had finished.
        shadowOf(edit).receiveResult(started, Activity.RESULT_OK, shadowOf(input.get()).getResultIntent());
        // Destroyed once its answer is delivered, so each entry uses a page of its own.
        input.destroy();
    }

    private void enter(Activity edit, int rowId, String value) {
        edit.findViewById(rowId).performClick();
        // The click starts the input page for a result, and that captured intent is what the page
        // is built from.
        typeInto(edit, shadowOf(edit).getNextStartedActivityForResult().intent, value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void valuesOfAnUnsavedRecordComeBackUntilAFreshOneIsAsked() {
        EditWeightAndHeightActivity edit = open();
        enter(edit, R.id.ll_height, "60.5");

        // A second editor opened with a plain intent shows the 60.5 typed into the first, which
        // was never saved, so the value outlives the activity.
        assertEquals("60.5cm", text(open(), R.id.tv_height_value));

        // The record button of the growth history asks for a fresh record.
        EditWeightAndHeightActivity fresh = open(new Intent(RuntimeEnvironment.getApplication(),
                EditWeightAndHeightActivity.class).putExtra("need_clear_pre_height_weight_data", true));
        // The clear extra empties this editor and also the kept value: a plain editor opened next
        // shows nothing either.
        assertEquals("", text(fresh, R.id.tv_height_value));
        assertEquals("", text(open(), R.id.tv_height_value));
    }

    @Test
    public void theWeightRouteOpensTheWeightInputAtOnce() {
        // With the weight route in router_target the editor starts the input page during setup,
        // without any click.
        EditWeightAndHeightActivity edit = open(new Intent(RuntimeEnvironment.getApplication(),
                EditWeightAndHeightActivity.class).putExtra("router_target", "yb/tool/edit_weight"));
        Intent started = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(InputWeightAndHeightActivity.class.getName(), started.getComponent().getClassName());
        // This route starts the input page with input type 2.
        assertEquals(2, started.getIntExtra("key_of_intput_type", 0));
        typeInto(edit, started, "7.2");
        assertEquals("7.2kg", text(edit, R.id.tv_weight_value));
    }

    @Test
    public void aRecordWithoutValuesIsRefusedAndAnUnreadableValueKeepsTheLastOne() {
        EditWeightAndHeightActivity edit = open(new Intent(RuntimeEnvironment.getApplication(),
                EditWeightAndHeightActivity.class).putExtra("need_clear_pre_height_weight_data", true));
        // With neither value set, save shows a toast asking for height or weight; idling the
        // looper lets the posted toast appear.
        edit.findViewById(R.id.tv_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请填写身高或体重", ShadowToast.getTextOfLatestToast());

        enter(edit, R.id.ll_height, "61");
        // A lone "." cannot be read as a number, so the editor shows the toast for a wrong value
        // and keeps the earlier 61, shown with one decimal as 61.0cm.
        enter(edit, R.id.ll_height, ".");
        ShadowLooper.idleMainLooper();
        assertEquals("请输入正确的数值", ShadowToast.getTextOfLatestToast());
        assertEquals("61.0cm", text(edit, R.id.tv_height_value));
    }
}
