/*
 * Drives the JavaScript bridge of WebActivity under Robolectric: each test posts a JSON message to
 * the HybridBridge object the page sees, runs the main looper, and checks the javascript: URL the
 * bridge loads back into the WebView. setUp starts the shared backend and builds a fresh activity
 * for each test, and tearDown destroys it. The helpers send, expect, answer and answerStart share
 * the id counter, so an expected answer is built from the id of the most recent message unless a
 * test keeps an earlier one. Answers produced on other threads are polled for, and share tests
 * catch ShareCancelEvent by registering the test object on EventBus.
 */
package com.obterel.yuerbao.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.hybrid.alarm.RepeatAlarmReceiver;
import com.obterel.yuerbao.hybrid.update.AutoUpdateService;
import com.valsaro.android.hbhybrid.HybridBridge;
import com.valsaro.android.share.event.ShareCancelEvent;
import com.valsaro.android.yuerbaobase.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import backend.BackendServer;

/**
 * A page's sendMessage {id, target, data}, through the bridge's JavascriptInterface in WebActivity,
 * reaches com.obterel.yuerbao.hybrid.HybridAction&lt;Target&gt; and the answer goes back to the
 * page as WebViewJavascriptBridge.actionDidFinish(id, error, data).
 */
@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {
    /**
     * Server returned by HybridBackend.start, created once per JVM and reused; tests use it to
     * sign in sessions, store files and check upload URLs.
     */
    private BackendServer backend;
    /**
     * Kept to drive lifecycle steps such as pause, resume and destroy on the activity under test.
     */
    private ActivityController<WebActivity> controller;
    private WebActivity activity;
    /**
     * Its shadow records the last loaded URL, which is where every bridge answer ends up.
     */
    private WebView webView;
    /**
     * Calling sendMessage on this object stands in for the page's own JavaScript.
     */
    private HybridBridge bridge;
    /**
     * Incremented before each message is sent; answer() and answerStart() read it, so they refer
     * to the latest message.
     */
    private int id;

    @Before
    public void setUp() throws Exception {
        // Called for every test: the server is reused, but the host property and test API
        // configuration are set again before the activity is built.
        backend = HybridBackend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "https://m.parenting.example/page.html").putExtra("title", "start");
        // setup() takes the activity through create, start and resume, so the fragment and its
        // WebView exist for the next lines.
        controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        activity = controller.get();
        webView = ((WebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getWebView();
        // The cast is needed because the shadow hands back the registered interface as a plain
        // Object.
        bridge = (HybridBridge) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge");
    }

    /** Destroyed as Android would, so the page leaves EventBus (it cancels share events) for the next tests. */
    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Sends a message as the page does and returns what the bridge loaded back into the page. */
    private String send(String target, String data) {
        // Incrementing first means the first message of a test has id 1, and answer() called
        // afterwards matches it.
        id++;
        // Data is inserted as raw JSON and a null data leaves the key out, e.g. send("close",
        // null) with id 3 posts {"id":3,"target":"close"}.
        bridge.sendMessage("{\"id\":" + id + ",\"target\":\"" + target + "\"" + (data == null ? "" : ",\"data\":" + data) + "}");
        // Runs the tasks posted to the main thread so any answer given on it is loaded before the
        // URL is read.
        idle();
        // Returns the last URL even when nothing new was loaded, so callers can compare it with an
        // earlier value to see that no answer came.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passes only when the message is answered at once on the main looper; delayed answers need
     * awaitAnswer.
     */
    private void expect(String result, String target, String data) {
        String loaded = send(target, data);
        assertEquals(answer(result), loaded);
    }

    /** Waits for an answer that comes back from another thread. */
    private String awaitAnswer(String before) throws InterruptedException {
        // Polls at most 100 times with 100 ms sleeps, idling the looper each time so tasks posted
        // from worker threads run; it stops as soon as the URL differs from before.
        for (int i = 0; i < 100 && before.equals(shadowOf(webView).getLastLoadedUrl()); i++) {
            Thread.sleep(100);
            idle();
        }
        // On timeout this is still the old URL, and the caller's check fails.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The data object of the last answer, which must be a success. */
    private JSONObject answerData() throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        // The URL is the assertion message, so a failure shows what the page actually received.
        assertTrue(url, url.startsWith(answerStart()));
        // Drops the success prefix and the closing parenthesis, e.g. actionDidFinish(4, null,
        // {"a":1}) yields {"a":1}.
        return new JSONObject(url.substring(answerStart().length(), url.length() - 1));
    }

    private String answer(String result) {
        // The result holds everything after the id, e.g. answer("null, 'cancel'") with id 5 gives
        // javascript:WebViewJavascriptBridge.actionDidFinish(5, null, 'cancel').
        return "javascript:WebViewJavascriptBridge.actionDidFinish(" + id + ", " + result + ")";
    }

    private String answerStart() {
        // A success carries null as its error, then the data.
        return "javascript:WebViewJavascriptBridge.actionDidFinish(" + id + ", null, ";
    }

    @Test
    public void uiTargetsShowDialogsAndToasts() {
        // The alert is answered only after its button is pressed, so the click and an idle come
        // before the check.
        send("alert", "{\"title\":\"T\",\"message\":\"M\"}");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("M", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(answer("null, null"), shadowOf(webView).getLastLoadedUrl());

        expect("null, null", "showToast", "{\"title\":\"saved\"}");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        // Without a title the bridge answers with an error object of code 1 as the only argument
        // after the id, with no data.
        expect("{\"code\":1,\"message\":\"无效的参数: title\"}", "alert", "{}");

        send("confirm", "{\"title\":\"T\",\"message\":\"Leave?\"}");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertEquals(answer("null, 'cancel'"), shadowOf(webView).getLastLoadedUrl());

        // Each option is a one-key object; defaultKey "l" preselects the second option, index 1.
        send("singleSelect", "{\"title\":\"Size\",\"options\":[{\"s\":\"Small\"},{\"l\":\"Large\"}],\"defaultKey\":\"l\"}");
        MaterialDialog select = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, select.getSelectedIndex());
        // The list has no child views until it is measured and laid out, so without these two
        // calls getChildAt(0) has nothing to click.
        select.getRecyclerView().measure(0, 0);
        select.getRecyclerView().layout(0, 0, 600, 600);
        select.getRecyclerView().getChildAt(0).performClick();
        idle();
        // The answer is the key of the clicked option, not its label.
        assertEquals(answer("null, 's'"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void alertClosedWithBackStillAnswersThePage() {
        send("alert", "{\"title\":\"T\",\"message\":\"M\"}");
        // Cancelling the dialog acts as the back key; the page still gets a plain success.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(answer("null, null"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void singleSelectSkipsOptionsThatAreNoPair() {
        // The bare string "Any" and the empty object are skipped, so the first row is the "s"
        // option and clicking it answers 's'; defaultKey "l" matches no option left.
        send("singleSelect", "{\"title\":\"Size\",\"options\":[\"Any\",{\"s\":\"Small\"},{}],\"defaultKey\":\"l\"}");
        MaterialDialog select = (MaterialDialog) ShadowDialog.getLatestDialog();
        select.getRecyclerView().measure(0, 0);
        select.getRecyclerView().layout(0, 0, 600, 600);
        select.getRecyclerView().getChildAt(0).performClick();
        idle();
        assertEquals(answer("null, 's'"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void datePickerAnswersThePickedDay() {
        Calendar start = Calendar.getInstance();
        start.set(2020, Calendar.JANUARY, 10);
        // The date is sent as a string of milliseconds built from the calendar above.
        send("datePicker", "{\"selected_date\":\"" + start.getTimeInMillis() + "\"}");
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
        // The picker opens on the day that was sent.
        assertEquals(10, picker.getSelectedDay().getDay());
        picker.onDayOfMonthSelected(2020, Calendar.JANUARY, 15);
        // The choice is only answered once OK is pressed.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(answerStart()));
        Calendar picked = Calendar.getInstance();
        // The data is a bare number of milliseconds; the checks below compare day and month only.
        picked.setTimeInMillis(Long.parseLong(url.substring(answerStart().length(), url.length() - 1)));
        assertEquals(15, picked.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.JANUARY, picked.get(Calendar.MONTH));
    }

    @Test
    public void pageControlTargetsDriveTheActivity() {
        expect("null, null", "changeTitle", "{\"title\":\"New title\"}");
        assertEquals("New title", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        // Only non-empty values become extras: "a" is set, while "b", being empty, is left out.
        send("setPageResult", "{\"page_result\":{\"a\":\"1\",\"b\":\"\"}}");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("a"));
        assertTrue(!shadowOf(activity).getResultIntent().hasExtra("b"));

        // The route link carries an encoded url, which arrives decoded as the extra of
        // WebActivity2.
        send("openURL", "{\"url\":\"yuerbao://bb/base/webview1?url=https%3A%2F%2Fm.parenting.example%2Fnext.html\"}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("https://m.parenting.example/next.html", next.getStringExtra("url"));
        // The openURL answer arrives only after the activity resumes, so pausing and resuming it
        // mimics coming back from the opened page.
        controller.pause().resume();
        idle();
        assertEquals(answer("null, null"), shadowOf(webView).getLastLoadedUrl());

        send("customNavBarRightBtn", "{\"title\":\"Save\"}");
        // The custom button takes the place of the share item, which is no longer in the menu.
        MenuItem save = activity.menu.findItem(activity.customMenuItemId);
        assertEquals("Save", save.getTitle().toString());
        assertNull(activity.menu.findItem(activity.shareMenuItemId));
        // Keeps the id of the button message, since pressing the button answers that message.
        int saveId = id;
        activity.onOptionsItemSelected(save);
        idle();
        assertEquals("javascript:WebViewJavascriptBridge.actionDidFinish(" + saveId + ", null, null)", shadowOf(webView).getLastLoadedUrl());

        // A page that listens for its close is told once, and stays; the next close closes it.
        send("onClose", null);
        int onCloseId = id;
        send("close", null);
        assertTrue(!activity.isFinishing());
        // The close is answered through the earlier onClose message, not through the close message
        // itself.
        assertEquals("javascript:WebViewJavascriptBridge.actionDidFinish(" + onCloseId + ", null, null)", shadowOf(webView).getLastLoadedUrl());
        send("close", null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountTargetsFollowTheSession() {
        // With no signed-in session, checkLogin answers false and getUserInfo answers null data.
        AccountManager.getInstance().setSession("");
        expect("null, false", "checkLogin", null);
        expect("null, null", "getUserInfo", null);
        // The backend's session store signs the number in and returns a session string it accepts.
        String session = backend.sessions().signIn("13800000001");
        AccountManager.getInstance().setSession(session);
        expect("null, true", "checkLogin", null);
        String login = send("login", null);
        // The login answer holds the current session and a sign field.
        assertTrue(login, login.contains("\"session\":\"" + session + "\"") && login.contains("\"sign\":\""));
    }

    @Test
    public void reminderIsScheduledFiredOnceAnHourAndCancelled() {
        // remindStatus 1 schedules an alarm for remindId 3.
        send("setNotification", "{\"remindId\":3,\"remindTime\":30600,\"remindTitle\":\"Water\",\"remindMsg\":\"Drink\","
                + "\"remindStatus\":1,\"remindTarget\":\"https://m.parenting.example/remind\"}");
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Unwraps the intent behind the scheduled PendingIntent, so the test can deliver the alarm
        // to the receiver by hand.
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        new RepeatAlarmReceiver().onReceive(activity, fired);
        // One notification, posted under id 3, the remindId, which is used to read it back below.
        assertEquals(1, shadowOf(notifications).size());
        Intent open = shadowOf(shadowOf(notifications).getNotification(3).contentIntent).getSavedIntent();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://m.parenting.example/remind", open.getStringExtra("url"));
        notifications.cancelAll();
        // A second firing right after the first posts nothing, even with the earlier notification
        // cleared.
        new RepeatAlarmReceiver().onReceive(activity, fired);
        assertEquals(0, shadowOf(notifications).size());

        // remindStatus 0 removes the alarm for remindId 3, so no alarm is left scheduled.
        expect("null, null", "setNotification", "{\"remindId\":3,\"remindStatus\":0,\"remindTarget\":\"x\"}");
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        // remindStatus 1 with no remindTarget gives the error for remindTarget.
        expect("{\"code\":1,\"message\":\"无效的参数: remindTarget\"}", "setNotification", "{\"remindStatus\":1}");
    }

    @Test
    public void ajaxGoesThroughTheGateway() throws Exception {
        // The request is answered from another thread, so send's result, taken before that answer,
        // serves as the value awaitAnswer waits to change.
        awaitAnswer(send("ajax", "{\"url\":\"<default-api-url>\",\"query\":{\"method\":\"minebex.system.timestamp.get\"}}"));
        // The gateway's answer object must hold a positive timestamp field.
        assertTrue(answerData().getLong("timestamp") > 0);
    }

    @Test
    public void deviceTargetsUseClipboardAndClientInfo() throws Exception {
        // Copy answers true; the paste answer shows the text trimmed of its outer spaces, with its
        // quote escaped by a backslash.
        expect("null, true", "copy", "{\"data\":\" it's \"}");
        expect("null, 'it\\'s'", "paste", null);

        send("clientInfo", null);
        JSONObject json = answerData();
        assertEquals("Android", json.getString("platform"));
        // Only the presence of the carrier key is checked, not its value.
        assertTrue(json.has("carrier"));
    }

    @Test
    public void shakeAnswersOnAQuickMoveOnly() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registering an accelerometer gives the shake target a sensor to listen to.
        shadowOf(sensors).addSensor(accelerometer);
        // No answer yet: the shake target answers only once a shake is detected.
        String before = send("shake", null);
        // A phone held still, then moved slowly: no shake.
        float[][] moves = {{1, 1, 9.8f}, {1.5f, 1, 9.8f}, {20, 15, 9.8f}};
        for (int i = 0; i < moves.length; i++) {
            Thread.sleep(150);
            // Each sample is sent after a real 150 ms sleep, then the looper runs.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, moves[i]).build());
            idle();
            // Checked per sample: the URL stays unchanged for the first two, and the jump from
            // (1.5, 1) to (20, 15) at the third brings the answer.
            assertEquals(i < 2, before.equals(shadowOf(webView).getLastLoadedUrl()));
        }
        assertEquals(answer("null, null"), shadowOf(webView).getLastLoadedUrl());
        // After answering, the shake target has removed its sensor listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void mediaTargetOpensTheImageBrowser() {
        // The display intent carries the current index and the path list, where index 1 is b.jpg.
        expect("null, null", "browseImages", "{\"images\":[\"a.jpg\",\"b.jpg\"],\"currentIndex\":1}");
        Intent display = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valsaro.android.action.display", display.getAction());
        assertEquals(1, display.getIntExtra("com.valsaro.android.InputIndex", 0));
        assertEquals("b.jpg", display.getStringArrayListExtra("com.valsaro.android.InputPaths").get(1));

        expect("null, null", "playVideo", "{\"videoId\":\"http://video.example/v.mp4\"}");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valsaro.android.video.play", play.getAction());
        assertEquals("http://video.example/v.mp4", play.getDataString());

        // length 2 becomes the picker's maxCount extra.
        send("getPhotos", "{\"length\":2,\"title\":\"Pick two\"}");
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(2, album.getIntExtra("com.valsaro.android.maxCount", 0));
        ArrayList<String> picked = new ArrayList<>(Arrays.asList("/m/1.jpg", "/m/2.jpg"));
        // Feeds the picker result back as if the user had picked two photos.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("com.valsaro.android.OutputPaths", picked));
        idle();
        // Paths are answered as a JSON array whose slashes are escaped as \/ by the JSON encoding.
        assertEquals(answer("null, [\"\\/m\\/1.jpg\",\"\\/m\\/2.jpg\"]"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void uploadImageSendsThePickedFileToTheUploadServer() throws Exception {
        // The answer comes only after the pick result and an upload on another thread, so the
        // current URL is kept to wait on.
        String before = send("uploadImage", "{}");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.valsaro.android.action.pick", pick.getAction());
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        // A three-byte file is enough to upload; its content is not checked.
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{1, 2, 3});
        out.close();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("com.valsaro.android.OutputPath", photo.getPath()));
        String url = awaitAnswer(before);
        // The answer is a quoted URL on the backend's file path.
        assertTrue(url, url.startsWith(answerStart() + "'" + backend.baseUrl() + "/files/"));
    }

    @Test
    public void shareToOnePlatformReachesThatPlatform() throws Exception {
        File image = new File(activity.getCacheDir(), "share.png");
        FileOutputStream out = new FileOutputStream(image);
        // An 8 by 8 PNG written to the cache gives the share a readable image file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Registers this test so onShare gets the ShareCancelEvent that the share ends with.
        EventBus.getDefault().register(this);
        try {
            send("share", "{\"title\":\"T\",\"image\":\"" + image.getPath() + "\",\"url\":\"https://m.kids.example/a\",\"platforms\":[\"weixin\"]}");
            // Waits up to 50 rounds of 100 ms for the event, idling the looper each round.
            for (int i = 0; i < 50 && shared == null; i++) {
                Thread.sleep(100);
                idle();
            }
        } finally {
            // Unregistering in finally keeps a failed wait from leaving this test subscribed on
            // the default bus.
            EventBus.getDefault().unregister(this);
        }
        // WeChat is not installed here, so the platform reports the share as not done.
        assertEquals("Wechat", shared.platform);
        // A share with no image answers the error for image.
        expect("{\"code\":1,\"message\":\"无效的参数: image\"}", "share", "{\"platforms\":[\"weixin\"]}");
    }

    @Test
    public void shareButtonAsksThePageForItsShareContent() throws Exception {
        // The page gives no share content in time: the share menu offers every platform for the page itself.
        activity.onOptionsItemSelected(activity.menu.findItem(activity.shareMenuItemId));
        // The first press injects a script asking the page to pass the value of its app_share_conf
        // element to minebex.setShareContent.
        assertEquals("javascript:var a = document.getElementById('app_share_conf'); if(a != null) minebex.setShareContent(a.value)",
                shadowOf(webView).getLastLoadedUrl());
        // Moving the looper clock on 300 ms without any page answer lets the share flow go on to
        // the menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing() && shows(menu.getWindow().getDecorView(), "微信好友"));
        // Dismissed so the next press starts from no menu.
        menu.dismiss();

        // The page answers with its content for one platform: that platform is asked at once.
        File image = new File(activity.getCacheDir(), "page.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The minebex interface object has no type known here, so setShareContent is called by
        // reflection.
        Object minebex = shadowOf(webView).getJavascriptInterface("minebex");
        EventBus.getDefault().register(this);
        try {
            activity.onOptionsItemSelected(activity.menu.findItem(activity.shareMenuItemId));
            // The content names one platform, so that platform is asked at once, without the menu.
            minebex.getClass().getMethod("setShareContent", String.class).invoke(minebex,
                    "{\"title\":\"T\",\"desc\":\"D\",\"image\":\"" + image.getPath() + "\",\"url\":\"https://m.kids.example/a\",\"platform\":\"weixin\"}");
            for (int i = 0; i < 50 && shared == null; i++) {
                Thread.sleep(100);
                idle();
            }
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals("Wechat", shared.platform);
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the text as a CharSequence, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The instanceof check runs each pass, so a view that is not a group never enters the
        // loop; children are searched depth first.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stays null until an event arrives; JUnit makes a new test object for each test, so every
     * test starts from null.
     */
    private ShareCancelEvent shared;

    /**
     * Priority 5 is above EventBus's default of 0, so this subscriber gets the event before
     * default-priority subscribers.
     */
    @Subscribe(priority = 5)
    public void onShare(ShareCancelEvent event) {
        shared = event;
    }

    @Test
    public void localDocsAreWrittenReadAndDeleted() {
        expect("null, null", "writeDoc", "{\"filename\":\"note.txt\",\"content\":\"hello\"}");
        expect("null, 'hello'", "readDoc", "{\"filename\":\"note.txt\"}");
        expect("null, null", "deleteDoc", "{\"filename\":\"note.txt\"}");
        // Reading a deleted document answers null data, not an error.
        expect("null, null", "readDoc", "{\"filename\":\"note.txt\"}");

        // A name that climbs out with ".." is refused with the filename error.
        expect("{\"code\":1,\"message\":\"无效的参数: filename\"}", "readDoc", "{\"filename\":\"../shared_prefs/x.xml\"}");
    }

    @Test
    public void textAnswerWithAQuoteReachesThePageWhole() {
        expect("null, null", "writeDoc", "{\"filename\":\"note.txt\",\"content\":\"Tom's note\"}");
        // The quote comes back escaped with a backslash, so the quoted string reaches the page
        // whole.
        expect("null, 'Tom\\'s note'", "readDoc", "{\"filename\":\"note.txt\"}");
    }

    @Test
    public void aDocOfTwoLinesIsReadBackWithItsLineBreak() {
        expect("null, null", "writeDoc", "{\"filename\":\"note.txt\",\"content\":\"first\\nsecond\"}");
        // The line break comes back as the two characters \n inside the quoted string, which the
        // page's JavaScript reads as a newline.
        expect("null, 'first\\nsecond'", "readDoc", "{\"filename\":\"note.txt\"}");
    }

    @Test
    public void appInstallTargetsCheckThePackageManager() {
        // Booleans come back in the order of the packages: the app's own package is found, the
        // other is not.
        expect("null, [true,false]", "checkAppsInstall", "{\"packages\":[\"" + activity.getPackageName() + "\",\"no.such.app\"]}");
    }

    @Test
    public void otherAppIsDownloadedByTheUpdateServiceAndOpenedInTheInstaller() throws Exception {
        // A phone with its storage mounted and room on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Stored files are served under /files/, which gives the URL sent below.
        backend.store().putFile("apps/other.apk", "other apk".getBytes(), "application/vnd.android.package-archive");
        expect("null, null", "beidaiDownloadApk", "{\"url\":\"" + backend.baseUrl() + "/files/apps/other.apk\"}");
        Intent start = shadowOf(activity).getNextStartedService();
        // The service the bridge started is built and its command run by hand, so the test can
        // drive the download.
        AutoUpdateService service = Robolectric.buildService(AutoUpdateService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        Intent install = null;
        // Polls up to 100 times 50 ms for an activity started on the application once the download
        // ends.
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            idle();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent points at the downloaded file, which holds the bytes the backend
        // stored.
        assertEquals("other apk", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }

    @Test
    public void logEventTracksAndAnswers() {
        expect("null, null", "logEvent", "{\"type\":\"click\",\"params\":{\"k\":\"v\"}}");
        // Without params, logEvent answers the error for params.
        expect("{\"code\":1,\"message\":\"无效的参数: params\"}", "logEvent", "{\"type\":\"click\"}");
    }

    @Test
    public void nativeInputAnswersWhatTheUserTyped() throws Exception {
        String before = send("nativeInput", "{\"placeHolder\":\"Say something\",\"limit\":5,\"emptyTip\":\"Write first\"}");
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The input screen is built from the intent the web page's activity started, so the test
        // can drive it.
        ActivityController<YuerWebInputActivity> input = Robolectric.buildActivity(YuerWebInputActivity.class, open).setup();
        EditText text = input.get().findViewById(R.id.et_input);
        assertEquals("Say something", text.getHint().toString());
        input.get().findViewById(R.id.tv_commit).performClick();
        // Committing with no text shows the emptyTip toast and keeps the screen open.
        assertEquals("Write first", ShadowToast.getTextOfLatestToast());
        assertTrue(!input.get().isFinishing());
        text.setText("hello world");
        // limit 5 cuts "hello world" to "hello", and the counter shows 5/5.
        assertEquals("hello", text.getText().toString());
        assertEquals("5/5", ((TextView) input.get().findViewById(R.id.tv_limit)).getText().toString());
        input.get().findViewById(R.id.tv_commit).performClick();
        assertTrue(input.get().isFinishing());
        // The input screen is taken to the end of its lifecycle before idling, so what it sends on
        // closing reaches the page.
        input.pause().stop().destroy();
        idle();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, !before.equals(url) && url.startsWith(answerStart() + "'"));
        // The data is a quoted JSON string: the prefix and opening quote are skipped and the
        // closing quote and parenthesis dropped, e.g. (7, null, '{"command":"publish"}') yields
        // the object.
        JSONObject typed = new JSONObject(url.substring(answerStart().length() + 1, url.length() - 2));
        assertEquals("publish", typed.getString("command"));
        assertEquals("hello", typed.getString("message"));
    }

    @Test
    public void configListsTheTargetsThisClientHas() {
        // Only names of targets this client has are answered; noSuchApi is dropped.
        expect("null, [\"alert\"]", "config", "{\"jsApiList\":{\"alert\":\"required\",\"noSuchApi\":\"optional\"}}");
    }

    @Test
    public void pageLinksGoToRoutesAndPaymentsAreNeverMade() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An app route link is taken over and opens WebActivity2.
        assertTrue(client.shouldOverrideUrlLoading(webView, "yuerbao://bb/base/webview1?url=x"));
        assertEquals(WebActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A minebex action link runs the named target with its query values, here changing the
        // title.
        assertTrue(client.shouldOverrideUrlLoading(webView, "minebex://action?target=changeTitle&title=Linked"));
        assertEquals("Linked", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // The billing stand-in takes an Alipay payment over and answers it failed, with no page to return to.
        String before = shadowOf(webView).getLastLoadedUrl();
        // The payment link is taken over, yet it loads nothing into the page and starts no
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?appId=20000067"));
        idle();
        assertEquals(before, shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A plain https link is not taken over, so the WebView loads it itself.
        assertTrue(!client.shouldOverrideUrlLoading(webView, "https://m.parenting.example/next.html"));
    }

    @Test
    public void bridgeIgnoresUnknownTargetsAndBadMessages() {
        String before = shadowOf(webView).getLastLoadedUrl();
        // An unknown target gets no answer at all.
        assertEquals(before, send("noSuchTarget", "{}"));
        // Text that is not JSON is dropped without an answer or an exception.
        bridge.sendMessage("not json");
        idle();
        assertEquals(before, shadowOf(webView).getLastLoadedUrl());
        // A message without data hands the action an empty object.
        expect("null, null", "showLoading", null);
    }
}
