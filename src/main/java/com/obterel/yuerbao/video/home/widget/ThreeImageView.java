/*
 * Horizontal row of three square images that shows the covers of up to three videos. initViews
 * builds the views once and stores them in imageViews, whose index becomes the click position.
 * setThreeVideoImage binds covers to those views and hides the ones without a video.
 */
package com.obterel.yuerbao.video.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obterel.yuerbao.video.home.model.Video;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ThreeImageView extends LinearLayout {

  /**
   * Holds the three views in display order. indexOf on this list gives a view's position.
   */
  private List<ImageView> imageViews = new ArrayList<ImageView>(3);
  private BaseRecyclerAdapter.OnItemClickListener onItemClickListener;

  public ThreeImageView(Context context) {
    this(context, null);
  }

  public ThreeImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ThreeImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  private void initViews() {
    setOrientation(LinearLayout.HORIZONTAL);
    // 初始化3张图片
    for (int i = 0; i < 3; i++) {
      final ImageView imageView = new ImageView(getContext());
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      // Screen width minus two 12dp margins and two 3dp gaps, split three ways. For example, a
      // 1080px screen at density 3 gives (1080 - 72 - 18) / 3 = 330px per side.
      int ivWidth =
          (AndroidUtils.getScreenWidth(getContext()) - AndroidUtils.dp2px(12.0F) * 2 - AndroidUtils
              .dp2px(3.0F) * 2) / 3;
      LayoutParams mParam = new LayoutParams(ivWidth, ivWidth);
      // The first view gets the 12dp left margin and the middle view 3dp on each side. The third
      // has none, so the last 12dp stays free at the right edge.
      if (0 == i) {
        mParam.leftMargin = AndroidUtils.dp2px(12.0F);
      } else if (1 == i) {
        mParam.leftMargin = AndroidUtils.dp2px(3.0F);
        mParam.rightMargin = AndroidUtils.dp2px(3.0F);
      }
      addView(imageView, mParam);
      imageViews.add(imageView);
      imageView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          if (onItemClickListener != null) {
            // The listener is read at click time, so setting it after construction still works. A
            // null listener ignores clicks.
            int position = imageViews.indexOf(view);
            if (position >= 0) {
              onItemClickListener.onItemClick(view, position);
            }
          }
        }
      });
    }
  }

  public void setThreeVideoImage(List<Video> images) {
    // A null list counts as empty, which hides all three views.
    if (images == null) {
      images = new ArrayList<Video>();
    }
    for (int i = 0; i < imageViews.size(); i++) {
      ImageView itemView = imageViews.get(i);
      // Views past the end of the list are GONE, and videos past the third are ignored. For
      // example, two videos show views 0 and 1 and hide view 2.
      if (images.size() <= i) {
        itemView.setVisibility(View.GONE);
      } else {
        itemView.setVisibility(View.VISIBLE);
        Video imageInfo = images.get(i);
        ImageLoader.with(getContext()).load(imageInfo.coverImg).centerCrop()
            .placeholder(R.drawable.bear_normal).into(itemView);
      }
    }
  }

  public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }
}
