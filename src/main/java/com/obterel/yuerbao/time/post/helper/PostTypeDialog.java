/*
 * Builds and shows the bottom-anchored post-type dialog and reports the tapped entry's type code
 * to a listener. show inflates the layout, makes visible only the entries for the requested types
 * with config-driven names and icons, and then opens the dialog, so setShootImageUrl and
 * setOnTypeSelectListener must be called before show. The shoot entry can show a promotional image
 * with a pulsing scale animation, limited by an impression counter kept in preferences. The pulse
 * is stopped when the dialog is dismissed.
 */
package com.obterel.yuerbao.time.post.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.time.post.model.MomentCreateUi;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

public class PostTypeDialog implements View.OnClickListener {

	/**
	 * Number of showings after which the promotional shoot image is no longer used.
	 */
	private final int shootLimit = 5;
	private Dialog dialog;
	private OnTypeSelectListener listener;
	private View contentView;
	private Context context;

	private View shootContainer;
	private View shootBackground;
	private ImageView shootIcon;
	private TextView shootLabel;
	private View localPhotoContainer;
	private ImageView localPhotoIcon;
	private TextView localPhotoLabel;
	private View localVideoContainer;
	private ImageView localVideoIcon;
	private TextView localVideoLabel;
	private View textContainer;
	private ImageView textIcon;
	private TextView textLabel;
	private ValueAnimator pulseAnimator;

	private String shootImageUrl;

	/**
	 * The context is kept because bindImage and the preference counter need it after inflation.
	 */
	public void show(Context context, int... types) {
		this.context = context;
		contentView = createContentView(context);
		setupItems(types);
		showDialog(context, contentView);
	}

	private void showDialog(Context context, View contentView) {
		dialog = new Dialog(context, ToolResources.StyleRes.dialog_dim);
		dialog.setContentView(contentView, new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
		// Dismissal by any route, including the close button, cancels the pulse.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				stopShootPulse();
			}
		});
	}

	private View createContentView(Context context) {
		View contentView = LayoutInflater.from(context).inflate(ToolResources.LayoutRes.dialog_moment_create, null);
		shootContainer = contentView.findViewById(ToolResources.IdRes.ll_shoot_container);
		shootBackground = contentView.findViewById(ToolResources.IdRes.bg_shoot);
		shootIcon = (ImageView) contentView.findViewById(ToolResources.IdRes.iv_shoot);
		shootLabel = (TextView) contentView.findViewById(ToolResources.IdRes.tv_shoot);
		localPhotoContainer = contentView.findViewById(ToolResources.IdRes.ll_local_photo_container);
		localPhotoIcon = (ImageView) contentView.findViewById(ToolResources.IdRes.iv_local_photo);
		localPhotoLabel = (TextView) contentView.findViewById(ToolResources.IdRes.tv_local_photo);
		localVideoContainer = contentView.findViewById(ToolResources.IdRes.ll_local_video);
		localVideoIcon = (ImageView) contentView.findViewById(ToolResources.IdRes.iv_local_video);
		localVideoLabel = (TextView) contentView.findViewById(ToolResources.IdRes.tv_local_video);
		textContainer = contentView.findViewById(ToolResources.IdRes.ll_text_container);
		textIcon = (ImageView) contentView.findViewById(ToolResources.IdRes.iv_text);
		textLabel = (TextView) contentView.findViewById(ToolResources.IdRes.tv_text);

		contentView.findViewById(ToolResources.IdRes.iv_close_dialog).setOnClickListener(this);
		String babyName = "";
		// Any exception while reading the current baby leaves the name at its initial value.
		try {
			babyName = BabyManager.getInstance().getCurrentBaby().name;
		} catch (Exception ignored) {
		}

		TextView babyNameTv = (TextView) contentView.findViewById(ToolResources.IdRes.baby_name);
		babyNameTv.setText(babyName + "");

		return contentView;
	}

	private void bindText(String text, TextView view, String def) {
		view.setText(TextUtils.isEmpty(text) ? def : text);
	}

	private void bindImage(String url, ImageView view, int def) {
		if (TextUtils.isEmpty(url)) {
			view.setImageResource(def);
		} else {
			ImageLoader.with(context).load(url).withDefaultOptions().placeholder(def).into(view);
		}
	}

	/**
	 * Each type is also used as the 1-based config position, so config names and image urls fall
	 * back to built-in icons when the item is missing; types without a case add nothing.
	 */
	private void setupItems(int[] types) {
		for (int i = 0; i < types.length; i++) {
			int type = types[i];
			MomentCreateUi.MomentCreateItem item = PostMomentHelper.getConfigItem(type);
			String name = null;
			String imageUrl = null;
			if (item != null) {
				name = item.name;
				imageUrl = item.imageUrl;
			}
			switch (type) {
				case PostMomentHelper.TYPE_SHOOT:
					shootContainer.setVisibility(View.VISIBLE);
					shootIcon.setOnClickListener(this);
					// the custom shoot image is only shown a limited number of times
					int impressions = PreferenceUtils.getIntOrDefault(this.context, "", 0);
					// For example, with a promo url and a counter of 4, the promo shows and the
					// counter becomes 5; on the next show 5 >= 5, so the icon fills its slot with
					// the config or default image and the ring background is hidden.
					if (TextUtils.isEmpty(shootImageUrl) || impressions >= shootLimit) {
						shootIcon.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
						shootIcon.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
						shootIcon.requestLayout();
						shootBackground.setVisibility(View.INVISIBLE);
						bindImage(imageUrl, shootIcon, ToolResources.Drawable2.social_ic_funflat_shot);
					} else {
						bindImage(shootImageUrl, shootIcon, ToolResources.Drawable2.social_ic_funflat_shot);
						shootBackground.setBackgroundResource(ToolResources.Drawable2.time_bg_shot_icon);
						startShootPulse();
						PreferenceUtils.putInt(this.context, "", impressions + 1);
					}
					bindText(name, shootLabel, "");
					break;
				case PostMomentHelper.TYPE_PHOTO:
					localPhotoContainer.setVisibility(View.VISIBLE);
					localPhotoIcon.setOnClickListener(this);
					bindImage(imageUrl, localPhotoIcon, ToolResources.Drawable2.social_ic_funflat_photo);
					bindText(name, localPhotoLabel, "");
					break;
				case PostMomentHelper.TYPE_VIDEO:
					localVideoContainer.setVisibility(View.VISIBLE);
					localVideoIcon.setOnClickListener(this);
					bindImage(imageUrl, localVideoIcon, ToolResources.Drawable2.social_ic_funflat_video);
					bindText(name, localVideoLabel, "");
					break;
				case PostMomentHelper.TYPE_DIARY:
					textContainer.setVisibility(View.VISIBLE);
					textIcon.setOnClickListener(this);
					bindImage(imageUrl, textIcon, ToolResources.Drawable2.social_ic_funflat_diary);
					bindText(name, textLabel, "");
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		int type = 0;
		// The dialog is dismissed before the type is worked out, so the pulse stops for every tap.
		dialog.dismiss();

		if (viewId == ToolResources.IdRes.iv_close_dialog) {
			type = -1;
		} else if (viewId == ToolResources.IdRes.iv_shoot) {
			type = PostMomentHelper.TYPE_SHOOT;
		} else if (viewId == ToolResources.IdRes.iv_local_photo) {
			type = PostMomentHelper.TYPE_PHOTO;
		} else if (viewId == ToolResources.IdRes.iv_local_video) {
			type = PostMomentHelper.TYPE_VIDEO;
		} else if (viewId == ToolResources.IdRes.iv_text) {
			type = PostMomentHelper.TYPE_DIARY;
		}

		if (listener != null) {
			listener.onTypeSelected(type);
		}
	}

	private void startShootPulse() {
		// A running pulse is cancelled first so two animators never drive the icon at once.
		if (pulseAnimator != null && pulseAnimator.isRunning()) {
			pulseAnimator.cancel();
		}
		// Scales between 1.02 and 0.91743 every 800 ms, reversing forever, so one full in-and-out
		// cycle takes 1600 ms.
		pulseAnimator = ValueAnimator.ofFloat(1.02f, 0.91743f);
		pulseAnimator.setInterpolator(new LinearInterpolator());
		pulseAnimator.setDuration(800);
		pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
		pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
		pulseAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				shootIcon.setScaleX(1.0f);
				shootIcon.setScaleY(1.0f);
			}
		});
		pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				shootIcon.setScaleX(value);
				shootIcon.setScaleY(value);
			}
		});
		pulseAnimator.start();
	}

	private void stopShootPulse() {
		if (pulseAnimator != null && pulseAnimator.isRunning()) {
			pulseAnimator.cancel();
		}
	}

	public interface OnTypeSelectListener {
		void onTypeSelected(int type);
	}

	public void setOnTypeSelectListener(OnTypeSelectListener listener) {
		this.listener = listener;
	}

	public void setShootImageUrl(String url) {
		this.shootImageUrl = url;
	}
}
