package com.valsaro.android.action;

import com.valsaro.android.utils.GsonUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 说明:
 *
 * @param <T> 参数类型, 参数可以是基础类型(int/long/float/double)和自定义Java Bean, 传递的时候是以Json方式传递.
 */
public abstract class BaseAction<T> implements ActionHandler<T> {

    public Object getEmptyResult() {
        return null;
    }

    public Object onResult(T param) {
        return null;
    }

    public void onEmptyAsync(ActionCallback callback) {

    }

    public void onResultAsync(T param, ActionCallback callback) {

    }

    /**
     * Params are turned into JSON and then into T, so they reach handlers as the declared type.
     * A basic T takes the value of the only param.
     * When T is String, the handler gets the JSON text itself. A non-null callback selects the
     * async hooks, and execute then returns null.
     */
    @Override
    public Object execute(Map<String, Object> params, ActionCallback callback) {
        Object result = null;
        try {
            if (params != null && params.size() > 0) {
                Type type = getParamType();
                // A basic type (Long, Double, Boolean...) is the query's single value, not the map.
                boolean basic = params.size() == 1 && (type == Boolean.class || type instanceof Class && Number.class.isAssignableFrom((Class) type));
                String json = GsonUtils.toJson(basic ? params.values().iterator().next() : params);
                // This cast is only kept when T is String; every other type is replaced by the
                // parsed value below.
                T t = (T) json;
                if (type != String.class) {
                    t = (T) GsonUtils.fromJsonType(json, type);
                }
                if (callback != null) {
                    onResultAsync(t, callback);
                } else {
                    result = onResult(t);
                }
            } else {
                if (callback != null) {
                    onEmptyAsync(callback);
                } else {
                    result = getEmptyResult();
                }
            }
        } catch (Exception e) {
            // Any failure leaves the result null. Only callers that pass a callback hear about it,
            // through onError.
            e.printStackTrace();
            if (callback != null) {
                callback.onError(this, e);
            }
        }
        return result;
    }

    /**
     * Reads T from the direct superclass only, so subclasses must extend BaseAction<X> with a
     * concrete X. Raw subclasses throw here, and that lands in execute's catch.
     */
    private Type getParamType() {
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof Class) {
            // 没有类型参数
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superClass;
        return parameterized.getActualTypeArguments()[0];
    }
}
