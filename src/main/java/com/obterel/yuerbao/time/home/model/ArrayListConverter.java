/*
 * Converts list properties to and from one database string for greenDAO. convertToDatabaseValue
 * passes the list to serializeList, which writes JSON through GsonUtils. convertToEntityProperty
 * passes the stored string to parseList, which reads it back into an ArrayList.
 */
package com.obterel.yuerbao.time.home.model;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 各种类型数组字段的转换器
 *
 */
public class ArrayListConverter<T> implements PropertyConverter {
    @Override
    public Object convertToDatabaseValue(Object entityProperty) {
        return serializeList((ArrayList<T>) entityProperty);
    }

    @Override
    public Object convertToEntityProperty(Object databaseValue) {
        return parseList((String) databaseValue);
    }

    public ArrayList<T> parseList(String json) {
        // Null or empty column text yields a new empty list rather than null, so a null or empty
        // list, stored as empty text, reads back as an empty list.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>(0);
        }

        Type type = new TypeToken<ArrayList<T>>() {
        }.getType();
        return (ArrayList<T>) GsonUtils.fromJsonType(json, type);
    }

    public String serializeList(ArrayList<T> list) {
        if (CollectionUtils.isEmpty(list)) {
            return "";
        }

        return GsonUtils.toJson(list);
    }
}
