/*
 * Runs posted tasks one at a time on a single background HandlerThread, started lazily and shared
 * by all callers.
 */
package com.obterel.yuerbao.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundExecutor {
    private static volatile Handler handler;
    private static volatile HandlerThread thread;

    public static void post(Runnable runnable) {
        if (thread == null) {
            synchronized (BackgroundExecutor.class) {
                if (thread == null) {
                    thread = new HandlerThread("yuerbao_handler_thread");
                    thread.start();
                }
            }
        }

        if (handler == null) {
            synchronized (BackgroundExecutor.class) {
                if (handler == null) {
                    // Created only after the thread has started, because getLooper waits until the
                    // thread's looper exists.
                    handler = new Handler(thread.getLooper());
                }
            }
        }

        handler.post(runnable);
    }

}
