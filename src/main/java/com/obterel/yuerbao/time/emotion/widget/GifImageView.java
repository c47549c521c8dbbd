/*
 * Plays an animation from frames supplied by the caller rather than decoded from a file. A start
 * call copies the frames and queues a message. Each message moves to the next frame and sets its
 * bitmap. The redraw that follows schedules the next message after that frame's delay. A loop
 * counter decides whether to restart or report completion.
 */
package com.obterel.yuerbao.time.emotion.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.obterel.yuerbao.time.emotion.model.EmotionItem;
import com.valsaro.android.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 自定义Gif控件，帧数据由外部传值
 */
public class GifImageView extends AppCompatImageView {

    /**
     * Holds a copy of the frames given to startPlayback; it is cleared and refilled on each start,
     * never replaced.
     */
    private List<EmotionItem> frames = new ArrayList<>(0);
    /**
     * -1 loops forever; a positive value counts extra passes after the first and drops at each
     * restart; 0 stops at the end of the current pass.
     */
    private int loopTime = -1;
    /**
     * Starts at -1 so the first message moves it to frame 0.
     */
    private int frameIndex = -1;
    private OnShowCompletedListener listener;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Any other message, or an empty frame list, blanks the image.
            if (msg.what != 1 || frames == null || frames.size() <= 0) {
                setImageBitmap(null);
            } else {
                frameIndex++;
                if (frameIndex <= frames.size() - 1) {
                    EmotionItem frame = frames.get(frameIndex);
                    if (frame != null) {
                        setImageBitmap(frame.getBitmap());
                    }
                } else {
                    // With loopTime 2 the frames play three times: the restarts take it to 1 and
                    // then 0, and the third end calls onShowCompleted. frameIndex then stays past
                    // the end, so onDraw stops scheduling.
                    if (loopTime == -1) {
                        frameIndex = 0;
                        EmotionItem frame = frames.get(frameIndex);
                        if (frame != null) {
                            setImageBitmap(frame.getBitmap());
                        }
                    } else if (loopTime > 0) {
                        frameIndex = 0;
                        EmotionItem frame = frames.get(frameIndex);
                        if (frame != null) {
                            setImageBitmap(frame.getBitmap());
                        }
                        --loopTime;
                    } else {
                        if (listener != null) {
                            listener.onShowCompleted();
                        }
                    }
                }
            }
        }

    };

    public GifImageView(Context context) {
        this(context, null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置播放次数
     */
    public void setLoopTime(int loopTime) {
        this.loopTime = loopTime;
    }

    public int getLoopTime() {
        return loopTime;
    }

    /**
     * 设置播放回调
     */
    public void setOnShowCompletedListener(OnShowCompletedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置所有需要播放的帧数据
     */
    public void setGifFrameList(ConcurrentLinkedQueue<EmotionItem> frames) {
        setGifFrameListLoop(frames, -1);// 默认无限循环
    }

    public void setGifFrameListLoop(ConcurrentLinkedQueue<EmotionItem> frames, int loopTime) {
        startPlayback(frames, loopTime);
    }

    /**
     * @param frames 帧列表
     */
    private void startPlayback(ConcurrentLinkedQueue<EmotionItem> frames, int count) {
        this.loopTime = count;
        this.frameIndex = -1;
        this.frames.clear();
        if (!CollectionUtils.isEmpty(frames)) {
            this.frames.addAll(frames);
        }
        // Dropping any pending advance first keeps an earlier schedule from skipping frames of the
        // new list.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
        notifyShowStart();
    }

    private void notifyShowStart() {
        if (listener != null) {
            // Posted behind the first frame message, so onShowStart runs once the first frame has
            // been set.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onShowStart();
                }

            });
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each setImageBitmap redraws the view, and this schedules the next advance after the
        // current frame's delay. The pending-message check keeps extra redraws from queuing
        // duplicates.
        if (!handler.hasMessages(1)) { // 防止重复发送
            // 非空判断
            if (!CollectionUtils.isEmpty(frames) && frameIndex < frames.size()) {
                EmotionItem frame = frames.get(frameIndex);
                if (frame != null) {
                    handler.sendEmptyMessageDelayed(1, frame.getDelay());
                }
            }
        }
    }

    /**
     * 回调接口
     */
    public interface OnShowCompletedListener {

        void onShowStart();

        void onShowCompleted();
    }
}
