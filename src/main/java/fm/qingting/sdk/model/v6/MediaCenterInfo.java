/*
 * Describes one media center parsed from JSON and keeps an ordered domain list for it.
 * setBackupIps rebuilds that list as the main domain followed by each non-empty address from a
 * semicolon-separated string, getBestDomain returns its first entry or the plain domain when the
 * list is empty, and getDomainList hands out a copy. The methods touching the list are
 * synchronized on the instance so a rebuild and a read don't interleave.
 */
package fm.qingting.sdk.model.v6;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaCenterInfo extends BaseInfo {
	/**
	 * Integer codes for kinds of media center; mediaCenterType itself holds the raw JSON string.
	 */
	public class Type {
		public static final int DOWNLOAD = 1;
		public static final int HLS = 2;
		public static final int HTTP = 3;
		public static final int ONDEMAND = 4;
	}

	private String access;
	private String backupIps;
	private String codename;
	private String domain;
	private String resourceProvided;
	private String result;
	private String slideReplay;
	private String testPath;
	private String protocol;
	private String replay;
	private String mediaCenterType;
	private int weight;

	private List domainList = new ArrayList();

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		// Sets the name directly instead of calling the parent's fromJson; every key read here is
		// required, so a missing one throws JSONException.
		setName(json.getString("name"));
		setAccess(json.getString("access"));
		// Domain must be set before backup_ips, because setBackupIps puts the current domain at
		// the head of domainList.
		setDomain(json.getString("domain"));
		setBackupIps(json.getString("backup_ips"));
		setCodename(json.getString("codename"));
		setProtocol(json.getString("protocol"));
		setReplay(json.getString("replay"));
		setResourceProvided(json.getString("resource_provided"));
		setResult(json.getString("result"));
		setSlideReplay(json.getString("slidereplay"));
		setTestPath(json.getString("test_path"));
		setMediaCenterType(json.getString("type"));
		setWeight(json.getInt("weight"));
	}

	public String getAccess() {
		return access;
	}

	public String getBackupIps() {
		return backupIps;
	}

	public synchronized String getBestDomain() {
		// Empty until setBackupIps runs with a non-null value; in that case the plain domain is
		// returned.
		if (domainList == null || domainList.isEmpty()) {
			return domain;
		}
		return (String) domainList.get(0);

	}

	public String getCodename() {
		return codename;
	}

	public String getDomain() {
		return domain;
	}

	public synchronized List getDomainList() {
		// A copy, so callers can change the returned list without affecting this object's list.
		List newList = new ArrayList();
		newList.addAll(domainList);
		return newList;
	}

	public String getMediaCenterType() {
		return mediaCenterType;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getReplay() {
		return replay;
	}

	public String getResourceProvided() {
		return resourceProvided;
	}

	public String getResult() {
		return result;
	}

	public String getSlideReplay() {
		return slideReplay;
	}

	public String getTestPath() {
		return testPath;
	}

	public String getUplevelType() {
		return null;
	}

	public int getWeight() {
		return weight;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public synchronized void setBackupIps(String backupIps) {
		this.backupIps = backupIps;
		// A null value is stored but the previous domain list is kept.
		if (this.backupIps != null) {
			// Example: domain d with "a;;b;" gives [d, a, b], since split drops the trailing empty
			// piece and isEmpty skips the one between.
			String[] ips = this.backupIps.split(";");
			domainList.clear();
			domainList.add(domain);
			for (String url : ips) {
				if (!TextUtils.isEmpty(url)) {
					domainList.add(url);
				}
			}
		}
	}

	public void setCodename(String codename) {
		this.codename = codename;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public synchronized void setDomainList(List domainList) {
		this.domainList = domainList;
	}

	public void setMediaCenterType(String mediaCenterType) {
		this.mediaCenterType = mediaCenterType;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setReplay(String replay) {
		this.replay = replay;
	}

	public void setResourceProvided(String resourceProvided) {
		this.resourceProvided = resourceProvided;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setSlideReplay(String slideReplay) {
		this.slideReplay = slideReplay;
	}

	public void setTestPath(String testPath) {
		this.testPath = testPath;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
