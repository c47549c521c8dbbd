/*
 * Provides the base for the SDK's serializable data models. It holds id, name, title and type,
 * optionally filled by fromJson. It also holds an update time that getUpdateTime turns into a
 * millisecond string, an expiry time, and parent ("uplevel") data. Subclasses supply
 * getUplevelType. getIdentity and getUplevelIdentity join type and id with "#", and
 * getUplevelListIdentity prefixes "LIST#" and caches the result.
 */
package fm.qingting.sdk.model.v6;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseInfo implements Serializable {

	public static final String SEPARATOR = "#";

	protected String id = "";
	protected String name;
	protected String title;
	protected String type;

	protected String updateTime;

	protected long expiredTime;
	protected String uplevelId;
	protected String uplevelListIdentity;

	public void fromJson(JSONObject jso) throws JSONException {
		// Each key is optional. id must be numeric and is kept as its decimal string.
		if (jso.has("id")) setId(Integer.toString(jso.getInt("id")));
		if (jso.has("name")) setName(jso.getString("name"));
		if (jso.has("title")) setTitle(jso.getString("title"));
	}

	public final long getExpiredTime() {
		return this.expiredTime;
	}

	public String getId() {
		return this.id;
	}

	public String getIdentity() {
		return getType() + "#" + getId();
	}

	public final String getName() {
		return this.name;
	}

	public String getTitle() {
		return this.title;
	}

	public String getType() {
		return this.type;
	}

	public final String getUpdateTime() {
		// An empty or blank value is replaced by the current time in milliseconds. That value is
		// stored, so later calls return it as-is.
		if ((updateTime == null) || (updateTime.trim().length() == 0)) {
			updateTime = Long.toString(System.currentTimeMillis());
			return updateTime;
		}

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			// Replaces a "yyyy-MM-dd HH:mm:ss" text with its millisecond value, parsed in the
			// default time zone. Text that fails to parse, including an earlier millisecond
			// result, is returned unchanged.
			updateTime = Long.toString(sdf.parse(this.updateTime).getTime());
		} catch (Exception ex) {
		}

		return updateTime;
	}

	public String getUplevelId() {
		return this.uplevelId;
	}

	public String getUplevelIdentity() {
		// Example: uplevel type "category" and id "5" give "category#5".
		return this.getUplevelType() + "#" + this.getUplevelId();
	}

	public String getUplevelListIdentity() {
		if ((uplevelListIdentity == null) || (uplevelListIdentity.trim().length() == 0)) {
			// Computed once and cached. With the example above, the result is "LIST#category#5".
			uplevelListIdentity = "LIST#" + getUplevelIdentity();
		}

		return uplevelListIdentity;
	}

	public abstract String getUplevelType();

	public final void setExpiredTime(long inTime) {
		// Clamps to now, so an expiry is never stored in the past.
		this.expiredTime = ((inTime < System.currentTimeMillis()) ? System.currentTimeMillis() : inTime);
	}

	public void setId(String id) {
		this.id = id;
	}

	public final void setName(String name) {
		this.name = (name == null ? "" : name);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public final void setUpdateTime(long inTime) {
		this.updateTime = Long.toString(inTime);
	}

	public final void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public final void setUplevelId(String id) {
		this.uplevelId = id;
	}

	public void setUplevelListIdentity(String uplevelListIdentity) {
		this.uplevelListIdentity = uplevelListIdentity;
	}

}
