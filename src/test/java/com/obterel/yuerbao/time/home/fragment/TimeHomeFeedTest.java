/*
 * Seeds the server with one baby and one moment, makes that baby current in BabyManager, and hosts
 * TimeHomeFragment in a plain activity. It then polls the window's whole view tree for the
 * moment's text until the text appears or about five seconds pass. texts flattens every TextView
 * under the decor view into a list for that check.
 */
package com.obterel.yuerbao.time.home.fragment;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.babymanager.model.BabyResult;
import com.obterel.yuerbao.babymanager.request.BabyCreateRequest;
import com.obterel.yuerbao.time.TimeBackend;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.post.request.AddMomentRequest;
import com.valsaro.android.base.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/** The time home shows the current baby's moments from the server. */
@RunWith(RobolectricTestRunner.class)
public class TimeHomeFeedTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TimeBackend.start("13800000002");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first walk that appends the text of every TextView at any depth to into. Other
     * ViewGroups contribute only their children.
     */
    private static void texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void homeShowsTheBabysMoments() throws Exception {
        BabyResult created = new BabyCreateRequest(null, 1, 1, 1500000000L, null).execute();
        Moment moment = new Moment();
        moment.setBabyId(created.bid);
        moment.setRenderType(5);
        // Record times are in seconds, so the current time in milliseconds is divided by 1000.
        moment.setRecordTime(System.currentTimeMillis() / 1000);
        moment.setContent("learned to clap");
        new AddMomentRequest(moment).execute();
        Baby baby = new Baby();
        baby.babyId = created.bid;
        // Making the created baby current ties the home's request to the same baby the moment was
        // added for.
        BabyManager.getInstance().setBabies(Collections.singletonList(baby));

        TimeBackend.bindPostService();
        FragmentActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // commitNow attaches the fragment before returning, so its views exist when polling
        // starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TimeHomeFragment()).commitNow();
        List<String> shown = new ArrayList<>();
        // Up to 100 passes of 50 ms. The list is rebuilt on each pass so the check sees only what
        // is on screen now.
        for (int i = 0; i < 100 && !shown.contains("learned to clap"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            shown.clear();
            texts(activity.getWindow().getDecorView(), shown);
        }
        // On failure, the message lists every text that was on screen.
        assertTrue(shown.toString(), shown.contains("learned to clap"));
    }
}
