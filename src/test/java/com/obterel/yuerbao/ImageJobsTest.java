/*
 * Exercises image screens of a started app by routing to them, clicking their views and checking
 * what they hand back or write. The class setup seeds one sticker tab, one topic and two stickers
 * into the backend store; each test gets a fresh AppHost and a stored PNG that the sticker rows
 * point at. Activity results are passed on by handBack, which pops the parent's next
 * started-for-result intent, so its calls must follow the order the screens were started. The view
 * finders walk the decor view tree depth-first, and photo() writes small JPEGs whose sizes the
 * crop and beauty tests check in the decoded output.
 */
package com.obterel.yuerbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.job.jobscheduler.FaceCheckerJobService;
import com.valsaro.android.filter.edit.ImageEditActivity;
import com.valsaro.android.filter.edit.ImageEditHelper;
import com.valsaro.android.filter.sticker.activity.StickerEditActivity;
import com.valsaro.android.image.R;
import com.obterel.yuerbao.time.album.activity.TimeAlbumDetailsActivity;
import com.valsaro.android.image.crop.ImageCropActivity;
import com.valsaro.android.image.filtershow.activity.FilterShowActivity;
import com.valsaro.android.image.filtershow.activity.ImageBeautyActivity;
import com.valsaro.android.image.pick.MediaPickActivity;
import com.valsaro.android.image.pick.MediaPickActivityTest;
import com.valsaro.android.image.service.ImageDbHelper;
import com.valsaro.android.image.service.ImageSyncService;
import com.valsaro.android.image.service.SyncCallbackStub;
import com.valsaro.android.image.service.SyncControl;
import com.valsaro.android.image.service.aidl.ISyncImage;
import com.valsaro.android.image.service.aidl.ImageId;
import com.valsaro.android.image.service.provider.ImageProviderConfig;
import com.valsaro.android.image.sticker.activity.StickerDetailActivity;
import com.valsaro.android.image.sticker.activity.StickerHomeActivity;
import com.valsaro.android.image.sticker.model.Sticker;
import com.valsaro.android.image.sticker.utils.StickerHistory;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lasque.tusdk.impl.components.widget.sticker.StickerView;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

/**
 * The image jobs from a started app: the sticker center and a sticker topic (the routed va.image screens, and the
 * va.filter copies that the sticker editor opens) against the stand-in's sticker library, the beauty screen, the
 * TuSDK multi-image editor, and the local photo index (face check service, images provider).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageJobsTest {

    /**
     * Made fresh for each test by start().
     */
    private AppHost host;
    // The operator's sticker library: a tab of the sticker center holding one topic of two stickers.
    private static long topic;

    /**
     * Runs once for the class, so the topic id stays the same across tests and every route that
     * names it hits the seeded row.
     */
    @BeforeClass
    public static void stickers() throws Exception {
        Store store = AppHost.backend().store();
        long tab = cate(store, "萌宠", 0);
        // The topic is a child of the tab (parent is the tab's id) and is marked new; insert
        // returns the stored row, from which the generated id is read.
        topic = store.table("sticker_cates").insert(ForumData.row("name", "小猫咪", "parent", tab, "is_new", true,
                "img", "seed/topic.png")).get("id").getAsLong();
        // Insert order matters: the topic test clicks the second sticker by index and expects the
        // second title.
        for (String title : new String[]{"喵喵", "打哈欠"}) {
            store.table("stickers").insert(ForumData.row("cate", topic, "title", title, "img", "seed/sticker.png"));
        }
    }

    /**
     * Inserts a category and returns its generated id; parent 0 makes it a top-level tab.
     */
    private static long cate(Store store, String name, long parent) {
        return store.table("sticker_cates").insert(ForumData.row("name", name, "parent", parent)).get("id").getAsLong();
    }

    @Before
    public void start() throws Exception {
        host = new AppHost();
        // The stickers' picture (Bitmap works once the test's graphics are up).
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 24x24 PNG (the quality argument has no effect on lossless PNG), stored under the
        // path every sticker row names as its img.
        Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        AppHost.backend().store().putFile("seed/sticker.png", png.toByteArray(), "image/png");
    }

    private Activity open(String url) {
        // The route must be accepted; the looper then runs for 3000 ms and the top activity is
        // returned.
        assertTrue(url, HBRouter.open(host.top(), url));
        return host.run(3000);
    }

    /** Hands the finished child's result to the activity that started it, as Android does. */
    private static void handBack(Activity parent, Activity child) {
        // The child must be finishing or its result code and intent are not final;
        // getNextStartedActivityForResult consumes one pending start, so each call pairs with the
        // earliest unanswered one.
        assertTrue(child + " is still open", child.isFinishing());
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private static View withTag(View view, Object tag) {
        // Pre-order search returning the first match or null; views without a tag never match,
        // since tag.equals(null) is false.
        if (tag.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withClass(View view, Class<?> type) {
        // Matches subclasses too, because isInstance is used; the first match in pre-order wins.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withClass(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private File photo(String name) throws Exception {
        File photo = new File(host.app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40x30 JPEG; the crop test expects its 30x30 middle and the beauty test its 40 px
            // width.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    private static List<View> withId(View view, int id, List<View> found) {
        // Only shown views are collected, yet hidden views' children are still visited; with
        // View.NO_ID it gathers every unnamed shown view.
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                withId(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
        return found;
    }

    private static View first(Activity activity, int id) {
        // Tree order decides which of several matching views is first; the assert fails the test
        // when none is shown.
        List<View> found = withId(activity.getWindow().getDecorView(), id, new ArrayList<>());
        assertTrue("no view " + id + " shown", !found.isEmpty());
        return found.get(0);
    }

    @Test
    public void stickerCenterPutsTheChosenStickerOnAPickedPhoto() throws Exception {
        // A baby is needed because using a sticker picks from the baby's album.
        ToolFixture.signInWithBaby(host);
        Activity home = open("yuerbao://yb/time/sticker_home");
        assertEquals(StickerHomeActivity.class, home.getClass());
        List<String> texts = AppHost.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("萌宠") && texts.contains("小猫咪"));

        first(home, R.id.iv_sticker_item).performClick();
        // The click posts its work, so the main looper is idled before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        View use = ShadowDialog.getLatestDialog().findViewById(R.id.btn_use_sticker);
        use.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The baby's photos are picked for the sticker in the baby's album; it hands back a photo.
        assertEquals(TimeAlbumDetailsActivity.class, host.run(1000).getClass());
        // The album is closed without a result; the pick is then answered directly on the home's
        // pending intent.
        host.top().finish();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.valsaro.android.pick_online_photo", pick.getAction());
        File photo = photo("baby.jpg");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        // The photo path goes back as a one-item list under OutputPaths, and the editor must
        // receive it unchanged as InputPaths.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("com.valsaro.android.OutputPaths", paths));
        Activity editor = host.run(2000);
        assertEquals(FilterShowActivity.class, editor.getClass());
        Sticker sticker = editor.getIntent().getParcelableExtra("sticker");
        assertEquals("喵喵", sticker.title);
        assertEquals(paths, editor.getIntent().getStringArrayListExtra("com.valsaro.android.InputPaths"));

        // Done: the bound ImageProcessService renders the photo with GPUImage, which needs OpenGL ES 2.0: there is
        // none here, so the service answers no picture and the editor says so and stays open.
        // The sticker's group opens beside the photo; 完成 closes it and gives back 下一步.
        for (int i = 0; i < 20 && !ForumData.shows(editor, "完成"); i++) {
            host.run(250);
        }
        ForumData.tap(editor, "完成");
        ForumData.tap(editor, "下一步");
        host.run(2000);
        assertEquals("图片处理失败,请推出重试", ShadowToast.getTextOfLatestToast());
        assertEquals(editor, host.top());
    }

    @Test
    public void pickerTakesAPhotoWithTheCamera() {
        host.launch(4000);
        Activity picker = open("yuerbao://yb/base/pick");
        assertEquals(MediaPickActivity.class, picker.getClass());
        // The camera tile of the photo list opens the capture page (action image_capture).
        View tile = AppHost.find(picker.getWindow().getDecorView(), "拍摄");
        // Climbs from the label to the RecyclerView's item, since the tile's click is taken on the
        // item's root view.
        while (!(tile.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        Activity camera = host.run(2000);
        assertEquals(com.valsaro.android.filter.capture.ImageCaptureActivity.class, camera.getClass());

        first(camera, com.valsaro.android.filter.R.id.iv_capture).performClick();
        host.run(1500);
        // A shot just taken shows the count "1".
        assertTrue(AppHost.visibleTexts(camera).toString(), AppHost.visibleTexts(camera).contains("1"));
        first(camera, com.valsaro.android.filter.R.id.fl_finish).performClick();
        // The camera's result reaches the picker, which then finishes itself with the taken
        // photo's path.
        handBack(picker, camera);
        // The photo taken is the pick: the picker hands back its file.
        assertTrue(picker.isFinishing());
        String path = shadowOf(picker).getResultIntent().getStringExtra("com.valsaro.android.OutputPath");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        assertEquals(path, 64, bounds.outWidth);
    }

    @Test
    public void pickersFullPhotoStandsBetweenItsBarsWhoseTickAndDonePickIt() throws Exception {
        host.launch(4000);
        // The phone's MediaStore holds two photos.
        File dir = new File(host.app.getCacheDir(), "DCIM");
        dir.mkdirs();
        for (int i = 1; i <= 2; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "photo" + i + ".jpg"))) {
                // Each photo is a 300x600 fill of 0xFF3366CC, whose blue channel 0xCC is checked
                // once the full view has drawn it.
                Bitmap shot = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
                shot.eraseColor(0xFF3366CC);
                shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The provider reads its photos from this static dir and is registered under the "media"
        // authority, so the picker's MediaStore queries reach it.
        MediaPickActivityTest.Photos.dir = dir.getPath();
        Robolectric.setupContentProvider(MediaPickActivityTest.Photos.class, "media");
        Activity picker = open("yuerbao://yb/base/pick");
        // A photo's cell opens it full: the pager, within the window, between a top bar (返回, 完成) and a bottom bar (原图, tick).
        assertTrue(AppHost.fingerOn(picker, AppHost.rowOf(picker.findViewById(R.id.iv_pic))));
        host.run(1000);
        android.app.Dialog full = ShadowDialog.getLatestDialog();
        View window = full.getWindow().getDecorView(), done = full.findViewById(R.id.image_pick_count), original = full.findViewById(R.id.cb_image_high_quality);
        ImageView tick = full.findViewById(R.id.photo_pick_checkbox);
        // Each bar's two ends must sit in one row across the window's width.
        AppHost.assertOneRow(window.getWidth(), AppHost.find(window, "返回"), done);
        AppHost.assertOneRow(window.getWidth(), AppHost.find(window, "原图"), tick);
        View pager = full.findViewById(R.id.viewpager);
        Rect page = AppHost.shown(pager);
        // The done bar ends above the pager, the pager ends above the tick's bar, and the scaled
        // image view lies inside the window.
        assertTrue(page.toString(), AppHost.shown(done).bottom <= page.top && page.bottom <= AppHost.shown(tick).top
                && AppHost.shown(window).contains(AppHost.shown(withClass(pager, com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.class))));
        // The photo is drawn there once decoded (its first draw starts the decoding).
        TimeJobsTest.middle(pager);
        // The first middle() call triggers the draw that starts decoding; after 2000 ms the
        // decoded pixel is read, and blue must be 0xCC within 8 for JPEG loss.
        host.run(2000);
        assertEquals(0xCC, Color.blue(TimeJobsTest.middle(pager)), 8);
        // The tick picks the photo, 原图 is kept for the uploads, and 完成 hands the photo back.
        AppHost.tapImage(full, tick);
        host.run(300);
        // The done label shows the pick count once the tick picks the photo.
        assertEquals("完成(1/1)", ((android.widget.TextView) done).getText().toString());
        assertTrue(AppHost.fingerOn(full, original));
        host.run(300);
        assertEquals(2, PreferenceUtils.getInt(host.app, "image_high_quality"));
        assertTrue(AppHost.fingerOn(full, done));
        host.run(300);
        assertTrue(picker.isFinishing());
        // The cell opened was the first photo, so photo1.jpg is handed back.
        assertEquals(new File(dir, "photo1.jpg").getPath(), shadowOf(picker).getResultIntent().getStringExtra("com.valsaro.android.OutputPath"));
    }

    @Test
    public void cropPageHandsBackTheSquareOfAPickedAvatarThroughItsDone() throws Exception {
        ToolFixture.signInWithBaby(host);
        Activity profile = open("yuerbao://yb/user/profile");
        profile.findViewById(com.obterel.yuerbao.main.R.id.rl_profile_avatar).performClick();
        host.run(500);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's list is not laid out on its own here, so it is measured and laid out at
        // 600x600 to create its rows before the second row is clicked.
        dialog.getRecyclerView().measure(0, 0);
        dialog.getRecyclerView().layout(0, 0, 600, 600);
        dialog.getRecyclerView().getChildAt(1).performClick(); // 从相册选择
        Activity picker = host.run(2000);
        assertEquals(MediaPickActivity.class, picker.getClass());
        // The picker is answered directly with a photo path instead of being driven.
        picker.setResult(Activity.RESULT_OK, new Intent().putExtra("com.valsaro.android.OutputPath", photo("avatar.jpg").getPath()));
        picker.finish();
        // Handing the result to the profile is what opens the crop page.
        handBack(profile, picker);

        Activity crop = host.run(3000);
        assertEquals(ImageCropActivity.class, crop.getClass());
        assertTrue(AppHost.visibleTexts(crop).toString(), host.tap("完成"));
        // Polls up to 20 times at 250 ms, since the crop may finish only after its output is
        // saved.
        for (int i = 0; i < 20 && !crop.isFinishing(); i++) {
            host.run(250);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The avatar crop is 1:1: the 40x30 photo gives its 30x30 middle.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("com.valsaro.android.OutputPath"), bounds);
        assertEquals(30, bounds.outWidth);
        assertEquals(30, bounds.outHeight);
    }

    @Test
    public void stickerTopicHandsTheChosenStickerBack() {
        host.launch(4000);
        Activity detail = open("yuerbao://yb/time/sticker_detail?sticker_category_id=" + topic);
        assertEquals(StickerDetailActivity.class, detail.getClass());
        assertTrue(AppHost.visibleTexts(detail).contains("小猫咪"));

        // Index 1 is the second shown sticker, inserted second during setup.
        withId(detail.getWindow().getDecorView(), R.id.iv_sticker_item, new ArrayList<>()).get(1).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Sticker chosen = shadowOf(detail).getResultIntent().getParcelableExtra("sticker");
        assertEquals("打哈欠", chosen.title);
        // The whole topic comes back as the group: both stickers.
        assertEquals(2, shadowOf(detail).getResultIntent().getParcelableArrayListExtra("sticker_group").size());
        // The chosen sticker becomes the first history entry.
        assertEquals("打哈欠", StickerHistory.getInstance(host.app).getHistory().get(0).title);
    }

    @Test
    public void stickerTopicThatIsGoneShowsTheRefusal() {
        ToastUtils.cancelToast(); // the toast is kept across applications; start with a fresh one
        host.launch(4000);
        // An id 1000 past the seeded topic names no category in the store.
        Activity detail = open("yuerbao://yb/time/sticker_detail?sticker_category_id=" + (topic + 1000));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("贴纸分类不存在"));
        // No sticker item is shown for the missing topic.
        assertTrue(withId(detail.getWindow().getDecorView(), R.id.iv_sticker_item, new ArrayList<>()).isEmpty());
    }

    @Test
    public void stickerEditorTakesAStickerFromTheStickerCenter() throws Exception {
        host.launch(4000);
        Activity editor = open("yuerbao://yb/time/sticker_edit?com.valsaro.android.InputPath=" + photo("shot.jpg").getPath());
        assertEquals(StickerEditActivity.class, editor.getClass());
        StickerView stickers = (StickerView) withClass(editor.getWindow().getDecorView(), StickerView.class);
        // Stickers already placed, counted so the check below needs exactly one more.
        int placed = stickers.getChildCount();

        first(editor, com.valsaro.android.filter.R.id.lsq_iv_more_sticker).performClick();
        Activity home = host.run(3000);
        assertEquals(com.valsaro.android.filter.sticker.activity.StickerHomeActivity.class, home.getClass());
        assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains("小猫咪"));
        // The new topic's tile opens the topic; its sticker goes back through the center to the editor.
        View tile = withId(home.getWindow().getDecorView(), View.NO_ID, new ArrayList<>()).stream()
                .filter(v -> v instanceof ImageView && v.hasOnClickListeners()).findFirst().get();
        tile.performClick();
        Activity detail = host.run(3000);
        assertEquals(com.valsaro.android.filter.sticker.activity.StickerDetailActivity.class, detail.getClass());
        withId(detail.getWindow().getDecorView(), com.valsaro.android.filter.R.id.iv_sticker_item, new ArrayList<>()).get(0).performClick();
        // Order matters: the detail's sticker goes to the sticker center first, which finishes and
        // passes it on to the editor.
        handBack(home, detail);
        host.run(300);
        handBack(editor, home);
        host.run(2000);
        assertEquals(placed + 1, stickers.getChildCount());
    }

    @Test
    public void beautySavesTheRetouchedPhoto() throws Exception {
        host.launch(4000);
        File shot = photo("face.jpg");
        Activity beauty = open("yuerbao://yb/base/image_beauty?com.valsaro.android.InputPath=" + shot.getPath());
        assertEquals(ImageBeautyActivity.class, beauty.getClass());
        assertTrue(host.tap("磨皮"));
        // Tapping 磨皮 shows a strength label starting with "+".
        assertTrue(AppHost.visibleTexts(beauty).toString(), AppHost.visibleTexts(beauty).stream().anyMatch(t -> t.startsWith("+")));

        assertTrue(host.tap("完成"));
        host.run(500);
        assertTrue(beauty.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(beauty).getResultCode());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shadowOf(beauty).getResultIntent().getStringExtra("com.valsaro.android.OutputPath"), bounds);
        // The saved photo keeps the input's 40 px width.
        assertEquals(40, bounds.outWidth);
    }

    @Test
    public void multiImageEditorsFiltersNeedTheMissingEngine() throws Exception {
        host.launch(4000);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo("edit.jpg").getPath());
        // The manifest gives the editor's action to FilterShowActivity: this editor is started by its class.
        host.top().startActivity(ImageEditHelper.getEditImageIntent(paths, "下一步").setClass(host.app, ImageEditActivity.class));
        Activity editor = host.run(1500);
        assertEquals(ImageEditActivity.class, editor.getClass());
        // The filter tool is found by its action-type tag, not by id.
        withTag(editor.getWindow().getDecorView(), TuEditActionType.TypeFilter).performClick();
        assertEquals("图片编辑引擎不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faceCheckJobStopsAtTheRefusedFaceLicence() throws Exception {
        host.launch(4000);
        // The start schedules the face check (job 910); the scheduler runs it, and it starts the sync service.
        JobScheduler scheduler = (JobScheduler) host.app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(scheduler.getAllPendingJobs().stream().anyMatch(job -> job.getId() == 910));
        // Called directly as the scheduler would, with the job parameters passed as null.
        Robolectric.buildService(FaceCheckerJobService.class).create().get().onStartJob(null);
        // The service started by the job holds the intent that starts and binds the sync service.
        Intent start = shadowOf(host.app).getNextStartedService();
        ImageSyncService service = Robolectric.buildService(ImageSyncService.class, start).create().startCommand(0, 1).get();
        // The binder is turned into the sync interface so the test calls it as a client would.
        ISyncImage sync = ISyncImage.Stub.asInterface(service.onBind(start));
        List<Object> heard = new ArrayList<>();
        // Every callback adds to heard, so any call at all would leave it non-empty.
        sync.registerCallback(new SyncCallbackStub(new SyncControl() {
            public void stop() {
                heard.add("start");
            }

            public void setMaxSyncCount(int count) {
                heard.add(count);
            }

            public void reportUploaded(List<ImageId> ids, int tag) {
                heard.add(ids);
            }
        }));
        sync.startSync();
        ToolFixture.pump(1000);
        // The SenseTime face detector's licence is refused: no scan runs, nothing is reported, the next start retries.
        assertFalse(sync.isSyncing());
        assertTrue(heard.toString(), heard.isEmpty());
        assertEquals(0, PreferenceUtils.getLong(host.app, "last_sync_time"));
    }

    @Test
    public void imagesProviderKeepsTheScannedPhotos() throws Exception {
        host.launch(3000);
        // What a scan records (ImageDbHelper writes through the provider), then what the time home asks of it.
        ImageDbHelper db = ImageDbHelper.getInstance(host.app);
        File face = photo("face_scan.jpg");
        File plain = photo("plain_scan.jpg");
        // The first record is flagged with a face and taken at 1000, the second not flagged and
        // taken at 2000, giving one face photo and a latest date of 2000.
        long faceId = db.insertScanRecord(face.getPath(), 1000, "1", "Camera", 0, 0, "image/jpeg", true);
        db.insertScanRecord(plain.getPath(), 2000, "1", "Camera", 0, 0, "image/jpeg", false);
        assertEquals(1, db.getFacePhotoCount());
        assertEquals(2000, db.getLastDateTakenTime());
        try (Cursor cursor = host.app.getContentResolver().query(ImageProviderConfig.ITEM_URI,
                new String[]{"_data", "datetaken"}, "_id in (" + faceId + ")", null, null)) {
            assertTrue(cursor.moveToNext());
            assertEquals(face.getPath(), cursor.getString(0));
            assertEquals(1, cursor.getCount());
        }
        // A photo deleted from the device leaves the index at the next scan.
        assertTrue(plain.delete());
        // The plain file was deleted from disk, so only its record leaves the index.
        db.clearDeletedFiles();
        assertFalse(db.isScanned(plain.getPath()));
        assertTrue(db.isScanned(face.getPath()));
    }
}
