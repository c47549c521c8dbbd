package com.obterel.yuerbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.growth.activity.EditWeightAndHeightActivity;
import com.obterel.yuerbao.tool.growth.activity.InputWeightAndHeightActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/**
 * The check that needs a signed-in user's growth standard: a value far out of it is confirmed before it is saved.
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

    @Test
    public void aValueFarOutOfTheStandardIsConfirmedBeforeItIsSaved() {
        assertTrue(HBRouter.open(host.top(), "yuerbao://yb/tool/edit_height_weight?baby_id=" + bid));
        EditWeightAndHeightActivity edit = Robolectric.buildActivity(EditWeightAndHeightActivity.class,
                shadowOf(host.app).getNextStartedActivity()).setup().get();
        ToolFixture.pump(1500);
        // Around 100 days the standard height is some 60 cm; 150 cm is past 125% of its upper bound.
        edit.findViewById(R.id.ll_height).performClick();
        Intent started = shadowOf(edit).getNextStartedActivityForResult().intent;
        ActivityController<InputWeightAndHeightActivity> input =
                Robolectric.buildActivity(InputWeightAndHeightActivity.class, started).setup();
        ((EditText) input.get().findViewById(R.id.et_input_num)).setText("150");
        input.get().findViewById(R.id.tv_confirm).performClick();
        shadowOf(edit).receiveResult(started, Activity.RESULT_OK, shadowOf(input.get()).getResultIntent());
        input.destroy();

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
}
