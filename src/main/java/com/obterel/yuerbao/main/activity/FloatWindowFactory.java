/*
 * Builds a draggable overlay log window on the application context and returns three actions that
 * drive it. Index 0 adds the window to the WindowManager, and index 1 removes it while swallowing
 * any error. Index 2 appends the strings queued under "msg_list" in that action's own params map
 * to the text view on the UI thread. One LayoutParams object is shared by the add action, the drag
 * handler and the minimise toggle, so all three change the same position and height. An
 * ArrayList<String> must be stored under "msg_list" before action 2 runs.
 */
package com.obterel.yuerbao.main.activity;

import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minebex.common.analyse.AnalyseAgent;
import com.minebex.common.analyse.LogListener;
import com.obterel.yuerbao.main.R;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;

import java.util.ArrayList;

public class FloatWindowFactory {
    public static ParamRunnable[] createFloatWindows(final Application app){
        ParamRunnable[] actions = new ParamRunnable[3];

        // 获取WindowManager服务
        final WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // 布局参数
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 类型
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // 以屏幕左上角为原点，设置x、y初始值
        params.x = 100;
        params.y = 100;


        // Two fifths of the screen height, divided first in integer math: 1920/5*2 = 768. This is
        // the expanded height that the minimise toggle restores.
        final int expandHeight = app.getResources().getDisplayMetrics().heightPixels/5 * 2;
        // Four fifths of the screen width, for example 1080/5*4 = 864 pixels.
        params.width = app.getResources().getDisplayMetrics().widthPixels/5 * 4;
        params.height = expandHeight;

        // Inflated with a null root, so the window's size comes only from params and not from the
        // layout's root attributes.
        final LinearLayout floatView = (LinearLayout) LayoutInflater.from(app).inflate(R.layout.layout_float_window, null);

        // Inside a ParamRunnable, "params" is its message map.
        final WindowManager.LayoutParams windowParams = params;
        // addView throws if floatView is already attached, so action 0 should not run twice
        // without action 1 in between.
        actions[0] = new ParamRunnable() {
            @Override
            public void run() {
                //添加悬浮窗到WindowManager
                windowManager.addView(floatView, windowParams);
            }
        };

        actions[1] = new ParamRunnable() {
            @Override
            public void run() {
                //从WindowManager移除悬浮窗
                try {
                    // removeView throws when the view is not attached, for example after the close
                    // button has already removed it; the catch lets this action run at any time.
                    windowManager.removeView(floatView);
                }catch (Exception e){

                }
            }
        };

        final ImageView floatWindow = (ImageView) floatView.findViewById(R.id.img_float_window);

        final TextView textView  =(TextView) floatView.findViewById(R.id.tv);
        final ScrollView scrollView = (ScrollView) floatView.findViewById(R.id.scroller);

        final View close = floatView.findViewById(R.id.close);
        final View minimise = floatView.findViewById(R.id.minimise);

        floatView.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.copyToClipboard(v.getContext(), textView.getText().toString(), "message");
                ToastUtils.showShortToast("复制完成");
            }
        });
        minimise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing hides the log and the close button and shrinks the window to the
                // icon's current height. Expanding restores expandHeight.
                if(scrollView.getVisibility() == View.VISIBLE) {
                    scrollView.setVisibility(View.GONE);
                    close.setVisibility(View.GONE);
                    params.height = floatWindow.getHeight();
                }else{
                    scrollView.setVisibility(View.VISIBLE);
                    close.setVisibility(View.VISIBLE);
                    params.height = expandHeight;
                }
                windowManager.updateViewLayout(floatView, params);
            }
        });

        floatWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 获取相对屏幕的坐标，即以屏幕左上角为原点
                params.x = (int) event.getRawX() - floatWindow.getMeasuredWidth() / 2;

                // Centres the icon under the finger with a fixed 25-pixel upward shift. For
                // example, a raw touch at (500, 800) on a 100x100 icon gives x=450, y=725.
                params.y = (int) event.getRawY() - floatWindow.getMeasuredHeight() / 2 - 25;
                // 刷新
                windowManager.updateViewLayout(floatView, params);
                // Returning false leaves the event unconsumed, so taps still reach the click
                // listener set on the same view.
                return false;
            }
        });

        final TextView textRef = textView;
        floatWindow.setOnClickListener(new View.OnClickListener() {
            int clickCount = 1;
            @Override
            public void onClick(View v) {
            }
        });


        actions[2] = new ParamRunnable() {
            @Override
            public void run() {
                // Action 2 may be run from any thread, and posting moves the view updates onto the
                // UI thread.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        // 这里的 params 是 ParamRunnable 的消息表
                        synchronized (params) {
                            // Locks the map, so other code that also synchronizes on it cannot
                            // change the list while it is drained and cleared. A missing list
                            // makes the loop throw.
                            ArrayList<String> list  = (ArrayList<String>) params.get("msg_list");
                            for(String msg : list){
                                // Each message is appended with a trailing newline. For example,
                                // queued "a" and "b" turn "x\n" into "x\na\nb\n".
                                textView.setText(String.format("%s%s%s",textView.getText().toString(), msg,"\n"));
                                // Scrolls down by a large step after each line so the newest text
                                // stays in view; ScrollView clamps at its end.
                                scrollView.scrollBy(0,1000);
                            }
                            // Clearing after appending means each queued message is shown exactly
                            // once.
                            list.clear();
                        }
                    }
                });
            }
        };

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean cleared = false;
                // Close works in two taps: the first tap only empties a non-empty log, and a tap
                // on an empty log removes the window and detaches the log listener.
                if(textView.getText()!=null && textView.getText().length()>0){
                    textView.setText(null);
                    cleared = true;
                }
                if(!cleared) {
                    // Unlike action 1, this removal is not wrapped in a catch.
                    windowManager.removeView(floatView);
                    ((AnalyseAgent)AnalyseAgent.peekInstance()).setListener((LogListener) null);
                }
            }
        });
        return actions;
    }
}
