/*
 * Binds a grid of album photos picked for printing. Each cell is sized from the screen width, and
 * landscape photos are shown rotated. A cell shows a count badge when the photo's num is above 1.
 * It also shows a marker when the ratio of the photo's long side to its short side falls outside
 * [minAspect, maxAspect]. Both bounds are read from config once, in the constructor.
 */
package com.obterel.yuerbao.time.album.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.config.ConfigManager;
import com.obterel.yuerbao.time.album.action.RotateTransformation;
import com.obterel.yuerbao.time.album.model.TimeAlbumDetailsResult.AlbumPhoto;
import com.obterel.yuerbao.tool.ToolResources;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageUrlConstants;

import java.util.List;

public class PrintPhotoAdapter extends BaseRecyclerAdapter<AlbumPhoto> {

    private float minAspect = 0;
    private float maxAspect = 0;

    public PrintPhotoAdapter(Context context, List<AlbumPhoto> items) {
        super(context, items);
        minAspect = AndroidUtils.parseFloat(ConfigManager.getString2("print_photo_min_aspect", null));
        maxAspect = AndroidUtils.parseFloat(ConfigManager.getString2("print_photo_max_aspect", null));
        // Any config value that does not parse to a number above zero falls back to the 1.4 to 1.6
        // range.
        minAspect = minAspect > 0 ? minAspect : 1.4f;
        maxAspect = maxAspect > 0 ? maxAspect : 1.6f;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ToolResources.LayoutRes.time_print_photo_list_item, parent, false);
        // Width is half of the screen width less 60dp, and height keeps a 79:118 ratio. For
        // example, on a 1080px screen at density 3, (1080 − 180) / 2 = 450px wide and 450 × 118 /
        // 79 ≈ 672px high.
        view.getLayoutParams().width = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(60)) / 2;
        view.getLayoutParams().height = (int) (view.getLayoutParams().width * 118 / 79f);
        return new PhotoViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumPhoto photo = items.get(position);
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        photoViewHolder.itemView.setTag(photo.imgUrl);

        // A landscape photo loads its thumbnail (imgUrl plus thumbSuffix) through Glide with a 270
        // RotateTransformation, so it stands upright in the tall cell. Portrait and square photos
        // load the plain URL fit-centred through ImageLoader.
        if (photo.width > photo.height) {
            Glide.with(context)
                    .load(photo.imgUrl + ImageUrlConstants.thumbSuffix)
                    .apply(RequestOptions.bitmapTransform(new RotateTransformation(context, 270)))
                    .into(photoViewHolder.imageView);
        } else {
            ImageLoader.with(context).load(photo.imgUrl).fitCenter().into(photoViewHolder.imageView);
        }
        if (photo.num > 1) {
            photoViewHolder.countView.setVisibility(View.VISIBLE);
            photoViewHolder.countView.setText(Integer.toString(photo.num));
        } else {
            photoViewHolder.countView.setVisibility(View.INVISIBLE);
        }

        photoViewHolder.aspectRatioView.setVisibility(isOutOfAspectRange(photo) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * 照片长短边之比是否超出minAspect和maxAspect范围
     */
    public boolean isOutOfAspectRange(AlbumPhoto photo) {
        // A zero or negative dimension means the size is unknown, and the photo is treated as
        // within range, so no marker is shown.
        if (photo.width <= 0 || photo.height <= 0) {
            return false;
        }
        float aspect = photo.height * 1f / photo.width;  // 长边 / 短边
        // The larger side is always divided by the smaller. For example, 3000×2000 gives 1.5,
        // which is inside the default range. 4000×3000 gives about 1.33, which is below 1.4 and
        // gets the marker.
        aspect = photo.width > photo.height ? photo.width * 1f / photo.height : aspect;
        return aspect < minAspect || aspect > maxAspect;
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView countView;
        View aspectRatioView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_img);
            countView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_count);
            aspectRatioView = itemView.findViewById(ToolResources.IdRes.tv_resize_aspect_ratio);
        }
    }
}
