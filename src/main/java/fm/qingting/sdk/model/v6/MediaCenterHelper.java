/*
 * Describes media servers as static centers and builds stream URLs by filling ${...} placeholders
 * in access templates with a resource id, bitrate, device id, file path or replay times. The
 * static block configures four fixed centers at class load. A fifth, CDN HLS center exists only
 * after enableStaticHost(true), and getLiveHlsCenter prefers it until enableStaticHost(false)
 * clears it. The compose methods take the domain and template as arguments and use plain string
 * replacement. All state is static with no synchronization.
 */
package fm.qingting.sdk.model.v6;

import android.content.Context;
import android.util.Log;

import util.DeviceUtil;

public class MediaCenterHelper {
	/**
	 * Null until enableStaticHost(true) sets it.
	 */
	private static MediaCenterInfo cdnHlsCenter;
	/**
	 * Built at its declaration, which runs before the static block below, so the block can
	 * configure it directly.
	 */
	private static MediaCenterInfo hlsCenter = new MediaCenterInfo();
	private static MediaCenterInfo liveHttpCenter ;
	private static MediaCenterInfo liveDownloadCenter;
	private static MediaCenterInfo onDemandCenter ;

	static {
		// Runs once on first use of the class; each center gets a domain, an access template,
		// optional replay and slide-replay templates and a weight of 5.
		hlsCenter.setName("stations-hls");
		hlsCenter
				.setAccess("/live/${res_id}.m3u8?bitrate=${BITRATE}&deviceid=${DEVICEID}");
		hlsCenter.setBackupIps(null);
		hlsCenter.setCodename("adts-aac");
		hlsCenter.setDomain("hls.radio.example");
		hlsCenter.setProtocol("hls");
		hlsCenter
				.setReplay("/cache/${res_id}.m3u8?bitrate=${BITRATE}&deviceid=${DEVICEID}&start=${START}&end=${END}");
		hlsCenter.setResourceProvided("radiostations");
		hlsCenter.setResult("Hello Radio!");
		hlsCenter
				.setSlideReplay("/slide/${res_id}.m3u8?bitrate=${BITRATE}&deviceid=${DEVICEID}&delta=${DELTA}");
		hlsCenter.setTestPath("/f_ck.dns");
		hlsCenter.setType("idc");
		hlsCenter.setWeight(5);

		liveHttpCenter = new MediaCenterInfo();
		liveHttpCenter.setName("zhangzhou-stations-http");
		liveHttpCenter.setAccess("/${res_id}.mp3?deviceid=${DEVICEID}");
		liveHttpCenter.setDomain("http.hz.radio.example");
		liveHttpCenter.setBackupIps("203.0.113.23");
		liveHttpCenter.setCodename("mp3-mp3");
		liveHttpCenter.setProtocol("http");
		liveHttpCenter.setReplay(null);
		liveHttpCenter.setResourceProvided("radiostations");
		liveHttpCenter.setResult("Hello Radio!");
		liveHttpCenter.setSlideReplay(null);
		liveHttpCenter.setTestPath("/f_ck.dns");
		liveHttpCenter.setType("idc");
		liveHttpCenter.setWeight(5);

		liveDownloadCenter = new MediaCenterInfo();
		liveDownloadCenter.setName("stations-download");
		liveDownloadCenter
				.setAccess("/cache/${res_id}.m3u8?bitrate=${BITRATE}&deviceid=${DEVICEID}&start=${START}&end=${END}");
		liveDownloadCenter.setDomain("dload.radio.example");
		liveDownloadCenter.setBackupIps("");
		liveDownloadCenter.setCodename("adts-aac");
		liveDownloadCenter.setProtocol("http");
		liveDownloadCenter.setReplay(null);
		liveDownloadCenter.setResourceProvided("radiostations-download");
		liveDownloadCenter.setResult("Hello Radio!");
		liveDownloadCenter.setSlideReplay(null);
		liveDownloadCenter.setTestPath("/f_ck.dns");
		liveDownloadCenter.setType("idc");
		liveDownloadCenter.setWeight(5);

		onDemandCenter = new MediaCenterInfo();
		onDemandCenter.setName("od-m4a");
		onDemandCenter.setAccess("/${file_path}?deviceid=${DEVICEID}");
		onDemandCenter.setBackupIps(null);
		onDemandCenter.setCodename("adts-aac");
		onDemandCenter.setDomain("od.radio.example");
		onDemandCenter.setProtocol("http");
		onDemandCenter.setReplay(null);
		onDemandCenter.setResourceProvided("storedaudio");
		onDemandCenter.setResult("Hello Radio!");
		onDemandCenter.setSlideReplay(null);
		onDemandCenter.setTestPath("/f_ck.dns");
		onDemandCenter.setType("idc");
		onDemandCenter.setWeight(5);

		Log.d("QTAPI", "MediaCenterHelper static block");
	}

	// Builds a time token like "14M07D05h12m30s0" from a date and an "HH:mm" string
	private static String formatReplayTime(int year, int month, int day,
			String timeStr) {
		StringBuilder sb = new StringBuilder();
		// The year is not padded: 2005 % 100 is 5, giving "5" rather than "05".
		String shortYear = Integer.toString(year % 100);
		// month is zero-based: 6 gives "7", padded to "07" since 6 < 9, while 9 gives "10"
		// unpadded.
		String shortMonth = Integer.toString(month + 1);
		if (month < 9) {
			shortMonth = "0" + shortMonth;
		}

		String shortDay = Integer.toString(day);
		if (day < 10) {
			shortDay = "0" + shortDay;
		}

		// timeStr needs a colon: "8:30" gives hour "8" and minute "30", copied unpadded; anything
		// after a second colon is dropped, and no colon throws ArrayIndexOutOfBoundsException.
		String[] time = timeStr.split(":");
		// For example 2009, month 10, day 31, "08:05" yields "9M11D31h08m05s0".
		sb.append(shortYear).append("M").append(shortMonth).append("D")
				.append(shortDay).append("h").append(time[0]).append("m")
				.append(time[1]).append("s0");

		return sb.toString();
	}

	public static String composeLiveUrl(Context context, String domain,
			String access, int resId, int bitrate, String startTime,
			String endTime) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(domain);

		String url = access.replace("${res_id}", Integer.toString(resId));
		url = url.replace("${BITRATE}", Integer.toString(bitrate));
		url = url.replace("${DEVICEID}", DeviceUtil.getDeviceId(context));
		url = url.replace("${START}", startTime);
		url = url.replace("${END}", endTime);
		sb.append(url);
		return sb.toString();
	}

	public static String composeOnDemandUrl(Context context, String domain,
			String access, String path) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(domain);

		String url = access.replace("${file_path}", path);
		url = url.replace("${DEVICEID}", DeviceUtil.getDeviceId(context));
		sb.append(url);
		return sb.toString();
	}

	public static String composeReplayUrl(Context context, String domain,
			String access, int resId, int bitrate, int year, int month, int day,
			String startTime, String endTime) {
		Log.d("QTAPI", "MediaCenterHelper.composeReplayUrl path" + access);
		// Both times are formatted with the same date and fill ${START} and ${END}, so access
		// should carry those placeholders, as the /cache/ templates do.
		return composeLiveUrl(context, domain, access, resId, bitrate,
				formatReplayTime(year, month, day, startTime),
				formatReplayTime(year, month, day, endTime));
	}

	/**
	 * Does nothing; centers change only through enableStaticHost.
	 */
	public static void updateCenters() {
	}

	public static MediaCenterInfo getLiveHlsCenter() {
		if (cdnHlsCenter != null)
			return cdnHlsCenter;
		else
			return hlsCenter;
	}

	public static MediaCenterInfo getLiveHttpCenter() {
		return liveHttpCenter;
	}

	public static MediaCenterInfo getLiveDownloadCenter() {
		return liveDownloadCenter;
	}

	public static MediaCenterInfo getOnDemandCenter() {
		return onDemandCenter;
	}

	/**
	 * Each true call builds a fresh CDN center, replacing any earlier one; it repeats hlsCenter's
	 * templates but uses its own domain, type "cdn" and weight 10.
	 */
	public static void enableStaticHost(boolean enabled) {
		if (enabled) {
			cdnHlsCenter = new MediaCenterInfo();
			cdnHlsCenter.setName("cdn-stations-hls");
			cdnHlsCenter
					.setAccess("/live/${res_id}.m3u8?bitrate=${BITRATE}&deviceid=${DEVICEID}");
			cdnHlsCenter.setBackupIps(null);
			cdnHlsCenter.setCodename("adts-aac");
			cdnHlsCenter.setDomain("hls.cdn.radio.example");
			cdnHlsCenter.setProtocol("hls");
			cdnHlsCenter
					.setReplay("/cache/${res_id}.m3u8?bitrate=${BITRATE}&deviceid=${DEVICEID}&start=${START}&end=${END}");
			cdnHlsCenter.setResourceProvided("radiostations");
			cdnHlsCenter.setResult("Hello Radio!");
			cdnHlsCenter
					.setSlideReplay("/slide/${res_id}.m3u8?bitrate=${BITRATE}&deviceid=${DEVICEID}&delta=${DELTA}");
			cdnHlsCenter.setTestPath("/f_ck.dns");
			cdnHlsCenter.setType("cdn");
			cdnHlsCenter.setWeight(10);
		} else {
			cdnHlsCenter = null;
		}
	}
}
