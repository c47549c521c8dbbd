/*
 * Wraps a native audio player as a process-wide instance that is built lazily by getInstance.
 * prepare must run first: it creates the DataSourceQueue worker thread and hands native_setup a
 * weak reference to this player. setDataSource does not reach native code directly; it puts the
 * URL in a single-slot queue, and the worker thread passes it to native_setDataSource.
 * postEventFromNative resolves the weak reference and forwards each event to the IQTPlayerHandler.
 * release stops the worker, frees native resources and clears the instance so the next getInstance
 * builds a new player.
 */
package fm.qingting.sdk.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.RemoteException;

import fm.qingting.DebugSwitch;
import fm.qingting.exception.QtException;
import fm.qingting.sdk.player.aidl.IQTPlayerHandler;

import java.lang.ref.WeakReference;

public class QTPlayer {

    public long mNativeLongContext;

    private IQTPlayerHandler handler;
    private DataSourceQueue queue;

    private static QTPlayer instance;

    /**
     * Events are dropped when no handler is set, and a RemoteException is printed and swallowed.
     */
    private synchronized void dispatchEvent(int what, int args) {
        if (handler != null) {
            try {
                handler.sendMessage(what, args);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Double-checked creation under the class lock builds at most one player between releases.
     * release sets instance to null, after which the next call makes a new one.
     */
    public static QTPlayer getInstance() {
        if (instance == null) {
            synchronized (QTPlayer.class) {
                if (instance == null) {
                    instance = new QTPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * weakThis must be the WeakReference that prepare passes to native_setup, or the cast fails.
     * If the player has been collected, the event is dropped. arg2 is not forwarded.
     */
    private static void postEventFromNative(Object weakThis, int what, int arg1, String arg2) {
        QTPlayer qtPlayer = (QTPlayer) ((WeakReference) weakThis).get();
        if (qtPlayer != null) {
            qtPlayer.dispatchEvent(what, arg1);
        }
    }

    private native void native_addOption(String key, String value);

    private native int native_getCurrentPosition();

    private native String native_getDataSource();

    private native int native_getDuration();

    private native boolean native_isLooping();

    private native boolean native_isPlaying();

    private native void native_pause();

    private native void native_pause_read();

    private native void native_release();

    private native void native_removeAllOptions();

    private native void native_removeOption(String key);

    private native void native_seekTo(int msec);

    private native void native_setDataSource(String parameter);

    private native void native_setLooping(boolean isLooping);

    private native void native_setTimeout(int async, int connect, int read);

    private native void native_setup(Object weakThis);

    private native void native_start();

    /**
     * Clamps the rate to 4000..48000, so 96000 becomes 48000 and 2000 becomes 4000. One channel
     * maps to mono and any other count to stereo. "u8" selects 8-bit PCM and anything else 16-bit.
     * The track streams on STREAM_MUSIC with the minimum buffer size for these settings.
     */
    private static AudioTrack getAudioTrack(int rate, int num_channels, String sampling_format) {
        int audioFormat;
        int channelsConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
        if (rate < 4000) {
            rate = 4000;
        } else if (rate > 48000) {
            rate = 48000;
        }
        switch (num_channels) {
            case 1:
                channelsConfiguration = AudioFormat.CHANNEL_OUT_MONO;
                break;
            default:
                break;
        }
        if ("u8".equals(sampling_format)) {
            audioFormat = AudioFormat.ENCODING_PCM_8BIT;
        } else {
            audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        }
        int minSize = AudioTrack.getMinBufferSize(rate, channelsConfiguration, audioFormat);
        return new AudioTrack(AudioManager.STREAM_MUSIC, rate, channelsConfiguration, audioFormat, minSize, AudioTrack.MODE_STREAM);
    }

    public void seekTo(int msec) {
        native_seekTo(msec);
    }

    public void setTimeout(int async, int connect, int read) {
        native_setTimeout(async, connect, read);
    }

    public void setHandler(IQTPlayerHandler handler) {
        this.handler = handler;
    }

    /**
     * Depends on prepare having created queue, otherwise it throws NullPointerException. The call
     * returns at once, and a URL not yet taken by the worker is replaced by this one.
     */
    public void setDataSource(String url) {
        queue.putUrl(url);
    }

    public void setLooping(boolean isLooping) {
        native_setLooping(isLooping);
    }

    public synchronized void pause() {
        native_pause();
    }

    public void pauseRead() {
        native_pause_read();
    }

    public void start() {
        native_start();
    }

    public int getDuration() {
        return native_getDuration();
    }

    public int getCurrentPosition() {
        return native_getCurrentPosition();
    }

    public void prepare() throws QtException {
        // The queue's thread starts on construction, so it is already waiting before native setup
        // runs.
        queue = new DataSourceQueue();
        native_setup(new WeakReference<QTPlayer>(this));
    }

    public void release() {
        DebugSwitch.log(this, "release");
        // Interrupts the worker before native_release.
        queue.stop();
        native_release();
        instance = null;
    }

    static {
        // Runs once at class initialization. A load failure is wrapped in a RuntimeException, so
        // the class cannot be used.
        try {
            System.loadLibrary("qtplayer");
        } catch (Throwable e) {
            throw new RuntimeException("libqtplayer.so加载失败。请检查文件配置。", e);
        }
    }

    /**
     * 在单独线程中把最新的 url 交给 native 层，未取走的旧 url 会被覆盖
     */
    class DataSourceQueue {
        /**
         * Loops until interrupted, running each native_setDataSource on this thread rather than
         * the caller's. It exits when takeUrl returns null because it was interrupted while
         * waiting.
         */
        private final Thread thread = new Thread() {
            @Override
            public void run() {
                while (!interrupted()) {
                    String url = takeUrl();
                    if (null == url) {
                        return;
                    }
                    native_setDataSource(url);
                }
            }

        };

        /**
         * A single slot, not a list. If puts of A then B happen before a take, only B reaches
         * native code.
         */
        private String url;

        private DataSourceQueue() {
            thread.start();
        }

        /**
         * Blocks until a URL is present and then clears the slot, so each URL is consumed once. An
         * interrupt during the wait returns null, which ends the worker.
         */
        private synchronized String takeUrl() {
            while (url == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            String result = url;
            DebugSwitch.log(this, "consumingUrl: " + result);
            url = null;
            return result;
        }

        void stop() {
            // If the worker is waiting, the interrupt ends it through takeUrl. If it is inside a
            // native call, the loop's interrupted() check stops it afterward.
            thread.interrupt();
        }

        /**
         * Overwrites any pending URL and wakes the single waiting worker.
         */
        synchronized void putUrl(String url) {
            DebugSwitch.log(this, "putting url: " + url);
            this.url = url;
            notify();
        }

    }

}
