package com.obterel.yuerbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obterel.yuerbao.tool.growth.activity.InputWeightAndHeightActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.Store;

/**
 * A signed-in user of the backend stand-in with one baby (born 100 days ago, next one due in 60 days); the growth
 * editor's value input.
 */
final class ToolFixture {

    static final long DAY = 86400;
    // The users signInWithBaby made in this JVM: each new user gets the next phone, 13900001001 on.
    private static int users;

    private ToolFixture() {
    }

    /** Signs a new user in, gives it a baby on the stand-in, starts the app; returns the baby id. */
    static long signInWithBaby(AppHost host) throws Exception {
        String phone = "1390000" + (1000 + ++users);
        long bid = baby(phone);
        host.signIn(phone);
        // The start loads the user's babies (BabyManager) before any tool opens.
        host.launch(6000);
        // The first start in this process plays the intro (the device's player plays its video); its button goes home.
        if (host.tap(host.app.getString(R.string.main_intro_start))) {
            host.run(6000);
        }
        return bid;
    }

    /** Gives the user with this phone (made, as at a first sign-in, when new) a baby on the stand-in; returns its id. */
    static long baby(String phone) throws Exception {
        Store store = AppHost.backend().store();
        AppHost.backend().sessions().signIn(phone);
        JsonObject user = store.table("users").first(u -> phone.equals(u.get("tel").getAsString()));
        long now = System.currentTimeMillis() / 1000;
        JsonObject baby = new JsonObject();
        baby.addProperty("owner", user.get("id").getAsLong());
        baby.addProperty("baby_name", "小满");
        baby.addProperty("birthday", now - 100 * DAY);
        baby.addProperty("due_date", now + 60 * DAY);
        baby.addProperty("gmt_create", now);
        long bid = store.table("babies").insert(baby).get("id").getAsLong();
        JsonObject member = new JsonObject();
        member.addProperty("uid", user.get("id").getAsLong());
        member.addProperty("bid", bid);
        member.addProperty("relation", 2);
        member.addProperty("is_manager", true);
        store.table("baby_members").insert(member);
        user.addProperty("current_bid", bid);
        return bid;
    }

    /** Runs the main looper for the given time, so answers of the stand-in arrive; starts no activity. */
    static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Taps a value row of the growth editor, types into the input screen it opens and hands the result back. */
    static void enterValue(Activity edit, int rowId, String value) {
        edit.findViewById(rowId).performClick();
        Intent started = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Started here, with its result handed back by hand: not again by the host.
        shadowOf(edit.getApplication()).getNextStartedActivity();
        ActivityController<InputWeightAndHeightActivity> input =
                Robolectric.buildActivity(InputWeightAndHeightActivity.class, started).setup();
        ((EditText) input.get().findViewById(com.obterel.yuerbao.tool.R.id.et_input_num)).setText(value);
        input.get().findViewById(com.obterel.yuerbao.tool.R.id.tv_confirm).performClick();
        shadowOf(edit).receiveResult(started, Activity.RESULT_OK, shadowOf(input.get()).getResultIntent());
        input.destroy();
    }
}
