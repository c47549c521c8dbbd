/*
 * Turns the intent's list of picture-text entries into one flat run of pictures for a ViewPager,
 * and finishes at once when no entry has a picture. images and owners are parallel lists filled
 * together, so pager index i names both a picture and the entry whose author and text showCaption
 * puts in the caption, next to an "i+1/total" counter. onCreate fills both lists before any view
 * is looked up.
 */
package com.valsaro.minebex.forum.promotion.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.promotion.adapter.PromotionGalleryAdapter;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen browser of the pictures of a picture-text activity's entries. The pictures of all
 * entries are paged through in a row; under each one its entry's author and text are shown, and a
 * tap on a picture hides or shows them.
 */
@Router(bundleName = "Forum", value = {"bb/forum/picture_text_browse"})
public class ForumPromotionGalleryActivity extends BaseActivity {

    // Pictures of all entries in order; always the same length as owners.
    private final List<String> images = new ArrayList<>();
    // the entry each picture belongs to
    private final List<ForumPromotionItem> owners = new ArrayList<>();

    private TextView indexView;
    private View captionView;
    private TextView userView;
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_promotion_gallery);
        ArrayList<ForumPromotionItem> items = getIntent().getParcelableArrayListExtra("promotion_list");
        int position = getIntent().getIntExtra("promotion_position", 0);
        int startImage = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ForumPromotionItem item = items.get(i);
                // The chosen entry's first picture lands at the current length. Example: entries
                // with 3, 0 and 2 pictures and position 2 give startImage 3.
                if (i == position) {
                    startImage = images.size();
                }
                List<String> itemImages = new ArrayList<>();
                // mImgs wins; the single mImg is used only when mImgs is null or empty, and an
                // entry with neither adds no page.
                if (item.mImgs != null && !item.mImgs.isEmpty()) {
                    itemImages.addAll(item.mImgs);
                } else if (!TextUtils.isEmpty(item.mImg)) {
                    itemImages.add(item.mImg);
                }
                for (String image : itemImages) {
                    images.add(image);
                    owners.add(item);
                }
            }
        }
        // Returning here skips the view lookups, so showCaption never runs on an empty list.
        if (images.isEmpty()) {
            finish();
            return;
        }
        // If position names a trailing entry with no pictures, startImage equals images.size(),
        // one past the last page; with 5 pictures, 5 becomes 4.
        startImage = Math.min(startImage, images.size() - 1);

        TextView titleView = (TextView) findViewById(R.id.tv_gallery_title);
        titleView.setText(getIntent().getStringExtra("promotion_title"));
        findViewById(R.id.iv_gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        indexView = (TextView) findViewById(R.id.tv_gallery_index);
        captionView = findViewById(R.id.ll_gallery_caption);
        userView = (TextView) findViewById(R.id.tv_gallery_user);
        contentView = (TextView) findViewById(R.id.tv_gallery_content);

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_gallery);
        viewPager.setAdapter(new PromotionGalleryAdapter(this, images));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCaption(position);
            }
        });
        viewPager.setCurrentItem(startImage);
        // Called directly because when the start page is 0, already the current page,
        // setCurrentItem reports no page change to the listener.
        showCaption(startImage);
    }

    private void showCaption(int imageIndex) {
        // Example: the third of eight pictures reads "3/8".
        indexView.setText((imageIndex + 1) + "/" + images.size());
        ForumPromotionItem item = owners.get(imageIndex);
        userView.setText(item.mUser != null ? item.mUser.mNickName : null);
        contentView.setText(item.mContent);
    }

    /**
     * A tap on a picture hides the caption, or shows it again.
     */
    public void onImageClick() {
        captionView.setVisibility(captionView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
