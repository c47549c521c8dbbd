/*
 * Base activity that sets up a shared toolbar, loading dialogs, analytics hooks and tracking of
 * network requests, and forwards lifecycle events to registered bridge listeners. Both
 * setContentView overloads go through initToolbar, which looks up optional toolbar and title views
 * that the centre-title setters use later. Listeners added through the ListenerRegistry methods
 * are told about resume, close and activity results, newest first, and a close listener can veto
 * finish. onDestroy dismisses the dialog, cancels queued requests and clears the listeners.
 */
package com.valsaro.android.base.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.minebex.common.analyse.AnalyseAgent;
import com.valsaro.android.base.R;
import com.valsaro.android.base.dialog.LoadingDialog;
import com.valsaro.android.hbhybrid.BridgeListener;
import com.valsaro.android.hbhybrid.ListenerRegistry;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.share.ShareActivity;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.VersionUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseActivity extends ShareActivity implements ListenerRegistry {

    private LoadingDialog mLoadingDialog;
    protected AppCompatActivity mContext;

    protected Toolbar mToolBar;

    protected ActionBar mActionBar;


    /**
     * Must be set through hideNavigationIcon before setContentView, because initToolbar reads it
     * only once.
     */
    private boolean hideNavigationIcon = false;

    // 当前显示的Message
    private String mLastMsg = null;

    /**
     * Requests enqueued through addRequestToQueue, kept so that onDestroy can cancel any that are
     * still running.
     */
    private List<BaseApiRequest> mRequestLists = new ArrayList<>();

    /**
     * Created lazily by addListener, so it is null until a listener is added, and each loop over
     * it checks for null first.
     */
    protected List<BridgeListener> lifeCycleListeners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity as the top one before super.onCreate, and again in onResume and
        // onNewIntent, so the helper follows whichever activity is in front.
        ActivityHelper.setTopActivity(this);
        // Window features must be requested before any content is set, which is why this call
        // comes before super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkStatusBar(this);
        mContext = this;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (AnalyseAgent.peekInstance() != null) {
            AnalyseAgent.peekInstance().activityStart(this);
        }
    }

    @Override
    protected void onResume() {
        ActivityHelper.setTopActivity(this);
        super.onResume();
        if (lifeCycleListeners != null) {
            // The loop runs from last to first, so the most recently added listener is notified
            // first; the copy-on-write list also allows a listener to remove itself during the
            // loop.
            for (int i = lifeCycleListeners.size() - 1; i >= 0; i--) {
                BridgeListener listener = lifeCycleListeners.get(i);
                if (listener instanceof BridgeListener.ResumeListener) {
                    ((BridgeListener.ResumeListener) listener).onResume(this);
                }
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (AnalyseAgent.peekInstance() != null) {
            AnalyseAgent.peekInstance().activityStop(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityHelper.setTopActivity(this);
    }

    public void hideNavigationIcon() {
        hideNavigationIcon = true;
    }

    /**
     * 用来设置新的Toolbar样式，如果设置了将取消默认的ActionBar设置
     */
    protected void initToolbar(int layoutResId, View view) {
        // A layoutResId of 0 means that the given view is used; super.setContentView is called
        // directly because this class's overrides lead back into initToolbar.
        if (layoutResId == 0) {
            super.setContentView(view);
        } else {
            super.setContentView(layoutResId);
        }
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts without a toolbar skip everything below, so the centre-title views stay null and
        // the centre-title setters do nothing.
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            if (!hideNavigationIcon) {
                mToolBar.setNavigationIcon(R.drawable.social_ic_nav_back);
            }
            mToolBarTitle = (TextView) findViewById(R.id.toolbar_title);
            mToolBarSubTitle = (TextView) findViewById(R.id.toolbar_sub_title);
            mToolBarTitleContainer = findViewById(R.id.ll_toolbar_title);
            mActionBar = getSupportActionBar();
            if (null != mActionBar) {
            }
        }
    }

    private TextView mToolBarTitle;
    private TextView mToolBarSubTitle;

    private View mToolBarTitleContainer;

    /**
     * 设置ToolBar的居中标题，使用居中标题必须在setContentView之后调用
     */
    public void setCenterTitle(int resId) {
        setCenterTitle(getString(resId));
    }

    /**
     *
     * 设置ToolBar的居中标题，使用居中标题必须在setContentView之后调用
     */
    public void setCenterTitle(CharSequence title) {
        if (null != mActionBar) {
            // Clears the action bar's own title so that it does not show next to the centred one.
            mActionBar.setTitle((CharSequence) null);
        }

        if (null != mToolBarTitleContainer) {
            mToolBarTitleContainer.setVisibility(View.VISIBLE);
        }

        if (null != mToolBarTitle) {
            mToolBarTitle.setText(title);
            mToolBarTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置ToolBar的居中标题颜色，使用居中标题必须在setContentView之后调用
     */
    public void setCenterTitleColor(int resId) {
        if (null != mToolBarTitle) {
            mToolBarTitle.setTextColor(ContextCompat.getColor(this, resId));
        }
    }

    /**
     * 设置ToolBar的居中副标题，使用居中副标题必须在setContentView之后调用
     */
    public void setCenterSubTitle(int resId) {
        setCenterSubTitle(getString(resId));
    }


    /**
     * 设置ToolBar的居中副标题，使用居中副标题必须在setContentView之后调用
     */
    public void setCenterSubTitle(CharSequence title) {
        if (null != mActionBar) {
            mActionBar.setTitle((CharSequence) null);
        }

        if (null != mToolBarTitleContainer) {
            mToolBarTitleContainer.setVisibility(View.VISIBLE);
        }

        if (null != mToolBarSubTitle) {
            mToolBarSubTitle.setText(title);
            mToolBarSubTitle.setVisibility(View.VISIBLE);
        }
        if (mToolBarTitle != null) {
            // With a subtitle present, the main title is shrunk to 16, which setTextSize reads as
            // sp, to leave room for both lines.
            mToolBarTitle.setTextSize(16);
        }
    }


    /**
     * 设置ToolBar的居中副标题颜色，使用居中副标题必须在setContentView之后调用
     */
    public void setCenterSubTitleColor(int resId) {
        if (null != mToolBarSubTitle) {
            mToolBarSubTitle.setTextColor(ContextCompat.getColor(this, resId));
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        initToolbar(layoutResID, null);
    }

    @Override
    public void setContentView(View view) {
        initToolbar(0, view);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The keyboard is hidden first so it does not stay open over the previous screen after
            // the up button goes back.
            AndroidUtils.hideKeyboard(getCurrentFocus());
            onBackPressed();
            return true;
        }

        return false;
    }


    public void showLoadingDialog() {
        showLoadingDialog("加载中...");
    }

    public void showLoadingDialog(int resId) {
        showLoadingDialog(getString(resId), true);
    }

    public void showLoadingDialog(String msg) {
        showLoadingDialog(msg, true);
    }

    public void showLoadingDialog(int resId, boolean canCancel) {
        showLoadingDialog(getString(resId), canCancel);
    }

    /**
     * 显示loading框，如果loading框已经显示，并且消息和新的消息一致，则不再重复创建
     */
    public void showLoadingDialog(final String msg, final boolean canCancel) {

        if (isFinishing()) {
            return;
        }
        // isDestroyed exists only from API 17, hence the version check before calling it.
        if (VersionUtils.hasJellyBeanMr1() && isDestroyed()) {
            return;
        }

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {

            // Skips the call only when a dialog is already on screen with the same text, for
            // example "加载中..." twice in a row; a different text replaces the dialog.
            if (TextUtils.equals(msg, mLastMsg)) {
                return;
            }
        }

        dismissLoadingDialog();

        mLastMsg = msg;
        mLoadingDialog = new LoadingDialog(this, msg);
        mLoadingDialog.setCancelable(canCancel);
        mLoadingDialog.show();
    }

    /**
     * 隐藏loading框
     */
    public void dismissLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (VersionUtils.hasJellyBeanMr1() && isDestroyed()) {
            return;
        }

        // The reference is cleared only when the dialog was showing; a dialog that was not on
        // screen is kept and then replaced by the next show call.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Any exception thrown by the default back handling is printed and swallowed, so a
            // back press never ends in a crash.
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void finish() {
        if (lifeCycleListeners != null) {
            for (int i = lifeCycleListeners.size() - 1; i >= 0; i--) {
                BridgeListener listener = lifeCycleListeners.get(i);
                if (listener instanceof BridgeListener.CloseListener) {
                    // The first close listener that returns true stops the finish, and listeners
                    // after it in the loop are not asked.
                    if (((BridgeListener.CloseListener) listener).onClose(this)) {
                        return;
                    }
                }
            }
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that it is not left attached to a
        // window that is going away.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
        super.onDestroy();

        // Unregistering from the default EventBus happens only when the application is not flagged
        // as debuggable.
        if ((AndroidUtils.getAppContext().getApplicationInfo().flags &
                ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            EventBus.getDefault().unregister(this);
        }

        cancelAll();
        ToastUtils.cancelToast();
        if (lifeCycleListeners != null) {
            lifeCycleListeners.clear();
        }
    }


    public void addRequestToQueue(BaseApiRequest request) {
        mRequestLists.add(request);
        request.enqueue();
    }
    private void cancelAll() {
        for (BaseApiRequest tag : mRequestLists) {
            // Requests already finished or cancelled are skipped, as are null entries.
            if (tag != null &&!tag.isFinished() && !tag.isCanceled()) {
                tag.cancel();
            }
        }
    }


    @Override
    public void addListener(BridgeListener listener) {
        if (lifeCycleListeners == null) {
            lifeCycleListeners = new CopyOnWriteArrayList<>();
        }
        lifeCycleListeners.add(listener);
    }

    @Override
    public void removeListener(BridgeListener listener) {
        if (lifeCycleListeners != null) {
            for (int i = lifeCycleListeners.size() - 1; i >= 0; i--) {
                // Matches by reference and goes on through the whole list, so every copy of a
                // listener that was added more than once is removed.
                if (lifeCycleListeners.get(i) == listener) {
                    lifeCycleListeners.remove(i);
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (lifeCycleListeners != null) {
            for (int i = lifeCycleListeners.size() - 1; i >= 0; i--) {
                BridgeListener listener = lifeCycleListeners.get(i);
                if (listener instanceof BridgeListener.ActivityResultListener) {
                    ((BridgeListener.ActivityResultListener) listener).onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
