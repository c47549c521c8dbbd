/*
 * Runs every posted task in order on one HandlerThread named analyse, which is what lets
 * AnalyseManager keep unsynchronized state. Each task is wrapped so that a thrown Throwable is
 * printed and the thread keeps running.
 */
package com.minebex.common.analyse;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

class BackgroundHandler {

    private final static BackgroundHandler instance = new BackgroundHandler();

    public static BackgroundHandler getInstance() {
        return instance;
    }

    /**
     * 10 is the value of Process.THREAD_PRIORITY_BACKGROUND.
     */
    private final HandlerThread thread = new HandlerThread("analyse", 10);
    private Handler handler;

    private BackgroundHandler() {
        thread.start();
    }

    /**
     * getLooper blocks until the started thread has prepared its looper, so creating the handler
     * on the first post is safe from the ordering side.
     */
    private synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(thread.getLooper());
        }

        return handler;
    }

    public synchronized void post(Runnable run) {
        getHandler().post(new SafeRunnable(run));
    }

    private static class SafeRunnable implements Runnable {
        private final Runnable task;
        SafeRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                task.run();
            } catch (Throwable t) {
                ThrowableExtension.printStackTrace(t);
            }
        }
    }

}
