/*
 * Queues guide and promo dialogs into one priority-ordered linked list of steps and shows them one
 * after another in a fragment. loadGuide fetches popup data, enqueuePopupSteps turns it into
 * steps, and enqueueStep inserts each by priority; showAds and showPublishGuide add their own
 * steps. currentStep holds the list head, which ManagedGuideStep moves as steps activate and
 * clears after the last one. Lower numbers show first: relation 0, follower and focus 1, ads and
 * publish 2, grow star 3.
 */
package com.obterel.yuerbao.time.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.time.guide.dialog.PublishGuideDialogFragment;
import com.obterel.yuerbao.time.guide.dialog.TimeChooseRelationDialog;
import com.obterel.yuerbao.time.guide.dialog.TimeNewFollowerDialog;
import com.obterel.yuerbao.time.guide.dialog.UserFocusBabyGuideDialog;
import com.obterel.yuerbao.time.guide.dialog.UserGuideDialogFragment;
import com.obterel.yuerbao.time.guide.model.TimeGuideResult;
import com.obterel.yuerbao.time.guide.request.TimeGuidePopupRequest;
import com.obterel.yuerbao.time.home.dialog.CommonAdsDialog;
import com.obterel.yuerbao.time.widget.GrowStarDialog;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;

public class UserGuideManager {

    private TimeGuidePopupRequest timeGuideRequest;
    /**
     * Head of the pending list or the step now active; null when nothing is queued.
     */
    private UserGuideStep currentStep;

    /**
     * Starts a popup request unless one is still running; both callbacks do nothing once the
     * fragment's activity is destroyed.
     */
    public void loadGuide(final BaseFragment fragment) {
        if (timeGuideRequest == null || timeGuideRequest.isFinished()) {
            timeGuideRequest = new TimeGuidePopupRequest(BabyManager.getInstance().getCurrentBaby().babyId);
            timeGuideRequest.setCallback(new ResultCallback<TimeGuideResult>() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(TimeGuideResult result) {
                    // A reply whose isSuccess is false queues nothing and shows nothing, unlike
                    // the error path below.
                    if (!AndroidUtils.isActivityDestroyed(fragment.getActivity()) && result != null && result.isSuccess()) {
                        enqueuePopupSteps(result);
                        // show() returns at once on a step already shown, so this only opens a
                        // dialog when the head has not been shown yet.
                        if (currentStep != null) {
                            currentStep.show(fragment);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (!AndroidUtils.isActivityDestroyed(fragment.getActivity())) {
                        // With no popup data, only the relation prompt can be queued here.
                        enqueuePopupSteps(null);
                        if (currentStep != null) {
                            currentStep.show(fragment);
                        }
                    }
                }
            });
            fragment.addRequest(timeGuideRequest);
        }
    }

    /**
     * Queues the relation prompt when the current baby has a non-zero id but relation 0, then one
     * step per popup in list order; popup types other than 1, 2 and 3 are skipped.
     */
    private void enqueuePopupSteps(TimeGuideResult result) {
        // 尚未选择亲子关系时提示选择
        if (BabyManager.getInstance().getCurrentBaby().babyId != 0 && BabyManager.getInstance().getCurrentBaby().relation == 0) {
            enqueueStep(createRelationStep());
        }

        if (result != null) {
            for (TimeGuideResult.PopupInfo info : result.getPopupInfos()) {
                if (info.popupType == 3) {
                    enqueueStep(createGrowStarStep(info));
                } else if (info.popupType == 1) {
                    enqueueStep(createNewFollowerStep(info));
                } else if (info.popupType == 2) {
                    enqueueStep(createFocusBabyStep(info));
                }

            }
        }
    }

    /**
     * Inserts step after every queued step whose priority number is less than or equal to its own,
     * so equal priorities keep arrival order. Example: with 0→1→3 queued, adding 2 moves p through
     * 0 and 1, stops with i at 3 and links 1→2→3; adding 0 to a list headed by 1 leaves p null and
     * makes it the head.
     */
    private void enqueueStep(UserGuideStep step) {
        if (currentStep == null) {
            currentStep = step;
            return;
        }

        // 按优先级排序
        UserGuideStep p = null;
        UserGuideStep i = null;
        for (i = currentStep; i != null && i.priority <= step.priority; i = i.getNext()) {
            p = i;
        }

        if (p == null) {
            step.setNext(i);
            currentStep = step;
        } else {
            p.setNext(step);
            step.setNext(i);
        }
    }

    /**
     * The head shown here may be an earlier unseen step, in which case the ad waits its turn.
     */
    public void showAds(Fragment fragment, String imgUrl, String targetUrl) {
        UserGuideStep adsStep = createAdsStep(imgUrl, targetUrl);
        enqueueStep(adsStep);

        if (currentStep != null) {
            currentStep.show(fragment);
        }
    }

    private UserGuideStep createRelationStep() {
        return new ManagedGuideStep(TimeChooseRelationDialog.class, null, 0) {
            @Override
            public boolean shouldShow() {
                return true;
            }
        };
    }

    /**
     * shouldShow runs when the step is reached, so this step is skipped if the current baby
     * changed while earlier dialogs were open; new-follower steps use the same check.
     */
    private UserGuideStep createGrowStarStep(final TimeGuideResult.PopupInfo info) {
        Bundle bundle = new Bundle();
        bundle.putString("star_desc", info.content);
        bundle.putInt("add_star_count", info.starNum);
        bundle.putString("button_content", info.buttonContent);
        bundle.putInt("total_star_count", info.totalStarNum);
        return new ManagedGuideStep(GrowStarDialog.class, bundle, 3) {
            @Override
            public boolean shouldShow() {
                return BabyManager.getInstance().getCurrentBaby().babyId == info.babyID;
            }
        };
    }

    private UserGuideStep createNewFollowerStep(final TimeGuideResult.PopupInfo info) {
        Bundle bundle = new Bundle();
        bundle.putString("name", info.name);
        bundle.putString("avatar", info.avatar);
        bundle.putString("hint", info.content);
        bundle.putString("button_content", info.buttonContent);
        bundle.putString("target_url", info.targetUrl);
        return new ManagedGuideStep(TimeNewFollowerDialog.class, bundle, 1) {
            @Override
            public boolean shouldShow() {
                return BabyManager.getInstance().getCurrentBaby().babyId == info.babyID;
            }
        };
    }

    /**
     * Passes the popup's baby id as bid so the dialog can switch to that baby.
     */
    private UserGuideStep createFocusBabyStep(final TimeGuideResult.PopupInfo info) {
        Bundle bundle = new Bundle();
        bundle.putString("name", info.name);
        bundle.putString("avatar", info.avatar);
        bundle.putLong("bid", info.babyID);
        return new ManagedGuideStep(UserFocusBabyGuideDialog.class, bundle, 1) {
            @Override
            public boolean shouldShow() {
                return true;
            }
        };
    }

    private UserGuideStep createAdsStep(String imgUrl, String targetUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("img_url", imgUrl);
        bundle.putString("target_url", targetUrl);
        return new ManagedGuideStep(CommonAdsDialog.class, bundle, 2) {
            @Override
            public boolean shouldShow() {
                return true;
            }
        };
    }

    /**
     * Shows the publish guide at most once: it returns when showPhotoGuide is false or the flag is
     * set, and sets the flag before queuing so a repeat call stops early.
     */
    public void showPublishGuide(BaseFragment fragment, boolean showPhotoGuide, Runnable publishCallback) {
        if (!showPhotoGuide ||
                PreferenceUtils.getBooleanOrDefault(fragment.getContext(), "440s2_showPublishUserGuideDialog", false)) {
            return;
        }

        PreferenceUtils.putBoolean(fragment.getContext(), "440s2_showPublishUserGuideDialog", true);
        PublishGuideDialogFragment.publishCallback = publishCallback;
        enqueueStep(new ManagedGuideStep(PublishGuideDialogFragment.class, null, 2) {
            @Override
            public boolean shouldShow() {
                return true;
            }
        });
        // Display comes from loadGuide's callbacks; if a request is still running, its reply shows
        // the head instead.
        loadGuide(fragment);
    }

    abstract class ManagedGuideStep extends UserGuideStep {

        public ManagedGuideStep(Class<? extends UserGuideDialogFragment> dialogClass, Bundle arguments, int priority) {
            super(dialogClass, arguments, priority);
        }

        @Override
        public void onActivate() {
            // Called before shouldShow, so even a skipped step becomes currentStep for a moment.
            currentStep = this;
        }

        @Override
        public void onFinish() {
            // Only the last step clears currentStep, so the next enqueue starts a fresh chain;
            // steps added mid-chain are reached through getNext.
            if (getNext() == null) {
                currentStep = null;
            }
        }
    }
}
