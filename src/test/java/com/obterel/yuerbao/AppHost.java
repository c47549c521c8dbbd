package com.obterel.yuerbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.utils.HostOverrideInterceptor;
import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.im.xmppsdk.XmppChatTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * What Android does for the app, under Robolectric: the backend stand-in on loopback, the app's
 * debug channel pointed at it, the launcher activity started (a first start's privacy terms agreed
 * to), every activity the app starts launched in turn (a task of ActivityControllers; implicit
 * intents go through the manifest), finished ones destroyed, bound services created, a device with
 * a back and a front camera, the main looper run in step with real time so network answers arrive.
 * Tests that start the app run with @GraphicsMode(NATIVE): the app's singletons then stay in that
 * sandbox and don't reach the unit tests.
 */
public final class AppHost {
    // The setting HostOverrideInterceptor takes channel 10's host from ("host:port").
    static final String HOST_SETTING = "yuerbao.devnet.host";
    // The privacy dialog's button of a first start.
    static final String AGREE = "同意并继续";

    private static BackendServer server;

    final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();

    /** Starts the stand-in once per JVM and names its address; call before the app makes its client. */
    static synchronized BackendServer backend() throws IOException {
        if (server == null) {
            server = BackendServer.start(0);
            // Each IM account the stand-in hands a token for is made at the IM server (prosody, as .ci/run starts it).
            server.setIm(XmppChatTest.SERVER, (uid, token) -> XmppChatTest.register(String.valueOf(uid), token));
            XmppChatTest.handMessagesTo(server);
            System.setProperty(HOST_SETTING, "127.0.0.1:" + server.getPort());
            // DnsConfig's HTTP-DNS server, and the port its speed test finds the servers it names on.
            System.setProperty("httpdns.server", server.baseUrl() + "/d");
            System.setProperty("httpdns.speedtest.port", String.valueOf(server.getPort()));
            urlConnectionsFollowTheHostSetting();
        }
        return server;
    }

    /** Runs step with the network down (nothing answers at the host setting), then puts the setting back. */
    static <T> T offline(java.util.function.Supplier<T> step) {
        String server = System.getProperty(HOST_SETTING);
        System.setProperty(HOST_SETTING, "127.0.0.1:1");
        try {
            return step.get();
        } finally {
            System.setProperty(HOST_SETTING, server);
        }
    }

    /**
     * The developer network for what the app opens over HttpURLConnection (UpdateAgent's fixed update host): as
     * HostOverrideInterceptor does for OkHttp, a URL to any host but this machine opens the same path at the host
     * setting's address over plain http. Loopback URLs keep the JDK's handler, handed on through URLs made before
     * the factory is set (a URL parsed against one of the same protocol takes its handler).
     */
    private static void urlConnectionsFollowTheHostSetting() throws IOException {
        Map<String, URL> plain = new HashMap<>();
        plain.put("http", new URL("http://localhost/"));
        plain.put("https", new URL("https://localhost/"));
        try {
            URL.setURLStreamHandlerFactory(protocol -> !plain.containsKey(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    String host = System.getProperty(HOST_SETTING);
                    boolean here = "localhost".equals(u.getHost()) || u.getHost().startsWith("127.");
                    return host == null || here ? new URL(plain.get(protocol), u.toExternalForm()).openConnection()
                            : new URL("http://" + host + u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySetInThisJvm) {
            // Set by an earlier sandbox of this JVM; it reads the setting on each connection.
        }
    }

    /**
     * A fresh install on a device whose user grants the app's permissions, nobody signed in, with
     * the developer screen's settings: every request to channel 10's host, over plain http.
     */
    AppHost() {
        // A bound service is created and its binder handed over, as Android does.
        System.setProperty("robolectric.bindRealServices", "true");
        HostOverrideInterceptor.setNetChannelDebug(true);
        PreferenceUtils.putBoolean(app, "disable_https", true);
        HttpClientManager.setHttpsEnabled(false);
        try {
            String[] permissions = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // A phone with a back and a front camera.
        ShadowCamera.clearCameraInfo();
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // Mounted shared storage with 1 GB free (the video tools check the space first).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 19, 1 << 18, 1 << 18);
        // A speaker: every sound the platform's player opens is a minute long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The account outlives a test in Robolectric's process; a fresh install has none.
        AccountManager.getInstance().logout();
        // So do the babies that the last user's start loaded (BabyManager's instance): a new process has none yet.
        try {
            Field babies = BabyManager.class.getDeclaredField("instance");
            babies.setAccessible(true);
            babies.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone's camera: a picture taken is a JPEG of its sensor, handed over after the call returns, as a phone's
     * camera does (Robolectric's camera hands back no bytes, at once). robolectric.properties puts it in every device.
     */
    @Implements(Camera.class)
    public static class Sensor extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), null));
        }
    }

    /**
     * Leaves what a past sign-in of the user with this phone leaves: the session, and the user's info that the app
     * fetched after it (the splash reads it for the babies).
     */
    void signIn(String phone) throws IOException {
        AccountManager.getInstance().setSession(backend().sessions().signIn(phone));
        AccountManager.getInstance().fetchUserInfo();
        long end = System.currentTimeMillis() + 5000;
        while (AccountManager.getInstance().getUserInfo().mUId == 0 && System.currentTimeMillis() < end) {
            run(50);
        }
    }

    /** Starts the manifest's launcher activity and runs the app for the given time. */
    Activity launch(long millis) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        main.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        start(main);
        run(300);
        // A first start asks for the user's agreement to the privacy terms; the user agrees.
        tap(AGREE);
        return run(millis);
    }

    /**
     * Taps the view that shows this text, in the dialog on top if one is showing, else in the top
     * activity; false when no such view is shown.
     */
    boolean tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : top() != null ? top().getWindow().getDecorView() : null;
        View view = root == null ? null : find(root, text);
        if (view == null) {
            return false;
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** The keyboard comes up over the lower half of the window, as an input that asks for it does. */
    static void keyboardUp(Activity top) {
        View content = top.findViewById(android.R.id.content);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(content.getRootView().getHeight() / 2);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /** A finger down and up at the centre of this view as the screen shows it, through the window; whether the view was shown whole. */
    static boolean fingerOn(Window.Callback top, View view) {
        Rect shown = new Rect();
        boolean whole = view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            top.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, shown.exactCenterX(), shown.exactCenterY(), 0));
        }
        return whole;
    }

    /** A finger on this control, failing when it draws no image or the screen doesn't show it whole. */
    static void tapImage(Window.Callback top, ImageView control) {
        if (control.getDrawable() == null || !fingerOn(top, control)) {
            throw new AssertionError(control + " draws no image or isn't shown whole");
        }
    }

    /** Where the screen shows this view, failing when it shows none of it. */
    static Rect shown(View view) {
        Rect shown = new Rect();
        if (!view.getGlobalVisibleRect(shown)) {
            throw new AssertionError(view + " not shown");
        }
        return shown;
    }

    /** Fails unless these views stand left to right on one line (the first and the last overlap vertically), within width. */
    static void assertOneRow(int width, View... views) {
        Rect first = shown(views[0]), last = shown(views[views.length - 1]);
        StringBuilder rects = new StringBuilder();
        boolean row = last.right <= width && last.top < first.bottom && first.top < last.bottom;
        for (int i = 0; i < views.length; i++) {
            rects.append(shown(views[i])).append(' ');
            row &= i == 0 || shown(views[i - 1]).right <= shown(views[i]).left;
        }
        if (!row) {
            throw new AssertionError(rects.toString().trim());
        }
    }

    /** Fails unless these views are shown one under another, top to bottom (each below the bottom of the one before). */
    static void assertColumn(View... views) {
        StringBuilder rects = new StringBuilder();
        boolean column = true;
        for (int i = 0; i < views.length; i++) {
            rects.append(shown(views[i])).append(' ');
            column &= i == 0 || shown(views[i - 1]).bottom <= shown(views[i]).top;
        }
        if (!column) {
            throw new AssertionError(rects.toString().trim());
        }
    }

    /** The contrast ratio (WCAG) of two opaque colours, from 1 (the same) to 21 (black on white). */
    static double contrast(int a, int b) {
        double x = luminance(a) + 0.05, y = luminance(b) + 0.05;
        return Math.max(x, y) / Math.min(x, y);
    }

    private static double luminance(int color) {
        double[] weights = {0.2126, 0.7152, 0.0722};
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            double c = (color >> (16 - 8 * i) & 0xFF) / 255.0;
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    /** Where the page's bar shows on the screen when it shows this title; an empty place when the page shows no such bar. */
    static Rect barTitled(Activity page, String title) {
        View bar = page.findViewById(R.id.toolbar);
        Rect at = new Rect();
        View shown = bar == null || !bar.getGlobalVisibleRect(at) ? null : find(bar, title);
        return shown != null && shown.getGlobalVisibleRect(new Rect()) ? at : new Rect();
    }

    /** A finger on the page's bar item (发布, 保存) that shows this text, failing when the bar doesn't show it whole. */
    static void tapInBar(Activity page, String text) {
        View bar = page.findViewById(R.id.toolbar);
        View item = bar == null ? null : find(bar, text);
        if (item == null || !fingerOn(page, item)) {
            throw new AssertionError(text + " not shown whole in the bar: " + visibleTexts(page));
        }
    }

    /** The list row (its RecyclerView's child) that holds this view. */
    static View rowOf(View view) {
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shown TextView under this view whose text is this, or null. */
    static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper for the given time, launching what the app starts; returns the top activity. */
    Activity run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
                shadowOf(Looper.getMainLooper()).idle();
            }
            closeFinished();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        } while (System.currentTimeMillis() < end);
        return top();
    }

    /** The latest toast once it says this, or after five seconds: an answer comes later on a loaded machine. */
    String toastSoon(String text) {
        for (int i = 0; i < 20 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            run(250);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activities of the task, bottom first. */
    List<Activity> activities() {
        List<Activity> activities = new ArrayList<>();
        for (ActivityController<? extends Activity> c : task) {
            activities.add(c.get());
        }
        return activities;
    }

    Activity top() {
        return task.isEmpty() ? null : task.get(task.size() - 1).get();
    }

    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An implicit intent goes to the first activity of the manifest that takes it; one for
            // another app (a browser, the settings) has none here.
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                System.out.println("no activity here for " + intent);
                return;
            }
            component = new ComponentName(app, found.get(0).activityInfo.name);
            // The app's own intent stays as sent: a result finds its request by it.
            intent = new Intent(intent).setComponent(component);
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + component, e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!task.isEmpty()) {
                close(task.size() - 1);
            }
        }
        // An activity already in the task (singleTask, as HomeActivity) comes to the front with the new intent.
        for (int i = 0; i < task.size(); i++) {
            ActivityController<? extends Activity> c = task.get(i);
            if (c.get().getClass() == cls && isSingleTask(cls)) {
                boolean onTop = i == task.size() - 1;
                while (task.size() > i + 1) {
                    close(task.size() - 1);
                }
                // One on top is paused for its new intent and resumed after it, as Android does.
                if (onTop) {
                    c.pause().newIntent(intent).resume();
                } else {
                    c.newIntent(intent).restart().resume();
                }
                return;
            }
        }
        // The one below pauses, the new one is created; one that finishes in onCreate is destroyed without being
        // started or resumed and the one below resumes, else the new one comes up and the one below stops.
        ActivityController<? extends Activity> below = task.isEmpty() ? null : task.get(task.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> created = Robolectric.buildActivity(cls, intent).create();
        if (created.get().isFinishing()) {
            created.destroy();
            if (below != null) {
                below.resume();
            }
            return;
        }
        task.add(created.start().postCreate(null).resume().visible());
        if (below != null) {
            below.stop();
        }
    }

    private boolean isSingleTask(Class<?> cls) {
        try {
            return app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (Exception e) {
            return false;
        }
    }

    private void closeFinished() {
        boolean topClosed = false;
        for (int i = task.size() - 1; i >= 0; i--) {
            if (task.get(i).get().isFinishing()) {
                topClosed |= i == task.size() - 1;
                close(i);
            }
        }
        if (topClosed && !task.isEmpty()) {
            task.get(task.size() - 1).restart().resume();
        }
    }

    /**
     * Closes the task, top first, as the end of the process does; the app's static activity counts
     * then start the next test at zero, as in a process of its own.
     */
    void closeAll() {
        while (!task.isEmpty()) {
            close(task.size() - 1);
        }
    }

    // Only the top of the task is resumed; the others are stopped already.
    private void close(int index) {
        ActivityController<? extends Activity> c = task.remove(index);
        if (index == task.size()) {
            c.pause().stop();
        }
        c.destroy();
    }

    /** The texts the user can see on the activity, top to bottom in view order. */
    static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts the user can see under this view (a menu's, a dialog's), in view order. */
    static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The contrast ratio (1 to 21) of a text colour on what this box draws, over white, amid its top padding: behind its text. */
    static double contrastBehindText(View box, int text) {
        Bitmap bitmap = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        box.draw(new Canvas(bitmap));
        return contrast(text, bitmap.getPixel(box.getWidth() / 2, box.getPaddingTop() / 2));
    }

    /**
     * Fails unless this text reads (4.5:1) on what its window (a dialog's: drawn alone) draws at its top left; a window
     * that draws nothing there counts as 1.
     */
    public static void assertReadsInWindow(TextView text) {
        View window = text.getRootView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        int[] at = new int[2];
        text.getLocationInWindow(at);
        int behind = drawn.getPixel(at[0], at[1]);
        double ratio = Color.alpha(behind) == 0 ? 1 : contrast(ColorUtils.compositeColors(text.getCurrentTextColor(), behind), behind);
        if (ratio < 4.5) {
            throw new AssertionError(text.getText() + " " + ratio);
        }
    }

    /** Draws the activity's window into a PNG. */
    static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // The host draws no frames: a first draw runs what waits for one (a pager's scroll moves its tab strip, drawn
        // before it), and the picture is the second.
        root.draw(new Canvas(bitmap));
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
