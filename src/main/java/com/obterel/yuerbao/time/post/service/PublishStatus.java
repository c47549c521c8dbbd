/*
 * Lets the publisher ask the queue which moment is current or backlogged, and read its progress.
 */
package com.obterel.yuerbao.time.post.service;

import com.obterel.yuerbao.time.home.model.Moment;

interface PublishStatus {

    boolean isBacklogged(Moment moment);

    boolean isCurrent(Moment moment);

    float getProgress();

    int getFinishedCount();

    int getTotalCount();

}
