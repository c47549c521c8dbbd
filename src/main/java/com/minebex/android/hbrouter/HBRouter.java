package com.minebex.android.hbrouter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.minebex.android.hbrouter.action.HBAbstractAction;
import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.net.HttpClientManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens app screens by route URL ("yuerbao://yb/main/mine?x=1"): the route path is the URL's host
 * plus path, whatever the scheme. The tables HBRouterMapping* fill it the first time it is used;
 * each one is loaded by name, so a table that is not in the build is left out.
 * An activity gets the query parameters as String extras, then the caller's bundle, and
 * "router_target" = the route path. A login route opened while no session is set goes to
 * yb/user/login with "jump_extra" = the URL instead.
 */
public final class HBRouter {
    private static final String TAG = "HBRouter";
    private static final String LOGIN_PATH = "yb/user/login";

    // The order the tables are loaded in. A later map() of a path replaces the earlier one.
    private static final String[] TABLES = {"Filter", "Forum", "HbHybrid", "IM", "ImageSdk", "Main", "Message",
            "Tool", "Tool_Audio", "YbBase"};

    private static final List<Route> routes = new ArrayList<>();
    private static final Map<String, Class> actions = new HashMap<>();
    private static boolean loaded;

    private static final Comparator<Route> BY_PATH = new Comparator<Route>() {
        @Override
        public int compare(Route r1, Route r2) {
            return r1.path.compareTo(r2.path);
        }
    };

    private static final class Route {
        final String path;
        Class activity;
        HBExtraTypes types;
        boolean login;

        Route(String path) {
            this.path = path;
        }
    }

    private HBRouter() {
    }

    public static void map(String path, Class activity, HBExtraTypes types, boolean login, String version,
                           boolean isPublic, String description, String bundle) {
        Route route = null;
        for (Route r : routes) {
            if (r.path.equals(path)) {
                route = r;
                break;
            }
        }
        if (route == null) {
            route = new Route(path);
            routes.add(route);
        }
        route.activity = activity;
        route.types = types;
        route.login = login;
    }

    public static void mapAction(String path, Class action) {
        actions.put(path, action);
    }

    /**
     * Orders the routes by path for find(); routes mapped after the last sort() are not found.
     */
    public static void sort() {
        Collections.sort(routes, BY_PATH);
    }

    public static boolean open(Context context, String url) {
        return open(context, url, null);
    }

    /**
     * Returns false when the URL names no route and no action.
     */
    public static boolean open(Context context, String url, Bundle bundle) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = pathOf(uri);
        Route route = find(path);
        if (route == null) {
            Class actionClass = findAction(path);
            if (actionClass == null) {
                return false;
            }
            try {
                ((HBAbstractAction) actionClass.newInstance()).action();
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "can't create action " + actionClass, e);
                return false;
            }
            return true;
        }

        Intent intent;
        if (route.login && TextUtils.isEmpty(HttpClientManager.getSessionId())) {
            Route login = find(LOGIN_PATH);
            if (login == null) {
                return false;
            }
            Toast.makeText(context, R.string.no_login, Toast.LENGTH_SHORT).show();
            intent = new Intent(context, login.activity);
            intent.putExtra("router_target", LOGIN_PATH);
            intent.putExtra("jump_extra", url);
        } else {
            intent = new Intent(context, route.activity);
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                intent.putExtra(route.types != null ? route.types.extraName(name) : name, value);
            }
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.putExtra("router_target", path);
        }
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.hold);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }

    /**
     * The activity class the URL's route opens, or null.
     */
    public static Class getActivityName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Route route = find(pathOf(Uri.parse(url)));
        return route == null ? null : route.activity;
    }

    /**
     * The route paths in the @Router annotation of the object's class, or null without one.
     */
    public static List<String> getTarget(Object object) {
        Router router = object.getClass().getAnnotation(Router.class);
        return router == null ? null : Arrays.asList(router.value());
    }

    // Extras from a route URL are Strings; extras put by code may be numbers. Both are read here.

    public static int getInt(Bundle bundle, String key, int defValue) {
        Object value = bundle == null ? null : bundle.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public static long getLong(Bundle bundle, String key, long defValue) {
        Object value = bundle == null ? null : bundle.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public static String getString(Bundle bundle, String key) {
        return getString(bundle, key, null);
    }

    public static String getString(Bundle bundle, String key, String defValue) {
        Object value = bundle == null ? null : bundle.get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    private static String pathOf(Uri uri) {
        String host = uri.getHost() == null ? "" : uri.getHost();
        String path = uri.getPath() == null ? "" : uri.getPath();
        String full = host + path;
        while (full.endsWith("/")) {
            full = full.substring(0, full.length() - 1);
        }
        return full;
    }

    private static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        for (String table : TABLES) {
            try {
                Class<?> cls = Class.forName(HBRouter.class.getName() + "Mapping" + table);
                cls.getMethod("map").invoke(null);
                cls.getMethod("mapAction").invoke(null);
            } catch (ReflectiveOperationException e) {
                Log.w(TAG, "route table " + table + " not loaded: " + e);
            }
        }
    }

    private static Route find(String path) {
        load();
        int low = 0;
        int high = routes.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = routes.get(mid).path.compareTo(path);
            if (c < 0) {
                low = mid + 1;
            } else if (c > 0) {
                high = mid - 1;
            } else {
                return routes.get(mid);
            }
        }
        return null;
    }

    private static Class findAction(String path) {
        load();
        return actions.get(path);
    }
}
