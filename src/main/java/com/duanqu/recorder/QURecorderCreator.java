/*
 * Keeps one shared QURecorder, built on the first request with that call's Context; later Contexts
 * are ignored.
 */
package com.duanqu.recorder;

import android.content.Context;

import com.duanqu.recorder.supply.QUIRecorder;

/**
 * 实例化类
 *
 */

public class QURecorderCreator {

    private static QURecorder recorder;

    public static QUIRecorder getRecorderInstance(Context context){
        if(recorder == null){
            recorder = new QURecorder(context);
        }
        return recorder;
    }

    /**
     * Only drops the reference without calling destroy, so the next request builds a new recorder.
     */
    public static void destroyRecorderInstance(){
        recorder = null;
    }
}
