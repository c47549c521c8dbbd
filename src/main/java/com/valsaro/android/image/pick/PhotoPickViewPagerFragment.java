/*
 * Full-screen dialog that pages through photo paths, starting at a given index, and lets the user
 * mark the current photo as picked. Selection state lives in the parent MediaPickFragment. The
 * pick button posts an ImagePathEvent on EventBus, and the checkbox icon and the done counter are
 * read back from the parent, with fallbacks when there is no such parent. On first creation the
 * pager grows from the tapped thumbnail's screen rectangle to full size while the background fades
 * in. A high-quality checkbox mirrors a shared preference.
 */
package com.valsaro.android.image.pick;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.image.R;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickViewPagerFragment extends BaseDialogFragment implements View.OnClickListener {

    private int photoIndex;
    private List<String> photoList;

    private ImagePreviewAdapter adapter;
    private ViewPager viewPager;
    private ImageView pickCheckBox;
    private CheckBox highQualityCheckBox;
    private MediaPickFragment mediaPickFragment;
    private TextView countText;
    /**
     * Thumbnail rectangle in screen coordinates, as passed to newInstance. Left and top are later
     * rewritten to be relative to the pager, just before the entry animation.
     */
    private int thumbnailTop = 0, thumbnailLeft = 0, thumbnailWidth = 0, thumbnailHeight = 0;
    private boolean hasAnim = false;

    /**
     * photoList must be an ArrayList because it is cast to one for the bundle. location needs at
     * least two entries, left and then top.
     */
    public static PhotoPickViewPagerFragment newInstance(List<String> photoList, int photoIndex,
            int[] location, int width, int height) {
        PhotoPickViewPagerFragment fragment = new PhotoPickViewPagerFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoActionBar_Dialog);
        Bundle args = new Bundle();
        args.putStringArrayList("photo_list", (ArrayList<String>) photoList);
        args.putInt("photo_index", photoIndex);
        fragment.setArguments(args);
        fragment.getArguments().putInt("THUMBNAIL_LEFT", location[0]);
        fragment.getArguments().putInt("THUMBNAIL_TOP", location[1]);
        fragment.getArguments().putInt("THUMBNAIL_WIDTH", width);
        fragment.getArguments().putInt("THUMBNAIL_HEIGHT", height);
        fragment.getArguments().putBoolean("HAS_ANIM", true);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stays null for any other parent, and the selection helpers below then fall back to
        // defaults.
        if (getParentFragment() instanceof MediaPickFragment) {
            mediaPickFragment = (MediaPickFragment)getParentFragment();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            // fall back to adding the dialog through a transaction of our own
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoList = getArguments().getStringArrayList("photo_list");
        photoIndex = getArguments().getInt("photo_index");

        Bundle bundle = getArguments();
        hasAnim = bundle.getBoolean("HAS_ANIM");
        thumbnailTop = bundle.getInt("THUMBNAIL_TOP");
        thumbnailLeft = bundle.getInt("THUMBNAIL_LEFT");
        thumbnailWidth = bundle.getInt("THUMBNAIL_WIDTH");
        thumbnailHeight = bundle.getInt("THUMBNAIL_HEIGHT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.image_fragment_photo_pick, container, false);
        pickCheckBox = (ImageView) view.findViewById(R.id.photo_pick_checkbox);
        pickCheckBox.setOnClickListener(this);
        highQualityCheckBox = (CheckBox) view.findViewById(R.id.cb_image_high_quality);
        // Preference value 2 means checked, 1 means unchecked, and 0 follows whether the device is
        // on Wi-Fi. Toggling stores 2 or 1, so after that the Wi-Fi rule no longer applies.
        boolean isChecked = PreferenceUtils.getInt(getActivity(), "image_high_quality") == 2 ||
                (PreferenceUtils.getInt(getActivity(), "image_high_quality") == 0
                        && NetworkUtils.isWifi(getActivity()));
        highQualityCheckBox.setChecked(isChecked);
        highQualityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putInt(getActivity(), "image_high_quality", isChecked ? 2 : 1);
            }
        });
        view.findViewById(R.id.back).setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeps up to five pages alive on each side of the current one.
        viewPager.setOffscreenPageLimit(5);
        adapter = new ImagePreviewAdapter(getActivity(), photoList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateCheckBox();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(photoIndex);
        // Only on first creation. A restored dialog appears at full size without replaying the
        // entry animation.
        if (null == savedInstanceState && hasAnim) {
            viewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the animation is set up only once, on the first frame after
                    // layout, when the pager's size and screen position are known.
                    viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                    int[] location = new int[2];
                    viewPager.getLocationOnScreen(location);
                    // Converts to pager-relative coordinates. For example, a thumbnail at screen
                    // top 300 over a pager at screen top 75 starts at translation 225.
                    thumbnailLeft = thumbnailLeft - location[0];
                    thumbnailTop = thumbnailTop - location[1];
                    cancelRequests();
                    return true;
                }
            });
        }

        countText = (TextView) view.findViewById(R.id.image_pick_count);
        countText.setOnClickListener(this);
        updateCountText();
        updateCheckBox();
        return view;
    }

    private void cancelRequests() {
        // With the pivot at the top-left corner, scaling leaves that corner fixed, so the
        // translation alone places the pager over the thumbnail.
        ViewCompat.setPivotX(viewPager, 0f);
        ViewCompat.setPivotY(viewPager, 0f);
        // x,y方向上的绽放大小
        ViewCompat.setScaleX(viewPager, (float) thumbnailWidth / (float)viewPager.getWidth());
        ViewCompat.setScaleY(viewPager, (float) thumbnailHeight / (float)viewPager.getHeight());
        // 图片的位置
        ViewCompat.setTranslationX(viewPager, (float) thumbnailLeft);
        ViewCompat.setTranslationY(viewPager, (float) thumbnailTop);
        // For a 270 px thumbnail in a 1080 px pager, the scale starts at 0.25. The property
        // animator starts on its own and runs back to scale 1 and no offset over 300 ms, matching
        // the length of the background fade.
        viewPager.animate().setDuration(300)
                .scaleX(1).scaleY(1)
                .translationX(0).translationY(0)
                .setInterpolator(new DecelerateInterpolator());
        // Fades the parent's background from transparent to opaque, which needs the parent view to
        // have a background drawable.
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(((View) viewPager.getParent()).getBackground(), "alpha", 0, 255);
        bgAnim.setDuration(300);
        bgAnim.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != getDialog()) {
            // Makes the dialog window fill the screen. A dim amount of 0 with the dim flag set
            // leaves whatever is behind undimmed.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0.0f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared along with the view, so clicks and refreshes after this use the fallbacks.
        mediaPickFragment = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            dismiss();
        } else if (id == R.id.photo_pick_checkbox) {
            // The refresh below reads the parent's selection right after posting, so it shows the
            // toggle only if the event has been handled by then.
            String path = photoList.get(viewPager.getCurrentItem());
            EventBus.getDefault().post(new ImagePathEvent(path, true));

            updateCheckBox();
            updateCountText();
        } else if (id == R.id.image_pick_count) {
            if (null != mediaPickFragment) {
                // Without a parent fragment the done button does nothing.
                mediaPickFragment.finishWithSelection();
            }
        }
    }

    private void updateCountText() {
        // For example, 2 picked out of a maximum of 9 reads 完成(2/9).
        countText.setText("完成(" + getSelectedCount() + "/" + getTotalCount() + ")");
    }

    private void updateCheckBox() {
        String path = photoList.get(viewPager.getCurrentItem());
        List<String> selectedList = getSelectedList();
        pickCheckBox.setImageResource(selectedList.contains(path) ?
                R.drawable.social_ic_checkbox_selected : R.drawable.social_ic_checkbox_unselected);
    }

    private List<String> getSelectedList() {
        // Returns an empty list without a parent, so the current photo shows as unpicked.
        return null == mediaPickFragment ? new ArrayList<String>() : mediaPickFragment.getSelectedPaths();
    }

    private int getSelectedCount() {
        // Without a parent, both the selected count and the total report 1.
        return null == mediaPickFragment ? 1 : mediaPickFragment.getSelectedCount();
    }

    private int getTotalCount() {
        return null == mediaPickFragment ? 1 : mediaPickFragment.getMaxSelectCount();
    }
}
