/*
 * Pairs a media-center type code with the centers available for it; the list reference is stored
 * and returned as given, and getUplevelType always returns null.
 */
package fm.qingting.sdk.model.v6;

import java.util.List;

public class MediaCenterGroupInfo extends BaseInfo {
	private int mediaCenterType;
	private List availableCenters;

	public MediaCenterGroupInfo(int mediaCenterType, List availableCenters) {
		this.mediaCenterType = mediaCenterType;
		this.availableCenters = availableCenters;
	}

	public List getAvailableCenters() {
		return availableCenters;
	}

	public int getMediaCenterType() {
		return mediaCenterType;
	}

	public String getUplevelType() {
		return null;
	}

}
