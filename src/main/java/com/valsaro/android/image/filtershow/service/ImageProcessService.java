/*
 * Runs filter and sticker rendering in a bound service that clients reach through a Messenger. A
 * message with code 10010 carries a JSON list of FilterShowObject and the on-screen width. The
 * handler renders each entry on an AsyncTask with FilterImageUtils.renderToFile and replies to the
 * sender's replyTo Messenger with code 10011 and the output paths under "output_paths". The
 * handler, the Messenger that wraps it and the binder from onBind are created once for each
 * service instance.
 */
package com.valsaro.android.image.filtershow.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valsaro.android.image.filtershow.model.FilterShowObject;
import com.valsaro.android.image.filtershow.util.FilterImageUtils;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageProcessService extends Service {

    private Messenger messenger;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // replyTo and the data Bundle are copied into locals before the task starts, because
            // the Message is recycled once handleMessage returns.
            final Messenger messenger = msg.replyTo;
            switch (msg.what) {
                case 10010:
                    final Bundle bundle = msg.getData();
                    AndroidUtils.executeAsync(new AsyncTask<Void, Void, List<String>>() {

                        @Override
                        protected List<String> doInBackground(Void... params) {
                            List<FilterShowObject> filterShowObjectList = (List<FilterShowObject>) GsonUtils.fromJsonType(
                                    bundle.getString("filter_show_data"),
                                    new TypeToken<List<FilterShowObject>>(){}.getType());
                            // This is the width of the view the stickers were placed in;
                            // renderToFile divides the decoded bitmap width by it to scale the
                            // sticker bounds.
                            int displayWidth = bundle.getInt("view_width");
                            List<String> outputPaths = new ArrayList<>();
                            try {
                                // Entries whose render returns null are skipped, so the reply can
                                // hold fewer paths than were sent. A null list, an unknown filter
                                // type thrown by createFilter or running out of memory all end in
                                // the catch and a null reply.
                                for(FilterShowObject filterShowObject : filterShowObjectList) {
                                    String out = FilterImageUtils.renderToFile(displayWidth, filterShowObject);
                                    if(out != null) {
                                        outputPaths.add(out);
                                        // A working copy, whose path differs from originalPath, is
                                        // deleted once a new file holds the result; when
                                        // renderToFile returns path itself, as for filter 0 with
                                        // no stickers, that file is the output and is kept.
                                        if(!TextUtils.equals(filterShowObject.path, filterShowObject.originalPath) &&
                                                !TextUtils.equals(out, filterShowObject.path)) {
                                            File tempCameraFile = new File(filterShowObject.path);
                                            tempCameraFile.delete();
                                        }
                                    }
                                }
                            } catch (Exception | OutOfMemoryError e) {
                                e.printStackTrace();
                                outputPaths = null;
                            }
                            return outputPaths;
                        }

                        @Override
                        protected void onPostExecute(List<String> outputPaths) {
                            super.onPostExecute(outputPaths);

                            // Runs on the main thread; outputPaths is either the ArrayList built
                            // above or null, and a null list is still sent so the client gets an
                            // answer.
                            Message msg2 = Message.obtain(null, 10011);

                            Bundle bundle2 = new Bundle();
                            bundle2.putStringArrayList("output_paths", (ArrayList<String>) outputPaths);
                            msg2.setData(bundle2);
                            try {
                                messenger.send(msg2);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Void[0]);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    public ImageProcessService() {
        messenger = new Messenger(handler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so no new render starts; a task that is already running still
        // replies through its captured messenger.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        messenger = null;
    }
}
