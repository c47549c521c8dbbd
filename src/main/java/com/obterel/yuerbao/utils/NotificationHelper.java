/*
 * Posts notifications in three shapes: a standard text notification, an image-only custom view,
 * and a styled custom view with an icon, an image and theme-colored text. It can also open the
 * system notification settings. showNotification, its badge variants and showImageNotification
 * turn a silence flag into sound, vibration and light flags and hand off to private builders.
 * showStyledImageNotification takes those flags directly and builds in place. Each path fills a
 * NotificationCompat.Builder, combines the default flags, sets a badge count by reflection when it
 * is above 0, and posts under the caller's id. The styled form picks its text colors by inflating
 * the platform's default notification layout and measuring how far that layout's text color is
 * from black.
 */
package com.obterel.yuerbao.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.yuerbaobase.R;

import java.lang.reflect.Method;
import java.util.LinkedList;

public class NotificationHelper {
    /**
     * Uses the launcher icon as the large icon and the title as the subtext too, with no badge and
     * no title color; silence turns off sound, vibration and lights together.
     */
    public static void showNotification(Context context, int id, String title, String content,
                                        PendingIntent intent, boolean silence) {
        buildNotification(context, id, R.drawable.ic_notification_icon,
                BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher), title, content, title, true, intent,
                !silence, !silence, !silence, 0, null, 0);
    }

    /**
     * Sound, vibration and lights are on exactly when silence is false. The notification is
     * auto-cancelled either way.
     */
    public static void showNotificationWithBadge(Context context, int id, String title, String content,
                                                 PendingIntent intent, boolean silence, boolean isHideBadge, int badgeNum) {
        // badgeNum is passed on to the reflection step in buildNotification, which acts only when
        // it is above 0.
        buildNotification(context, id, R.drawable.ic_notification_icon,
                BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher), title, content, title, true, intent,
                !silence, !silence, !silence, badgeNum, null, 0);
    }

    /**
     * A nonzero color tints the whole title through a ForegroundColorSpan; passing 0 gives the
     * same result as showNotificationWithBadge.
     */
    public static void showNotificationWithBadgeAndColor(Context context, int id, String title, String content,
                                                         PendingIntent intent, boolean silence, boolean isHideBadge, int badgeNum, int color) {
        buildNotification(context, id, R.drawable.ic_notification_icon,
                BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher), title, content, title, true, intent,
                !silence, !silence, !silence, badgeNum, null, color);
    }

    /**
     * Builds and posts a standard notification in one pass. Nothing is posted when the title or
     * content is empty or when build() throws, and the caller gets no signal in either case.
     */
    private static void buildNotification(Context context, int id, int smallDrawableResId,
                                          Bitmap largeBitmap, String title, String content, String summary, boolean autoCancel,
                                          PendingIntent intent, boolean playSound, boolean vibrate,
                                          boolean playLineLight, int
                                                  badgeNum, String ticker, int color) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            // The toast appears only when debug logging is enabled; otherwise the notification is
            // dropped silently.
            if (LogUtils.debugEnabled) {
                ToastUtils.showShortToast("通知标题或内容缺失");
            }
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(smallDrawableResId);
        builder.setLargeIcon(largeBitmap);
        // Because 0 means no color, fully transparent black can never be applied as a title color.
        if (color != 0) {
            SpannableString spannableString = new SpannableString(title);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            spannableString.setSpan(foregroundColorSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setContentTitle(spannableString);
        } else {
            builder.setContentTitle((CharSequence) title);
        }
        builder.setContentText(content);
        if (!TextUtils.isEmpty(summary)) {
            builder.setSubText(summary);
        }
        builder.setAutoCancel(autoCancel);
        // Priority 0 equals NotificationCompat.PRIORITY_DEFAULT, and the builder's number stays 0
        // whatever badgeNum is.
        builder.setPriority(0);
        builder.setNumber(0);
        // The timestamp is taken at build time and shown in the notification.
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);
        builder.setContentIntent(intent);
        if (!TextUtils.isEmpty(ticker)) {
            builder.setTicker(ticker);
        }

        // The flags are OR-ed into one mask. With silence false, the public methods pass all three
        // and the mask is SOUND|VIBRATE|LIGHTS; with silence true it stays 0 and no default sound,
        // vibration or light is used.
        int defaults = 0;
        if (playSound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (playLineLight) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);


        Notification notification = null;
        // A build failure is printed and leaves notification null, which skips the post below.
        try {
            notification = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (notification != null) {
            // 设置显示badge数目
            if (badgeNum > 0) {
                // The badge count is written through reflection into an extraNotification field
                // and its setMessageCount(int) method. Where the Notification class has no such
                // field or method, the lookup throws and the notification is posted without a
                // badge.
                try {
                    Object extraNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
                    Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                    method.invoke(extraNotification, badgeNum);
                } catch (Exception e) {/*ignored*/}
            }
            // Posting under an id already in use replaces that notification instead of adding a
            // second one.
            NotificationManagerCompat.from(context).notify(id, notification);
        }
    }

    /**
     * 图片通知（只有图片）
     *
     * @param context         context
     * @param id              id
     * @param notificationImg 通知的图片
     * @param title           通知title
     * @param content         通知content
     * @param intent          点击通知的intent
     * @param silence         是否静默
     */
    public static void showImageNotification(Context context, int id, Bitmap notificationImg, String title, String content,
                                             PendingIntent intent, boolean silence, int badgeNum) {
        // The title doubles as the summary. The content is shown only if notificationImg is null
        // and the call falls back to a text notification.
        buildImageNotification(context, id, R.drawable.ic_notification_icon, notificationImg,
                title, content, title, true, intent,
                !silence, !silence, !silence, badgeNum, null);
    }

    /**
     * 图片通知（只有图片）
     *
     * @param context         context
     * @param id              id
     * @param notificationImg 通知的图片
     * @param summary         摘要
     * @param intent          点击通知的intent
     * @param autoCancel      是否点击自动取消
     * @param playSound       是否播放声音
     * @param vibrate         是否震动
     * @param lineLight       是否开灯
     * @param badgeNum        角标数
     * @param ticker          横栏信息
     */
    private static void buildImageNotification(Context context, int id, int smallDrawableResId,
                                               Bitmap notificationImg,
                                               String title, String content, String summary, boolean autoCancel,
                                               PendingIntent intent, boolean playSound, boolean vibrate,
                                               boolean lineLight, int
                                                       badgeNum, String ticker) {
        // The fallback reuses buildNotification with the launcher icon and no color. It always
        // auto-cancels and has no ticker, whatever values were passed here.
        if (notificationImg == null) {
            if (LogUtils.debugEnabled) {
                ToastUtils.showShortToast("图片为空");
            }
            buildNotification(context, id, smallDrawableResId,
                    BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher), title, content, title, true, intent,
                    playSound, vibrate, lineLight, badgeNum, null, 0);
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(smallDrawableResId);
        if (!TextUtils.isEmpty(summary)) {
            builder.setSubText(summary);
        }
        // The custom view holds only the image, and the title and content are not placed into it,
        // so the subtext is the only text on this path.
        RemoteViews rvNotificationStyle = new RemoteViews(context.getPackageName(), R.layout
                .push_only_image_layout);
        rvNotificationStyle.setImageViewBitmap(R.id.iv_push_only_img, notificationImg);
        builder.setContent(rvNotificationStyle);

        builder.setAutoCancel(autoCancel);
        builder.setPriority(0);
        builder.setNumber(0);
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);
        builder.setContentIntent(intent);
        if (!TextUtils.isEmpty(ticker)) {
            builder.setTicker(ticker);
        }

        int defaults = 0;
        if (playSound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (lineLight) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);

        // Unlike in buildNotification, build() is not wrapped here, so an exception from it
        // reaches the caller.
        Notification notification = builder.build();
        // 设置显示badge数目
        if (badgeNum > 0) {
            // This is the same reflection badge step as in buildNotification, except that a
            // failure is printed before posting.
            try {
                Object extraNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
                Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                method.invoke(extraNotification, badgeNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NotificationManagerCompat.from(context).notify(id, notification);
    }


    /**
     * 图片通知（带樣式）
     *
     * @param context         context
     * @param id              notification id
     * @param iconDrawable    图标
     * @param notificationImg 点击图标
     * @param title           通知title
     * @param content         通知content
     * @param intent          点击通知的intent
     * @param autoCancel      是否点击自动取消
     * @param playSound       是否播放声音
     * @param vibrate         是否震动
     * @param lineLight       是否开灯
     * @param badgeNum        角标数
     * @param ticker          横栏信息
     */
    public static void showStyledImageNotification(Context context, int id, Bitmap iconDrawable,
                                                   Bitmap notificationImg, String title,
                                                   String content, boolean autoCancel,
                                                   PendingIntent intent, boolean playSound, boolean vibrate,
                                                   boolean lineLight, int badgeNum, String ticker) {
        // Both bitmaps are required; if either is null, nothing is posted and no fallback is
        // tried.
        if (iconDrawable == null || notificationImg == null) {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification_icon);
        // An empty title skips the subtext but is still written into the layout's title view.
        if (!TextUtils.isEmpty(title)) {
            builder.setSubText(title);
        }
        RemoteViews rvNotificationStyle = new RemoteViews(context.getPackageName(), R.layout
                .layout_notification_image_style_2);
        // Theme detection uses the application context, not the context passed in, and it inflates
        // a layout on every call.
        boolean darkTheme = isDarkNotificationTheme(AndroidUtils.getAppContext());
        rvNotificationStyle.setImageViewBitmap(R.id.noti_iv_icon, iconDrawable);
        rvNotificationStyle.setImageViewBitmap(R.id.noti_iv_click_icon, notificationImg);
        rvNotificationStyle.setTextViewText(R.id.noti_tv_title, title);
        rvNotificationStyle.setTextViewText(R.id.noti_tv_subtitle, content);

        // On a dark theme the title is white, otherwise it is dark gray; the subtitle gray is the
        // same in both branches.
        if (darkTheme) {
            rvNotificationStyle.setTextColor(R.id.noti_tv_title, Color.parseColor("#ffffff"));
            rvNotificationStyle.setTextColor(R.id.noti_tv_subtitle, Color.parseColor("#8f8f8f"));
        } else {
            rvNotificationStyle.setTextColor(R.id.noti_tv_title, Color.parseColor("#333333"));
            rvNotificationStyle.setTextColor(R.id.noti_tv_subtitle, Color.parseColor("#8f8f8f"));
        }

        builder.setContent(rvNotificationStyle);

        builder.setAutoCancel(autoCancel);
        builder.setPriority(0);
        builder.setNumber(0);
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);
        builder.setContentIntent(intent);
        if (!TextUtils.isEmpty(ticker)) {
            builder.setTicker(ticker);
        }

        int defaults = 0;
        if (playSound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (lineLight) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);

        Notification notification = builder.build();
        // 设置显示badge数目
        if (badgeNum > 0) {
            try {
                Object extraNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
                Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                method.invoke(extraNotification, badgeNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NotificationManagerCompat.from(context).notify(id, notification);
    }

    /**
     * 检查通知是否开启
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 打开通知设置界面，需要在Fragment.onActivityResult中调用检查打开是否成功
     */
    public static void openNotificationSettings(Fragment fragment) {
        openSettings(fragment, null);
    }

    /**
     * 打开通知设置界面，需要在Activity.onActivityResult中调用检查打开是否成功
     */
    public static void openNotificationSettingsFromActivity(Activity activity) {
        openSettings(null, activity);
    }

    private static void openSettings(Fragment fragment, Activity activity) {
        // Lollipop and newer get the per-app notification page; older releases get the general app
        // details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            openAppNotificationSettings(fragment, activity);
        } else {
            openAppDetailsSettings(fragment, activity);
        }
    }

    /**
     * 打开指定App通知管理界面
     */
    private static void openAppNotificationSettings(Fragment fragment, Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The app_package and app_uid extras tell the notification settings screen which app to
        // show.
        intent.putExtra("app_package", AndroidUtils.getAppContext().getPackageName());
        intent.putExtra("app_uid", AndroidUtils.getAppContext().getApplicationInfo().uid);
        try {
            // A non-null fragment takes precedence over the activity, and the result returns with
            // request code 1001. When no activity handles the intent, the exception is swallowed
            // and no result arrives; with both arguments null, nothing happens.
            if (fragment != null)
                fragment.startActivityForResult(intent, 1001);
            else if (activity != null)
                activity.startActivityForResult(intent, 1001);
        } catch (ActivityNotFoundException e) {/* nothing */}
    }

    /**
     * 打开App详情界面
     */
    private static void openAppDetailsSettings(Fragment fragment, Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI built from this app's package name selects which app's details page
        // opens.
        intent.setData(Uri.fromParts("package", AndroidUtils.getAppContext().getPackageName(), null));
        try {
            if (fragment != null)
                fragment.startActivityForResult(intent, 1001);
            else if (activity != null)
                activity.startActivityForResult(intent, 1001);
        } catch (ActivityNotFoundException e) {/* nothing */}
    }

    /**
     * 检查通知栏默认文字颜色是否与黑色差别较大
     *
     * @param context context
     * @return true：文字颜色与黑色不相近，false：文字颜色与黑色相近
     */
    public static boolean isDarkNotificationTheme(Context context) {
        // For example, a white default text color is about 442 from black, so this returns true. A
        // #333333 text color is about 88 away, under the 180 limit, so it returns false.
        return !isColorSimilar(Color.BLACK, getNotificationTextColor(context));
    }

    public static int getNotificationTextColor(Context context) {
        // An empty notification is built only to read the platform's default content layout. If it
        // has no contentView, the method returns 0, which counts as black and makes
        // isDarkNotificationTheme return false.
        Notification notification = new NotificationCompat.Builder(context).build();
        int textColor = 0;
        if (notification.contentView != null) {
            int layoutId = notification.contentView.getLayoutId();
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);

            // The layout's title view is preferred; only when there is none is the layout searched
            // for any non-white text.
            if (layout.findViewById(android.R.id.title) != null) {
                TextView titleText = (TextView) layout.findViewById(android.R.id.title);
                textColor = titleText.getCurrentTextColor();
            } else {
                textColor = findTextColor(layout);
            }
        }
        return textColor;
    }

    /**
     * @param color1 基准颜色
     * @param color2 通知栏字体色
     * @return 比较两个颜色是否相近， 相似返回true, 否则返回false
     */
    private static boolean isColorSimilar(int color1, int color2) {
        // OR-ing with 0xff000000 makes the alpha opaque and leaves the red, green and blue parts
        // unchanged, so alpha never enters the comparison.
        int simpleBaseColor = color1 | 0xff000000;
        int simpleColor = color2 | 0xff000000;
        int baseRed = Color.red(simpleBaseColor) - Color.red(simpleColor);
        int baseGreen = Color.green(simpleBaseColor) - Color.green(simpleColor);
        int baseBlue = Color.blue(simpleBaseColor) - Color.blue(simpleColor);
        // This is the Euclidean distance in RGB space. Black against #8f8f8f gives sqrt(3 × 143²)
        // ≈ 247.7, which is not similar; the largest possible value, black against white, is about
        // 441.7.
        double value = Math.sqrt(baseRed * baseRed + baseGreen * baseGreen + baseBlue * baseBlue);
        return value < 180.0;
    }


    /**
     * 遍历通知栏布局找到非白色的TextView并返回字体颜色
     */
    private static int findTextColor(ViewGroup layout) {
        // A breadth-first walk that queues every nested ViewGroup. Each non-white TextView
        // overwrites textColor, so the last one visited wins, and 0 is returned when none is
        // found.
        LinkedList<ViewGroup> viewLinkedList = new LinkedList<ViewGroup>();
        viewLinkedList.add(layout);
        int textColor = 0;
        while (viewLinkedList.size() > 0) {
            ViewGroup tempView = viewLinkedList.getFirst();
            for (int i = 0; i < tempView.getChildCount(); i++) {
                if (tempView.getChildAt(i) instanceof ViewGroup) {
                    viewLinkedList.add((ViewGroup) tempView.getChildAt(i));
                } else if (tempView.getChildAt(i) instanceof TextView &&
                        ((TextView) tempView.getChildAt(i)).getCurrentTextColor() != Color.WHITE) {
                    textColor = ((TextView) tempView.getChildAt(i)).getCurrentTextColor();
                }
            }
            // remove drops the first occurrence of the group, which is the head just processed.
            viewLinkedList.remove(tempView);
        }
        return textColor;
    }
}
