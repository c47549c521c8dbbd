/*
 * Picture-picker adapter whose items are ImageModel objects built from a path alone. It adds a
 * bulk add from raw path strings and reads the paths back in list order.
 */
package com.obterel.yuerbao.time.widget;

import android.content.Context;

import com.obterel.yuerbao.tool.exp.model.ImageModel;
import com.valsaro.android.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectAdapter extends PicSelectAdapter<ImageModel> {

    @Override
    public ImageModel createItem(String path, String sourcePath) {
        return createModel(path, sourcePath);
    }

    public ImageSelectAdapter(Context context) {
        super(context);
    }

    /**
     * sourcePath is ignored here and in createItem, so items made by this adapter keep only their
     * display path.
     */
    public ImageModel createModel(String path, String sourcePath) {
        return new ImageModel(path);
    }

    /**
     * Returns true in every case, including a null or empty list, when nothing is added. addItems
     * in the base adapter triggers the full redraw.
     */
    public boolean addPaths(List<String> paths) {
        if (!CollectionUtils.isEmpty(paths)) {
            List<ImageModel> list = new ArrayList<ImageModel>(paths.size());
            for (String path : paths) {
                list.add(new ImageModel(path));
            }
            addItems(list);
        }
        return true;
    }

    public List<String> getImagePaths() {
        List<String> imagePaths = new ArrayList<>(getItems().size());
        for (ImageModel model : getItems()) {
            imagePaths.add(model.getPath());
        }
        return imagePaths;
    }
}
