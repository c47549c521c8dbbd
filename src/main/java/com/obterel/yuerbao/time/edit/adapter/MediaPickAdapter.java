/*
 * Feeds a picture-selection grid with MediaModel items built from local file paths. openPicker
 * launches the in-app picker with request code 1112. onPickResult adds every returned path for
 * 1112, or for 1113 swaps the path of the item at selectedPosition. Each new item gets a fresh
 * photo id from PostDbProvider, status 8, and location, date taken and size from MediaStore. The
 * file's modification time and length are used when MediaStore gives no date or size.
 */
package com.obterel.yuerbao.time.edit.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.obterel.yuerbao.time.edit.model.MediaModel;
import com.obterel.yuerbao.time.home.model.Photo;
import com.obterel.yuerbao.time.post.db.PostDbProvider;
import com.obterel.yuerbao.time.widget.PicSelectAdapter;
import com.valsaro.android.utils.AndroidUtils;

import java.io.File;
import java.util.ArrayList;

public class MediaPickAdapter extends PicSelectAdapter<MediaModel> {

    public MediaPickAdapter(Context context) {
        super(context);
    }

    @Override
    public MediaModel createItem(String path, String url) {
        // The url argument is ignored; items are built from the local path only.
        return buildMediaModel(path);
    }

    @Override
    public void replaceSelectedPic(String path) {
        // Skips the replace when selectedPosition is past the list; the image id and url are reset
        // and status set to 8, the same status a freshly built item gets.
        if (items.size() > selectedPosition) {
            items.get(selectedPosition).setPath(path);
            Photo photo = items.get(selectedPosition).getPhoto();
            photo.setImgId(0);
            photo.setUrl("");
            photo.setStatus(8);
            notifyItemChanged(selectedPosition);
            notifyCountChanged();
        }
    }

    @Override
    protected void openPicker() {
        try {
            Intent intent = new Intent("com.valsaro.android.action.pick");
            intent.putExtra("com.valsaro.android.multiSelect", true);
            // hasSelect is sent only when items exist, telling the picker how many are already
            // chosen.
            if (items.size() > 0) {
                intent.putExtra("com.valsaro.android.hasSelect", items.size());
            }
            intent.putExtra("com.valsaro.android.uimode", uiMode);
            intent.putExtra("com.valsaro.android.maxCount", maxCount);
            intent.putExtra("com.valsaro.android.detectFace", true);
            intent.putExtra("com.valsaro.android.useCamera", true);
            intent.putExtra("com.valsaro.android.showUploadTag", true);
            // setPackage keeps the intent inside this app; context must be an Activity for the
            // cast below, and a missing picker activity is caught and only logged.
            intent.setPackage(context.getPackageName());
            ((Activity)context).startActivityForResult(intent, 1112);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPickResult(int requestCode, Intent data) {
        switch (requestCode) {
            // picker result: add every picked path
            case 1112: {
                // data is read without a null check, so callers must pass a non-null result
                // Intent.
                ArrayList<String> outputPaths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                if (outputPaths != null && !outputPaths.isEmpty()) {
                    for (String path : outputPaths) {
                        addItem(buildMediaModel(path));
                    }
                }
                // The scroll and count update run even when no path was returned.
                recyclerView.smoothScrollToPosition(getDataCount());
                notifyCountChanged();
                break;
            }
            // edited picture replaces the selected one
            case 1113:
                replaceSelectedPic(data.getStringExtra("com.valsaro.android.OutputPath"));
                break;
            default:break;
        }
    }

    private MediaModel buildMediaModel(String path){
        Photo photo = new Photo();
        // Each built item takes a new id from the post database provider, so building one consumes
        // an id.
        photo.setId(PostDbProvider.getInstance(AndroidUtils.getAppContext()).nextPhotoId());
        photo.setPath(path);
        photo.setStatus(8);
        Cursor cursor = null;
        try {
            // Matches the MediaStore row whose _data column equals the path exactly; a path not
            // indexed there yields no row and leaves date, size and location unset.
            cursor = AndroidUtils.getAppContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.ImageColumns.SIZE},
                    "_data=?", new String[]{path}, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                photo.setLat(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE)));
                photo.setLon(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE)));
                // DATE_TAKEN is in milliseconds and is stored in seconds, e.g. 1457136000123
                // becomes 1457136000.
                photo.setCreateTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN)) / 1000);
                photo.setSize(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE)));
            }
        } finally {
            // Closing in finally releases the cursor even when a column read throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        // When MediaStore gave no positive date or size, both come from the file instead, with
        // lastModified also converted to seconds.
        if(photo.getCreateTime() <= 0 || photo.getSize() <= 0){
            File file = new File(path);
            if(file.exists()){
                photo.setCreateTime(file.lastModified() / 1000);
                photo.setSize((int) file.length());
            }
        }
        return new MediaModel(photo);
    }
}
