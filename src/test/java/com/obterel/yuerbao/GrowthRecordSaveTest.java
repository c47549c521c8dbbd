package com.obterel.yuerbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.growth.activity.EditWeightAndHeightActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/**
 * The checks that need a signed-in user's growth standard: a value far out of it is confirmed before it is saved, and
 * a record is judged against the standard of the baby's month.
 * (The rules that need no session are in src/test/java tool/growth/GrowthRecordRulesTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthRecordSaveTest {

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

    /** The growth editor of the baby, opened by its route, once it has the standard. */
    private Activity openEditor() {
        assertTrue(HBRouter.open(host.top(), "yuerbao://yb/tool/edit_height_weight?baby_id=" + bid));
        EditWeightAndHeightActivity edit = Robolectric.buildActivity(EditWeightAndHeightActivity.class,
                shadowOf(host.app).getNextStartedActivity()).setup().get();
        ToolFixture.pump(1500);
        return edit;
    }

    @Test
    public void aValueFarOutOfTheStandardIsConfirmedBeforeItIsSaved() {
        Activity edit = openEditor();
        // Around 100 days the standard height is some 60 cm; 150 cm is past 125% of its upper bound.
        ToolFixture.enterValue(edit, R.id.ll_height, "150");

        edit.findViewById(R.id.tv_save).performClick();
        ToolFixture.pump(500);
        assertNull(store.table("growth").first(r -> r.get("bid").getAsLong() == bid));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ToolFixture.pump(2000);
        assertEquals(150.0, store.table("growth").first(r -> r.get("bid").getAsLong() == bid)
                .get("height").getAsDouble(), 0.01);
    }

    @Test
    public void aFiveMonthOldIsJudgedAgainstTheFiveMonthStandard() {
        // 160 days old: 8.45 kg lies in the 5-month band, past the 3-month one.
        store.table("babies").get(bid).addProperty("birthday", System.currentTimeMillis() / 1000 - 160 * ToolFixture.DAY);
        Activity edit = openEditor();
        ToolFixture.enterValue(edit, R.id.ll_weight, "8.45");
        edit.findViewById(R.id.tv_save).performClick();
        ToolFixture.pump(2000);
        assertNotNull(store.table("growth").first(r -> r.get("bid").getAsLong() == bid));

        assertTrue(HBRouter.open(host.top(), "yuerbao://yb/tool/growth_chart_height"));
        Activity growth = host.run(3000);
        for (int i = 0; i < 40 && AppHost.find(growth.getWindow().getDecorView(), "身高体重都在正常范围内") == null; i++) {
            host.run(250);
        }
        assertNotNull(AppHost.visibleTexts(growth).toString(), AppHost.find(growth.getWindow().getDecorView(), "身高体重都在正常范围内"));
    }
}
