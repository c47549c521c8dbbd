/*
 * Holds the views of one album cover cell and fills them from a home-page image, an album video or
 * an album photo; all three bind methods pass into bindCover. Besides serving as a row holder, it
 * is used by TimeAlbumAdapter's month row, which wraps three of these around child views of a
 * single item.
 */
package com.obterel.yuerbao.time.album.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.time.album.model.TimeAlbumDetailsResult;
import com.obterel.yuerbao.time.album.model.TimeAlbumHomeResult;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

class AlbumCoverHolder extends RecyclerView.ViewHolder {
    ImageView coverImage;
    TextView durationText;
    ImageView selectIcon;
    ImageView syncIcon;
    ImageView videoLogo;
    View videoContainer;

    AlbumCoverHolder(View itemView) {
        super(itemView);
        this.coverImage = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_item_album_cover);
        this.videoContainer = itemView.findViewById(ToolResources.IdRes.fl_item_album_video);
        this.videoLogo = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_item_album_video_logo);
        this.durationText = (TextView) itemView.findViewById(ToolResources.IdRes.tv_item_album_video_duration);
        this.selectIcon = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_item_album_select);
        this.syncIcon = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_item_album_sync);
    }

    void bindImage(TimeAlbumHomeResult.Image image) {
        bindCover(image.video, image.duration, image.imgUrl);
    }

    /**
     * Video covers show the overlay with a formatted duration and load the URL without asPhoto.
     * Photo covers hide the overlay and load through asPhoto.
     */
    private void bindCover(boolean isVideo, int duration, String imgUrl) {
        Context itemContext = this.itemView.getContext();
        // INVISIBLE rather than GONE keeps the overlay's space in the layout for photo covers.
        this.videoContainer.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
        if (isVideo) {
            this.durationText.setText(ToolUtils.formatDuration(itemContext, duration));
            this.videoLogo.setImageResource(ToolResources.Drawable2.shequ_ic_video_vidicon);
            this.videoContainer.setBackgroundResource(ToolResources.Drawable2.shqu_img_video_cover);
            ImageLoader.with(itemContext).coverOptions().load(imgUrl).into(this.coverImage);
            return;
        }
        ImageLoader.with(itemContext).asPhoto().coverOptions().load(imgUrl).into(this.coverImage);
    }

    public void bindVideo(TimeAlbumDetailsResult.AlbumVideo mVideo) {
        bindCover(true, mVideo.duration, mVideo.imgUrl);
    }

    public void bindPhoto(TimeAlbumDetailsResult.AlbumPhoto mPhoto) {
        // The duration of 0 is never shown, since the photo path skips the duration text.
        bindCover(false, 0, mPhoto.imgUrl);
    }
}
