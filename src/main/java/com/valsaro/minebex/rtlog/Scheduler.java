/*
 * Runs posted tasks on one background HandlerThread named RtLogThread, which starts when the
 * singleton is created. Each task is wrapped in DelayedTask, so a Throwable is printed instead of
 * ending the looper thread.
 */
package com.valsaro.minebex.rtlog;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * 调度器
 */
class Scheduler {

    private static final Scheduler INSTANCE = new Scheduler();

    static Scheduler getInstance() {
        return INSTANCE;
    }

    private final Handler handler;

    private Scheduler() {
        HandlerThread main = new HandlerThread("RtLogThread", Process.THREAD_PRIORITY_BACKGROUND);
        main.start();
        handler = new Handler(main.getLooper());
    }

    /**
     * The delay is in milliseconds, counted from the time of posting.
     */
    synchronized void postDelayed(Runnable run, long delay) {
        handler.postDelayed(new DelayedTask(run), delay);
    }

    private static class DelayedTask implements Runnable {

        private final Runnable task;

        DelayedTask(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                task.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
