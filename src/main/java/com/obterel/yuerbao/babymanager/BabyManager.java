/*
 * Keeps the in-memory list of the user's babies and the current one, syncing both with the server
 * through request objects whose callbacks update the list, persist the current baby and post
 * BabyChangeEvent messages on the default EventBus. refreshBabies replaces the whole list and
 * recomputes the current baby, while the other mutators patch single entries after a successful
 * reply. The current baby is saved as JSON in preferences under a key holding the signed-in user's
 * id, and is read back once when the singleton is built. Per-baby is_new preference flags drive
 * the hasNew markers.
 */
package com.obterel.yuerbao.babymanager;

import android.app.Activity;
import android.text.TextUtils;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.babymanager.event.BabyChangeEvent;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.babymanager.model.BabyList;
import com.obterel.yuerbao.babymanager.model.BabyRelation;
import com.obterel.yuerbao.babymanager.model.BabyResult;
import com.obterel.yuerbao.babymanager.request.BabyAddRequest;
import com.obterel.yuerbao.babymanager.request.BabyCreateRequest;
import com.obterel.yuerbao.babymanager.request.BabyDeleteRequest;
import com.obterel.yuerbao.babymanager.request.BabyListRequest;
import com.obterel.yuerbao.babymanager.request.BabyRelationUpdateRequest;
import com.obterel.yuerbao.babymanager.request.BabySwitchRequest;
import com.obterel.yuerbao.babymanager.request.BabyUpdateRequest;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 宝宝管理类
 */
public class BabyManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile BabyManager instance;
    /**
     * Live list handed out by getBabies; the request callbacks below change it in place.
     */
    private List<Baby> babies;
    /**
     * May be a deserialized copy that is not in babies until updateCurrentBaby picks from the
     * list; use getCurrentBaby for a non-null value.
     */
    private Baby currentBaby;

    private BabyManager() {
        babies = new ArrayList<>();
        // Reads the user id from AccountManager, so that account's user info must be available
        // when the singleton is first requested.
        loadCurrentBaby();
    }

    public static BabyManager getInstance() {
        if (instance == null) {
            synchronized (BabyManager.class) {
                if (instance == null) {
                    instance = new BabyManager();
                }
            }
        }
        return instance;
    }

    public void refreshBabies(final ResultCallback<BabyList> callback) {
        BabyListRequest request = new BabyListRequest();
        request.setCallback(new ResultCallback<BabyList>() {
            @Override
            public void onFinish() {
                if (callback != null)
                    callback.onFinish();
            }

            @Override
            public void onSuccess(BabyList result) {
                if (result.isSuccess()) {
                    // Availability is captured before the list is replaced so that a change can be
                    // detected afterwards.
                    boolean isCurrentAvailable = getCurrentBaby().isAvailable();
                    babies.clear();
                    // A reply with no babies leaves the list empty rather than keeping stale
                    // entries.
                    if (!CollectionUtils.isEmpty(result.mBabyInfos)) {
                        babies.addAll(result.mBabyInfos);
                    }
                    //没有宝宝时进入宝宝状态页
                    if (CollectionUtils.isEmpty(babies)) {
                        Activity activity = ActivityHelper.getTopActivity();
                        if (activity != null)
                            HBRouter.open(activity, "yuerbao://yb/tool/pregnant_state");
                    }
                    for (Baby babyInfo : babies) {
                        if (babyInfo.isNewEligible) {
                            // Only isNewEligible babies are checked, and one never marked in
                            // preferences defaults to hasNew true.
                            babyInfo.hasNew = PreferenceUtils.getBooleanOrDefault(AndroidUtils.getAppContext(), "is_new_" + babyInfo.babyId, true);
                        }
                    }
                    // Must run after the list is rebuilt, since it picks the selected baby from
                    // the new entries.
                    updateCurrentBaby();
                    // The type 3 event is posted after every successful refresh, whether or not
                    // the current baby changed.
                    EventBus.getDefault().post(new BabyChangeEvent(3, getCurrentBaby().babyId));

                    //可用性发生改变
                    if (isCurrentAvailable != getCurrentBaby().isAvailable()) {
                        EventBus.getDefault().post(new BabyChangeEvent(9, getCurrentBaby().babyId));
                    }
                }
                // The caller's onSuccess runs after the local update and is called even when the
                // reply reports failure.
                if (callback != null)
                    callback.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                // Failures post a type 4 event with baby id 0 before the caller's onError.
                EventBus.getDefault().post(new BabyChangeEvent(4, 0L));
                if (callback != null)
                    callback.onError(e);
            }
        }).enqueue();
    }

    public void reloadBabies() {
        refreshBabies(null);
    }

    public void selectBaby(final long babyId) {

        // Selecting the current baby again sends no request.
        if (babyId == getCurrentBaby().babyId) {
            return;
        }

        // The local list is checked first, so a known baby is switched without a refresh.
        boolean hasBaby = false;
        for (Baby babyInfo : babies) {
            if (babyInfo.babyId == babyId) {
                hasBaby = true;
                break;
            }
        }

        if (hasBaby) {
            fetchAndSelectBaby(babyId);
            return;
        }
        //本地列表中没有该宝宝时，先刷新列表再选中
        refreshBabies(new ResultCallback<BabyList>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(BabyList result) {
                // The switch request is sent after any successful refresh reply, even one
                // reporting failure or still lacking this baby; a refresh error ends the selection
                // silently.
                fetchAndSelectBaby(babyId);
            }

            @Override
            public void onError(Exception e) {

            }
        });

    }

    private void fetchAndSelectBaby(final long babyId) {
        BabySwitchRequest request = new BabySwitchRequest(babyId);
        request.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(ApiError result) {
                // Only a successful switch changes local state; the matching entry is flagged
                // selected and every other entry is cleared.
                if (result.isSuccess()) {
                    for (Baby babyInfo : babies) {
                        if (babyInfo.babyId == babyId) {
                            babyInfo.selected = true;
                            currentBaby = babyInfo;
                            if (currentBaby.hasNew) {
                                // Selecting a baby clears its new marker both in preferences and
                                // in memory, so the next refresh does not restore it.
                                PreferenceUtils.putBoolean(AndroidUtils.getAppContext(), "is_new_" + babyId, false);
                                currentBaby.hasNew = false;
                            }
                            // Posted from within the loop, before entries later in the list have
                            // been deselected.
                            EventBus.getDefault().post(new BabyChangeEvent(2, getCurrentBaby().babyId));
                            saveCurrentBaby();
                        } else {
                            babyInfo.selected = false;
                        }
                    }
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }

            }

            @Override
            public void onError(Exception e) {

            }
        }).enqueue();
    }

    public List<Baby> getBabies() {
        // Returns the live list, not a copy, so changes by the caller affect the manager.
        return babies;
    }

    public void deleteBaby(final long babyId) {
        BabyDeleteRequest request = new BabyDeleteRequest(babyId);
        request.setCallback(new ResultCallback<BabyResult>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(BabyResult result) {
                if (result.isSuccess()) {
                    Iterator<Baby> iterator = babies.iterator();
                    // Removal goes through the iterator so entries can be deleted while iterating;
                    // every entry with this id is removed.
                    while (iterator.hasNext()) {
                        Baby babyInfo = iterator.next();
                        if (babyInfo.babyId == babyId) {
                            iterator.remove();
                        }
                    }
                    if (CollectionUtils.isEmpty(babies)) {
                        // With no babies left, an empty Baby becomes current and is saved, and the
                        // top activity, if any, is sent to the pregnant_state route.
                        currentBaby = new Baby();
                        saveCurrentBaby();
                        Activity activity = ActivityHelper.getTopActivity();
                        if (activity != null)
                            HBRouter.open(activity, "yuerbao://yb/tool/pregnant_state");
                    } else {
                        if (getCurrentBaby().babyId == babyId) {
                            // If the deleted baby was current, the first remaining baby takes
                            // over; its selected flag is set while the others are not touched.
                            currentBaby = babies.get(0);
                            currentBaby.selected = true;
                            saveCurrentBaby();
                            EventBus.getDefault().post(new BabyChangeEvent(2, getCurrentBaby().babyId));
                        }
                    }
                    // The type 1 event for the removed id is posted whichever branch ran above.
                    EventBus.getDefault().post(new BabyChangeEvent(1, babyId));
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        }).enqueue();
    }

    public void updateBaby(final long babyId, final String name, final String nick, final int gender, final long birthday, final String intro, final boolean toastResult, final ResultCallback<BabyResult> callback) {
        BabyUpdateRequest request = new BabyUpdateRequest(babyId, name, nick, gender, birthday, intro);
        request.setCallback(new ResultCallback<BabyResult>() {
            @Override
            public void onFinish() {
                if (callback != null)
                    callback.onFinish();
            }

            @Override
            public void onSuccess(BabyResult result) {
                if (result.isSuccess()) {
                    if (toastResult) {
                        ToastUtils.showShortToast("更新成功");
                    }
                    for (Baby babyInfo : babies) {
                        if (babyInfo.babyId == babyId) {
                            // The existing entry object is updated through updateFrom rather than
                            // replaced, so references held elsewhere still point at it.
                            babyInfo.updateFrom(result.baby);
                        }
                    }
                    EventBus.getDefault().post(new BabyChangeEvent(5, babyId));
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
                // As in refreshBabies, the caller's onSuccess is called for failed replies too.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }

            }
        }).enqueue();
    }

    public void updateBaby(long babyId, String name, String nick, int gender, long birthday, String introduce, ResultCallback<BabyResult> callback) {
        // Shorthand that always shows the success toast.
        updateBaby(babyId, name, nick, gender, birthday, introduce, true, callback);
    }

    public void setBabyRelation(final int userId, final long babyId, final int relation) {
        // A relation of 0 or below is rejected locally with a toast and no request is sent.
        if (relation <= 0) {
            ToastUtils.showShortToast("请选择关系");
            return;
        }
        // The loading dialog is shown on whatever BaseActivity is on top now and dismissed on
        // whichever one is on top when the request finishes.
        if (ActivityHelper.getTopActivity() != null && ActivityHelper.getTopActivity() instanceof BaseActivity) {
            ((BaseActivity) ActivityHelper.getTopActivity()).showLoadingDialog();
        }
        BabyRelationUpdateRequest request = new BabyRelationUpdateRequest(userId, babyId, relation);
        request.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onFinish() {
                if (ActivityHelper.getTopActivity() != null && ActivityHelper.getTopActivity() instanceof BaseActivity) {
                    ((BaseActivity) ActivityHelper.getTopActivity()).dismissLoadingDialog();
                }
            }

            @Override
            public void onSuccess(ApiError result) {
                if (result.isSuccess()) {
                    for (Baby babyInfo : babies) {
                        if (babyInfo.babyId == babyId) {
                            // Only the in-memory entry changes here; nothing is written to
                            // preferences.
                            babyInfo.relation = relation;
                        }
                    }
                    EventBus.getDefault().post(new BabyChangeEvent(6, babyId));
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        }).enqueue();
    }

    public void addBaby(final int babyGender, final String babyBirthday, final boolean isSelect, final ResultCallback<BabyResult> callback) {
        BabyAddRequest request = new BabyAddRequest(babyGender, babyBirthday, isSelect);
        request.setCallback(new ResultCallback<BabyResult>() {
            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onSuccess(BabyResult result) {
                if (result.isSuccess()) {
                    // A baby the user just added is stored as not new.
                    PreferenceUtils.putBoolean(AndroidUtils.getAppContext(), "is_new_" + result.bid, false);
                    babies.add(result.baby);
                    // Without isSelect the current baby is left as it was and nothing is saved.
                    if (isSelect) {
                        for (Baby babyInfo : babies) {
                            if (babyInfo.babyId == result.bid) {
                                babyInfo.selected = true;
                            } else {
                                babyInfo.selected = false;
                            }
                        }
                        // Picks the baby flagged above as current and saves it; the type 7 event
                        // is posted before the type 2 one.
                        updateCurrentBaby();
                        EventBus.getDefault().post(new BabyChangeEvent(7, result.bid));
                        EventBus.getDefault().post(new BabyChangeEvent(2, result.bid));
                    }
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
                if (callback != null)
                    callback.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                if (callback != null)
                    callback.onError(e);
            }
        }).enqueue();
    }

    public void createBaby(final String birthday, final int gender, final int relation, final long duedate,
                           final String relationName) {
        if (ActivityHelper.getTopActivity() != null && ActivityHelper.getTopActivity() instanceof BaseActivity) {
            ((BaseActivity) ActivityHelper.getTopActivity()).showLoadingDialog();
        }
        BabyCreateRequest request = new BabyCreateRequest(birthday, gender, relation, duedate, relationName);
        request.setCallback(new ResultCallback<BabyResult>() {
            @Override
            public void onFinish() {
                if (ActivityHelper.getTopActivity() != null && ActivityHelper.getTopActivity() instanceof BaseActivity) {
                    ((BaseActivity) ActivityHelper.getTopActivity()).dismissLoadingDialog();
                }
            }

            @Override
            public void onSuccess(BabyResult result) {
                if (result.isSuccess()) {
                    // Same flow as addBaby with selection always on, but there is no outer
                    // callback, so results reach other code only through events.
                    PreferenceUtils.putBoolean(AndroidUtils.getAppContext(), "is_new_" + result.bid, false);
                    babies.add(result.baby);
                    for (Baby babyInfo : babies) {
                        if (babyInfo.babyId == result.bid) {
                            babyInfo.selected = true;
                        } else {
                            babyInfo.selected = false;
                        }
                    }
                    updateCurrentBaby();
                    // The type 8 event also carries the first-add flag and relation sync content
                    // from the reply, and is posted before the type 2 event.
                    BabyChangeEvent babyChangeEvent = new BabyChangeEvent(8, result.bid);
                    babyChangeEvent.isFirstAdd = result.is_first_add;
                    babyChangeEvent.relationSyncContent = result.babyRelationSyncContent;
                    EventBus.getDefault().post(babyChangeEvent);
                    EventBus.getDefault().post(new BabyChangeEvent(2, result.bid));
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {
                // Request errors only show a toast; no event is posted.
                ToastUtils.showShortToast("宝宝添加失败");
            }
        }).enqueue();
    }

    public Baby getBaby(int position) {
        // An empty list or a position at or past the end gives a fresh empty Baby instead of null.
        if (CollectionUtils.isEmpty(babies) || position >= babies.size()) {
            return new Baby();
        }
        return babies.get(position);
    }

    public Baby findBaby(long babyId) {
        if (!CollectionUtils.isEmpty(babies)) {
            for (Baby babyInfo : babies) {
                if (babyInfo.babyId == babyId) {
                    return babyInfo;
                }
            }
        }
        // Unlike getBaby, a missing id gives null.
        return null;
    }

    public Baby getCurrentBaby() {
        // Never returns null: with nothing current, an empty Baby is created and kept, though not
        // saved.
        if (currentBaby == null) {
            currentBaby = new Baby();
        }
        return currentBaby;
    }

    public BabyRelation getMotherRelation() {
        // Each call builds a new object with chosen false, so callers may change it without
        // affecting later calls.
        BabyRelation mother = new BabyRelation();
        mother.type = 2;
        mother.name = "妈妈";
        mother.chosen = false;
        return mother;
    }

    public BabyRelation getFatherRelation() {
        BabyRelation father = new BabyRelation();
        father.type = 3;
        father.name = "爸爸";
        father.chosen = false;
        return father;
    }

    private void updateCurrentBaby() {
        // Reset first so that a stale current baby is not kept when the list has no selected
        // entry.
        currentBaby = null;
        for (Baby babyInfo : babies) {
            if (babyInfo.selected) {
                currentBaby = babyInfo;
                break;
            }
        }
        // Falls back to the first entry; for an empty list currentBaby stays null, saveCurrentBaby
        // then writes nothing and the earlier saved value remains.
        if (currentBaby == null && !CollectionUtils.isEmpty(babies)) {
            currentBaby = babies.get(0);
        }
        saveCurrentBaby();
    }

    public void setBabies(List<Baby> babies) {
        // An empty argument leaves the list as it was, but the current baby is still recomputed.
        if (!CollectionUtils.isEmpty(babies)) {
            this.babies.clear();
            this.babies.addAll(babies);
            for (Baby babyInfo : this.babies) {
                if (babyInfo.isNewEligible) {
                    babyInfo.hasNew = PreferenceUtils.getBooleanOrDefault(AndroidUtils.getAppContext(), "is_new_" + babyInfo.babyId, true);
                }
            }
        }
        updateCurrentBaby();
    }

    public boolean hasNewBaby() {
        for (Baby babyInfo : babies) {
            if (babyInfo.hasNew) {
                return true;
            }
        }
        return false;
    }

    public Baby getDefaultBaby() {
        // Prefers the current baby when it is available, then the first available one in list
        // order, and gives null if there is none.
        if (currentBaby != null && currentBaby.isAvailable()) {
            return currentBaby;
        }

        for (Baby babyInfo : babies) {
            if (babyInfo.isAvailable()) {
                return babyInfo;
            }
        }
        return null;
    }

    public ArrayList<Baby> getValidBabies() {
        // A new list is returned each time, holding only available babies.
        ArrayList<Baby> validBabies = new ArrayList<>();
        for (Baby babyInfo : babies) {
            if (babyInfo.isAvailable()) {
                validBabies.add(babyInfo);
            }
        }
        return validBabies;
    }

    private void saveCurrentBaby() {
        if (currentBaby != null) {
            // The write runs on a background executor and reads currentBaby when it runs, so a
            // change made before then is what gets saved.
            AndroidUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The key ends with the user id, so each account keeps its own current baby.
                    PreferenceUtils.putString(AndroidUtils.getAppContext(), "current_baby_info" + AccountManager.getInstance().getUserInfo().mUId, GsonUtils.toJson(currentBaby));
                }
            });
        }
    }

    private void loadCurrentBaby() {
        String data = PreferenceUtils.getString(AndroidUtils.getAppContext(), "current_baby_info" + AccountManager.getInstance().getUserInfo().mUId);
        if (!TextUtils.isEmpty(data)) {
            // Nothing is loaded when no value was saved, leaving currentBaby null until
            // getCurrentBaby or updateCurrentBaby sets it.
            currentBaby = GsonUtils.fromJson(data, Baby.class);
        }
    }
}
