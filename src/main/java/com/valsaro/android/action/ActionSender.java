/*
 * Routes action URLs to handlers. UrlParser splits a URL into its text before '?' and typed query
 * params, and that text keys a list of handler instances filled by registerHandlers. dispatch runs
 * every handler for the key synchronously with a null callback and gathers their non-null results;
 * dispatchFirst, send and hasHandler build on the same lookup. Handlers must be registered before
 * a URL is dispatched, or the URL only records a stat event.
 */
package com.valsaro.android.action;

import android.support.v4.util.ArrayMap;
import android.util.Pair;

import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.StatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Actions
 * 项目代码中用{@link ActionSender#registerHandlers(ActionProvider)} 来注册Action处理器，{@link ActionHandler}
 *
 * 调用的时候，直接根据注册过的 action 名称，用 {@link ActionSender#dispatch(String)} 或 {@link ActionSender#send(String)} 来执行Action的操作
 *
 * Action 的操作名写在 URL Scheme 里面，URL 中的查询参数作为 Action 的参数。
 * */
public final class ActionSender {
    /**
     * The key is the URL text before '?'; a key may hold several handlers, since each
     * registerHandlers call appends a new instance.
     */
    private volatile static ArrayMap<String, java.util.List<ActionHandler>> handlers = new ArrayMap<>();

    /**
     * Returns null only when the URL cannot be parsed; an unknown key gives an empty list.
     */
    public static List<Object> dispatch(String actionUrl) {
        Pair<String, Map<String, Object>> pair = UrlParser.parse(actionUrl);

        if (pair == null) {
            return null;
        }

        List<Object> result = new ArrayList<>();
        String key = pair.first;
        List<ActionHandler> actions = handlers.get(key);
        if (actions != null && actions.size() > 0) {
            for (ActionHandler action : actions) {
                Object tmpResult = action.execute(pair.second, null);
                if (tmpResult != null) {
                    result.add(tmpResult);
                }
            }
        } else {
            StatUtils.trackEventWithLabel("kActionSenderError", actionUrl);
        }
        return result;
    }

    public static boolean hasHandler(String actionUrl) {
        Pair<String, Map<String, Object>> pair = UrlParser.parse(actionUrl);

        if (pair == null)
            return false;

        String key = pair.first;
        List<ActionHandler> actions = handlers.get(key);
        return !CollectionUtils.isEmpty(actions);
    }

    /**
     * Gives the first non-null result in registration order, e.g. handlers returning null then "a"
     * yield "a".
     */
    public static Object dispatchFirst(String actionUrl) {
        List<Object> result = dispatch(actionUrl);
        if (result != null && !result.isEmpty()) {
            return result.get(0);
        }

        return null;
    }

    public static void send(String actionUrl) {
        dispatch(actionUrl);
    }

    public static void registerHandlers(ActionProvider provider) {
        long start = System.currentTimeMillis();
        if (LogUtils.debugEnabled) {
            LogUtils.logDebug("ActionSender", "createActionData start");
        }
        ArrayMap<String, Class> actions = provider.getActions();
        // A key's list is created before instantiation, so a class that fails to instantiate still
        // leaves an empty list behind.
        for (String key : actions.keySet()) {
            List<ActionHandler> tmpInstances = handlers.get(key);
            if (tmpInstances == null) {
                tmpInstances = new ArrayList<>();
                handlers.put(key, tmpInstances);
            }

            Class cls = actions.get(key);
            ActionHandler handler;
            try {
                // Needs an accessible no-arg constructor; any failure is logged and tracked, and
                // that key gets no handler.
                handler = (ActionHandler) cls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                handler = null;
                StatUtils.trackEventWithLabel("kActionSenderError", e.getMessage());
            }
            if (handler != null) {
                tmpInstances.add(handler);
            }
        }

        if (LogUtils.debugEnabled) {
            LogUtils.logDebug("ActionSender", "createActionData end " + (System.currentTimeMillis() - start));
        }
    }
}
