package com.valsaro.minebex.imageloader;

/**
 * Resource ids that the image loader uses.
 */
public final class ImageResources {
    private ImageResources() {
    }

    public static final class ViewIds {
        public static final int glide_view_target_id = com.obterel.yuerbao.R.id.glide_view_target_id;

        private ViewIds() {
        }
    }
}
