/*
 * Floating publish button for the forum home page, built from an ArcLayout menu, a blur overlay
 * and a centre image that shows either the current theme icon or a close icon. onCreateView finds
 * the views, wires the click listeners and loads the theme image, then registers with EventBus so
 * theme changes reload it; onDestroyView unregisters. The main button shows or hides the overlay
 * and swaps the icon according to the ArcLayout status it reports, while choosing an item, tapping
 * the overlay or pressing Back restores the theme icon and hides the overlay. onResume installs
 * the Back handler on the root view, so the view must exist first. Each PatchProxy guard, when it
 * reports support, runs accessDispatch in place of the method body.
 */
package com.valsaro.minebex.forum.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obterel.yuerbao.theme.Theme;
import com.obterel.yuerbao.theme.ThemeChangeEvent;
import com.obterel.yuerbao.theme.ThemeManager;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.minebex.forum.sendpost.activity.ForumAskQuestionActivity;
import com.valsaro.minebex.forum.sendpost.activity.ForumEditPostActivity;
import com.valsaro.minebex.forum.utils.ForumUtils;
import com.valsaro.minebex.forum.widget.ArcLayout;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 圈子首页加号发帖
 */
public class ForumHomeArcLayoutFragment extends BaseFragment {
    /**
     * Static redirect handle passed to the PatchProxy guards of the outer class; each anonymous
     * listener declares its own.
     */
    public static ChangeQuickRedirect patchRedirect;

    /**
     * Overlay shown together with the close icon; each click, item and Back handler that restores
     * the theme image also hides it.
     */
    private View blurLayout;
    private ArcLayout arcLayout;
    /**
     * Centre image: the theme icon, its local fallback drawable, or the close icon set together
     * with the overlay.
     */
    private ImageView mainImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, patchRedirect, false, 8909, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, patchRedirect, false, 8909, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        }
        View view = inflater.inflate(com.valsaro.minebex.forum.R.layout.forum_home_arc_layout, container, false);

        blurLayout = view.findViewById(com.valsaro.minebex.forum.R.id.blur_layout);

        arcLayout = (ArcLayout) view.findViewById(com.valsaro.minebex.forum.R.id.arc_layout);
        mainImage = (ImageView) view.findViewById(com.valsaro.minebex.forum.R.id.iv_main);

        // The listeners read arcLayout, blurLayout and mainImage, so the views must be found
        // before this call.
        setupListeners();

        loadThemeImage();


        // Registered per view and undone in onDestroyView; EventBus throws if the same subscriber
        // registers twice, so the two calls must stay paired.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onResume() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 8910, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 8910, new Class[0], Void.TYPE);
            return;
        }
        super.onResume();

        // Runs on each resume, after onCreateView has produced the view the key listener attaches
        // to.
        registerBackKey();
    }

    @Override
    public void onDestroyView() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 8911, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 8911, new Class[0], Void.TYPE);
            return;
        }
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so mainImage can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ThemeChangeEvent event) {
        if (PatchProxy.isSupport(new Object[]{event}, this, patchRedirect, false, 8912, new Class[]{ThemeChangeEvent.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{event}, this, patchRedirect, false, 8912, new Class[]{ThemeChangeEvent.class}, Void.TYPE);
            return;
        }
        loadThemeImage();
    }

    private void loadThemeImage() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 8913, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 8913, new Class[0], Void.TYPE);
            return;
        }
        // A null theme and a theme without an iconUrl both fall back to the bundled
        // ic_recipes_publish drawable, with no network load.
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        String themeUrl = theme != null ? theme.iconUrl : null;
        if (TextUtils.isEmpty(themeUrl)) {
            mainImage.setImageResource(com.valsaro.minebex.forum.R.drawable.ic_recipes_publish);
        } else {
            // The same bundled drawable is given as placeholder while the theme URL loads.
            com.valsaro.minebex.imageloader.ImageLoader.with(this).load(themeUrl).placeholder(com.valsaro.minebex.forum.R.drawable.ic_recipes_publish).into(mainImage);
        }
    }

    public void setupListeners() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 8914, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 8914, new Class[0], Void.TYPE);
            return;
        }
        // One map built per setupListeners call and captured by the listeners below; every analyse
        // call here sends the same router value.
        final Map analyseParams = new HashMap<>();
        analyseParams.put("router", "bb/forum/home_hot_topic");
        arcLayout.setOnMainMenuItemClickListener(new ArcLayout.OnMainMenuItemClickListener() {
            public static ChangeQuickRedirect patchRedirect;
            @Override
            public boolean onMainMenuItemClick(View view, ArcLayout.Status status) {
                if (PatchProxy.isSupport(new Object[]{view, status}, this, patchRedirect, false, 8905, new Class[]{View.class, ArcLayout.Status.class}, Boolean.TYPE)) {
                    return (boolean) PatchProxy.accessDispatch(new Object[]{view, status}, this, patchRedirect, false, 8905, new Class[]{View.class, ArcLayout.Status.class}, Boolean.TYPE);
                }
                // OPEN hides the overlay and restores the theme icon; any other status shows the
                // overlay, sets the close icon and logs the publish-button event. Both paths
                // return true, marking the click handled.
                if (status == ArcLayout.Status.OPEN) {
                    blurLayout.setVisibility(View.GONE);
                    loadThemeImage();
                } else {
                    blurLayout.setVisibility(View.VISIBLE);
                    mainImage.setImageResource(com.valsaro.minebex.forum.R.drawable.social_ic_funflat_closesend);
                    analyse("社区首页-发布按钮", analyseParams);
                }
                return true;
            }
        });
        arcLayout.setOnMenuItemClickListener(new ArcLayout.OnMenuItemClickListener() {
            public static ChangeQuickRedirect patchRedirect;
            @Override
            public void onMenuItemClick(View view, int position) {
                if (PatchProxy.isSupport(new Object[]{view, new Integer(position)}, this, patchRedirect, false, 8906, new Class[]{View.class, Integer.TYPE}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{view, new Integer(position)}, this, patchRedirect, false, 8906, new Class[]{View.class, Integer.TYPE}, Void.TYPE);
                    return;
                }
                // Positions 1 and 2 open the ask-question screen and the post editor only after
                // ForumUtils.checkLogin returns true; other positions open nothing.
                if (position == 1) {//发布求助帖
                    boolean isLogin = ForumUtils.checkLogin(getActivity());
                    if (isLogin) {
                        Intent intent = new Intent(getActivity(), ForumAskQuestionActivity.class);
                        ForumUtils.startActivity(getActivity(), intent);
                        analyse("社区首页-发布求助帖", analyseParams);
                    }
                } else if (position == 2) {//发布普通帖
                    boolean isLogin = ForumUtils.checkLogin(getActivity());
                    if (isLogin) {
                        Intent intent = new Intent(getActivity(), ForumEditPostActivity.class);
                        ForumUtils.startActivity(getActivity(), intent);
                        analyse("社区首页-发布普通帖", analyseParams);
                    }
                }
                // Runs for every position, logged in or not, so picking any item resets the
                // overlay and icon.
                blurLayout.setVisibility(View.GONE);
                loadThemeImage();
            }
        });
        blurLayout.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect patchRedirect;
            @Override
            public void onClick(View view) {
                if (PatchProxy.isSupport(new Object[]{view}, this, patchRedirect, false, 8907, new Class[]{View.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{view}, this, patchRedirect, false, 8907, new Class[]{View.class}, Void.TYPE);
                    return;
                }
                // Taps on the overlay do nothing while the menu is already collapsed.
                if (arcLayout.isExpanded()) {
                    arcLayout.collapse(400);
                    loadThemeImage();

                    blurLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 拦截返回键，如果菜单打开，则先关闭菜单
     */
    private void registerBackKey() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 8915, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 8915, new Class[0], Void.TYPE);
            return;
        }
        // Without a view there is nothing to attach the key listener to.
        if (null == getView()) {
            return;
        }
        // The root view must be focusable and focused, since a View key listener only receives
        // events while its view has focus.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            public static ChangeQuickRedirect patchRedirect;
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (PatchProxy.isSupport(new Object[]{v, new Integer(keyCode), event}, this, patchRedirect, false, 8908, new Class[]{View.class, Integer.TYPE, KeyEvent.class}, Boolean.TYPE)) {
                    return (boolean) PatchProxy.accessDispatch(new Object[]{v, new Integer(keyCode), event}, this, patchRedirect, false, 8908, new Class[]{View.class, Integer.TYPE, KeyEvent.class}, Boolean.TYPE);
                }
                // Only the Back release is consumed, and only while the menu is expanded; every
                // other key, and Back with the menu closed, returns false so normal handling
                // continues.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (arcLayout.isExpanded()) {
                        arcLayout.collapse(400);

                        loadThemeImage();
                        blurLayout.setVisibility(View.GONE);

                        return true;
                    }
                }
                return false;
            }

        });
    }

}
