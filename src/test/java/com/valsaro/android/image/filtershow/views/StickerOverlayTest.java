/*
 * Drives a real DrawableOverlay with synthetic touch events to check where a sticker is placed,
 * how its bounds move and when a removal event is posted on the default EventBus. It also renders
 * a sticker from a PNG on disk into a larger bitmap through StickerUtils.drawStickers, with a 2x
 * scale. Native graphics mode makes the pixel values read back from the bitmaps real.
 */
package com.valsaro.android.image.filtershow.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valsaro.android.image.filtershow.event.StickerRemovedEvent;
import com.valsaro.android.image.filtershow.util.StickerUtils;
import com.valsaro.android.image.sticker.model.Sticker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stickers on the photo editor: placed centred on the overlay, dragged by the finger (their bounds follow),
 * removed by the delete handle; and drawn into the saved bitmap at the output scale.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerOverlayTest {

    /**
     * Subscriber that collects every sticker carried by a StickerRemovedEvent, so the test can
     * check how many removals arrived and which sticker each one named.
     */
    public static class Removed {
        final List<Sticker> stickers = new ArrayList<>();

        @Subscribe
        public void onEvent(StickerRemovedEvent event) {
            stickers.add(event.sticker);
        }
    }

    /**
     * Builds a one-pointer event with meta state 0 and a down time equal to the event time, then
     * sends it through the view's normal dispatch path.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event came from the MotionEvent pool, so it is handed back once the view has handled
        // it.
        event.recycle();
    }

    @Test
    public void placeDragAndDelete() {
        Application app = RuntimeEnvironment.getApplication();
        DrawableOverlay overlay = new DrawableOverlay(app);
        // Measure and layout give the overlay a 1000x1000 size, which the placement below uses to
        // centre the sticker.
        overlay.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, 1000, 1000);
        Sticker sticker = new Sticker();
        StickerUtils.addStickerHighlight(overlay, app, sticker, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), false);
        // The 100x100 bitmap is centred on the 1000x1000 overlay, giving (1000 - 100) / 2 = 450
        // for the left and top edges and 550 for the right and bottom edges.
        assertEquals(new RectF(450, 450, 550, 550), sticker.getBounds());

        touch(overlay, MotionEvent.ACTION_DOWN, 500, 500);
        touch(overlay, MotionEvent.ACTION_MOVE, 600, 520);
        touch(overlay, MotionEvent.ACTION_UP, 600, 520);
        // The finger moved by (+100, +20), so the bounds shift from 450,450,550,550 to
        // 550,470,650,570 and the size stays the same.
        assertEquals(new RectF(550, 470, 650, 570), sticker.getBounds());

        Removed removed = new Removed();
        // Registering only around the tap keeps this subscriber from hearing events posted by
        // other tests. The finally block unregisters it even when dispatch throws.
        EventBus.getDefault().register(removed);
        try {
            // A touch-down at (550, 470), the top-left corner of the moved bounds, hits the delete
            // handle, so the down event alone removes the sticker.
            touch(overlay, MotionEvent.ACTION_DOWN, 550, 470);
        } finally {
            EventBus.getDefault().unregister(removed);
        }
        assertEquals(1, removed.stickers.size());
        assertSame(sticker, removed.stickers.get(0));
    }

    @Test
    public void drawsStickerIntoOutputBitmap() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "sticker.png");
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final Sticker sticker = new Sticker();
        sticker.imageUrl = file.getAbsolutePath();
        // The bounds are in overlay units. At scale 2 they become 200..400 on each axis of the
        // 400x400 output.
        sticker.setBounds(new RectF(100, 100, 200, 200));
        final Bitmap output = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        output.eraseColor(Color.WHITE);

        // the sticker image is loaded synchronously, so drawing runs off the main thread
        Thread worker = new Thread(() -> StickerUtils.drawStickers(app, new Canvas(output), Collections.singletonList(sticker), 2f));
        worker.start();
        // Each pass runs any main-thread work the worker is waiting on, then waits up to 10 ms for
        // the worker. The loop stops after about 1000 passes, roughly ten seconds in all.
        for (int i = 0; i < 1000 && worker.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(10);
        }

        // (300, 300) lies inside the scaled rectangle 200..400, so it is red. (50, 50) lies
        // outside it and keeps the white fill.
        assertEquals(Color.RED, output.getPixel(300, 300));
        assertEquals(Color.WHITE, output.getPixel(50, 50));
    }
}
