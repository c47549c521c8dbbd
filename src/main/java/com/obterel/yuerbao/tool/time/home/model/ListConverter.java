/*
 * Turns an ArrayList field into a JSON text column and back for greenDAO, using Gson. Reading
 * takes the element type from the concrete subclass's generic superclass, so the class only works
 * through a subclass that fixes T; created directly, the superclass is not a ParameterizedType and
 * the cast throws ClassCastException.
 */
package com.obterel.yuerbao.tool.time.home.model;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.GsonUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

import org.greenrobot.greendao.converter.PropertyConverter;

public class ListConverter<T> implements PropertyConverter<ArrayList<T>, String> {

	public static ChangeQuickRedirect changeQuickRedirect;

	@Override
	public ArrayList<T> convertToEntityProperty(String s) {
		if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{s}, this, changeQuickRedirect, false, 3203)){
			return (ArrayList<T>)PatchProxy.accessDispatch(new Object[]{s}, this, changeQuickRedirect, false, 3203);
		}
		// A null or empty column value gives a new empty list of capacity 0, never null. Elements
		// are read as the type a subclass names, e.g. extends ListConverter<Comment> gives Comments.
		return TextUtils.isEmpty(s) ? new ArrayList<T>(0) : (ArrayList<T>) GsonUtils.fromJson(s, TypeToken.getParameterized(ArrayList.class,
				((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]).getType());
	}

	@Override
	public String convertToDatabaseValue(ArrayList<T> ts) {
		if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{ts}, this, changeQuickRedirect, false, 3204)){
			return (String) PatchProxy.accessDispatch(new Object[]{ts}, this, changeQuickRedirect, false, 3204);
		}
		// Null and empty lists are both written as "", which reads back as an empty list, so null
		// does not survive a round trip through this method.
		return CollectionUtils.isEmpty(ts) ? "" : GsonUtils.toJson(ts);
	}
}
