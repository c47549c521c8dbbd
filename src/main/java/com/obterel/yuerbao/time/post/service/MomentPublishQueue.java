/*
 * Runs a worker thread that publishes moments one at a time through MomentPublisher, keeping
 * pending, backlogged and finished moments in three queues plus a current slot. enqueue and
 * restoreQueue fill the pending queue and notify the thread; run polls it, publishes outside the
 * lock, posts one state event each time the pending queue empties, and then waits. drainQueue and
 * removeMoment clear the current slot and cancel uploads, and the publisher notices this through
 * the PublishStatus checks implemented here. The object's monitor guards moves between queues and
 * the wait/notify handshake.
 */
package com.obterel.yuerbao.time.post.service;

import com.obterel.yuerbao.time.home.model.Moment;
import com.valsaro.android.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 处理动态上传功能,  包括上传Moment 的视频  图片
 */
class MomentPublishQueue extends Thread implements PublishStatus {

    private ConcurrentLinkedQueue<Moment> pendingQueue =
            new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<Moment> backlogQueue =
            new ConcurrentLinkedQueue<>();
    /**
     * Moments published since the pending queue last emptied, whatever their outcome; they count
     * as finished and toward progress, and are cleared after the batch's state event.
     */
    private ConcurrentLinkedQueue<Moment> processedBatch =
            new ConcurrentLinkedQueue<>();
    /**
     * Set under the lock when a moment is polled and cleared once publish returns; drainQueue and
     * removeMoment clear it earlier, and that is how the publisher learns to stop.
     */
    private AtomicReference<Moment> currentMoment =
            new AtomicReference<>();
    private MomentPublisher publisher;

    public MomentPublishQueue(MomentPublisher publisher) {
        this.publisher = publisher;
    }

    /**
     * The list must be mutable, since the current moment is removed from it so it is not queued
     * twice. Removing and then re-adding moves a moment to the tail and takes it out of the
     * backlog: pending [A,B] plus [A,C] gives [B,A,C].
     */
    public synchronized void enqueue(List<Moment> momentList) {
        if (CollectionUtils.isEmpty(momentList)) {
            return;
        }
        Moment momentNowEdit = currentMoment.get();
        if (momentNowEdit != null) {
            momentList.remove(momentNowEdit);
        }
        backlogQueue.removeAll(momentList);
        pendingQueue.removeAll(momentList);
        pendingQueue.addAll(momentList);
        notify();
    }

    /**
     * The current moment and all pending ones move to backlogQueue and uploads are cancelled, so
     * the running publish sees a backlogged moment and returns 8. The returned collection is
     * backlogQueue itself.
     */
    public synchronized Collection<Moment> drainQueue() {
        Moment moment = currentMoment.get();
        if (null != moment) {
            backlogQueue.add(moment);
            currentMoment.set(null);
            publisher.cancelUploads();
        }
        backlogQueue.addAll(pendingQueue);
        pendingQueue.clear();
        return backlogQueue;
    }

    /**
     * Backlogged moments go to the tail of pending in backlog order, then the given ones move to
     * the end: pending [A], backlog [B,C] and list [B] give [A,C,B].
     */
    public synchronized void restoreQueue(List<Moment> momentList) {
        pendingQueue.addAll(backlogQueue);
        backlogQueue.clear();
        if (!CollectionUtils.isEmpty(momentList)) {
            pendingQueue.removeAll(momentList);
            pendingQueue.addAll(momentList);
        }
        notify();
    }

    public synchronized void removeMoment(final Moment moment) {
        if (isCurrent(moment)) {
            currentMoment.set(null);
            publisher.cancelUploads();
        }
        pendingQueue.remove(moment);
        backlogQueue.remove(moment);
    }


    @Override
    public boolean isBacklogged(Moment moment) {
        return backlogQueue.contains(moment);
    }

    @Override
    public boolean isCurrent(Moment moment) {
        // The argument must be non-null; an empty current slot gives false.
        return moment.equals(currentMoment.get());
    }

    public boolean hasCurrent() {
        return currentMoment.get() != null;
    }

    /**
     * Averages over current, finished and pending moments: finished ones add uploadedProgress, the
     * current one adds uploaded plus uploading, and pending ones add 0. One finished at 1, a
     * current one at 0.5+0.25 and one pending give 1.75/3, about 0.58.
     */
    @Override
    public float getProgress() {
        float result = 0F;
        for (Moment feedCompat : processedBatch) {
            result += feedCompat.uploadedProgress;
        }
        int size = 0;
        Moment moment = currentMoment.get();
        if (moment != null) {
            result += moment.uploadedProgress + moment.uploadingProgress;
            size += 1;
        }
        int count = size + processedBatch.size() + pendingQueue.size();
        return count > 0 ? result / count : 0F;
    }

    public List<Moment> getPendingMoments() {
        List<Moment> result = new ArrayList<Moment>(0);
        Moment moment = currentMoment.get();
        if (moment != null) {
            result.add(moment);
        }
        result.addAll(pendingQueue);
        return result;
    }

    @Override
    public int getFinishedCount() {
        return processedBatch.size();
    }

    @Override
    public int getTotalCount() {
        return (currentMoment.get() != null ? 1 : 0)
                + processedBatch.size()
                + pendingQueue.size();
    }

    // 动态图片上传
    @Override
    public void run() {
        OUTER:
        while (!isInterrupted()) {
            try {
                int resultFlags = 0;
                while (!pendingQueue.isEmpty()) {
                    Moment moment;
                    // Polling and setting current under the lock means drainQueue sees the moment
                    // either in pending or as current.
                    synchronized (this) {
                        moment = pendingQueue.poll();
                        if (moment == null) {
                            break;
                        }
                        currentMoment.set(moment);
                    }
                    // Publishing outside the lock lets drainQueue, removeMoment and enqueue run
                    // meanwhile; the returned bits are ORed so one event covers the batch.
                    resultFlags |= publisher.publish(moment);
                    currentMoment.set(null);
                    processedBatch.add(moment);
                }
                if (resultFlags != 0) {
                    publisher.postStateEvents(resultFlags);
                }
                // Cleared after the event so the next batch's finished and total counts start from
                // zero.
                processedBatch.clear();
                synchronized (this) {
                    // A moment enqueued since the check above has notified already: no wait for it.
                    if (pendingQueue.isEmpty()) {
                        wait();
                    }
                }
            } catch (InterruptedException e) {
                break OUTER;
            }
        }
    }


}
