/*
 * Defines a player event value (a numeric code plus an untyped payload) with its event and error
 * code tables, together with static helpers that read app settings, the app version and the
 * network kind, and that turn JSON response strings into model lists stored on a QTResponse. Each
 * formatter parses the string, copies an optional "total" into the response and hands each JSON
 * array to parseList, which builds one model object per element and drops elements that fail. The
 * search formatters expect a "data" array of groups, each with a "groupValue" name and its items
 * under "doclist.docs". On a JSONException every formatter clears the result, sets result code 1
 * and throws a QtException carrying its own numeric code and the response text.
 */
package fm.qingting.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import fm.qingting.exception.QtException;
import fm.qingting.sdk.QTRequest;
import fm.qingting.sdk.QTResponse;
import fm.qingting.sdk.model.v6.BaseInfo;
import fm.qingting.sdk.model.v6.CategoryAttrInfo;
import fm.qingting.sdk.model.v6.ChannelLiveSearchInfo;
import fm.qingting.sdk.model.v6.ChannelOnDemandSearchInfo;
import fm.qingting.sdk.model.v6.LiveChannelInfo;
import fm.qingting.sdk.model.v6.LiveProgramInfo;
import fm.qingting.sdk.model.v6.MediaCenterGroupInfo;
import fm.qingting.sdk.model.v6.MediaCenterInfo;
import fm.qingting.sdk.model.v6.OnDemandChannelInfo;
import fm.qingting.sdk.model.v6.OnDemandProgramInfo;
import fm.qingting.sdk.model.v6.ProgramLiveSearchInfo;
import fm.qingting.sdk.model.v6.ProgramOnDemandSearchInfo;
import fm.qingting.sdk.model.v6.ProgramTempInfo;
import fm.qingting.sdk.model.v6.SearchInfo;
import fm.qingting.sdk.params.v6.QTLiveProgramsParam;
import fm.qingting.sdk.params.v6.QTOnDemandProgramsParam;
import fm.qingting.sdk.params.v6.QTSearchParam;
import fm.qingting.sdk.params.v6.QTSearchParam.SearchType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.ConfigProvider;

/**
 * Pairs one event code, normally taken from Type, with a payload object; nothing here checks that
 * the payload's class fits the code.
 */
public class QTPlayerEvent {
	public int eventType = 0;
	public Object payload = null;
	public QTPlayerEvent(int eventType,Object payload){
		this.eventType = eventType;
		this.payload = payload;
	}
	
	/**
	 * Codes are grouped by number range: player events 1 to 9, network events 17 to 19, download
	 * events 33 to 36 and live program events from 49.
	 */
	public static class Type{
		public static final int PLAYER_READY = 1;
		public static final int PLAYER_PLAY = 2;
		public static final int PLAYER_PAUSE = 3;
		public static final int PLAYER_SEEK = 4;
		public static final int PLAYER_END = 5;
		public static final int PLAYER_UPDATE_PROGRESS = 6;
		public static final int PLAYER_ERROR = 7;
		public static final int PLAYER_STOP = 8;
		public static final int PLAYER_BUSY = 9;
		
		public static final int NETWORK_DISCONNECTED = 17;
		public static final int NETWORK_CONNECTED = 18;
		public static final int NETWORK_TYPE_CHANGE = 19;
		
		public static final int DOWNLOAD_FAILED = 33;
		public static final int DOWNLOAD_SUCCESS = 34;
		public static final int DOWNLOAD_STARTED = 35;
		public static final int DOWNLOAD_PROGRESS = 36;
		
		public static final int LIVE_PROGRAM_START = 49;
		
	}
	
	/**
	 * Zero means success and every failure code is negative, so a sign test tells success from
	 * failure.
	 */
	public static class Error{
		public static final int NO_ERROR = 0;
		public static final int TIMEOUT_ERROR = -1;
		public static final int UNKNOWN_ERROR = -2;
		public static final int IO_ERROR = -3;
		public static final int UNSUPPORTED_FORMAT_ERROR = -4;
		public static final int SEEK_ERROR = -5;
		public static final int PACKET_READ_ERROR = -6;
		public static final int PACKET_DECODE_ERROR = -7;
	}
	
	/**
	 * Reads the config singleton on every call and caches nothing, so a changed config takes
	 * effect on the next call.
	 */
	public static String getAppSecret() {
		return ConfigProvider.getInstance().getConfig().appSecret;
	}

	public static String getAppId() {
		return ConfigProvider.getInstance().getConfig().appId;
	}
	
	/**
	 * Falls back to 10000 when the package lookup throws or yields null; the exception is printed
	 * and swallowed, so callers never see a failure.
	 */
	public static int getAppVersionCode(Context context) {
		int version_code = 10000;
		try
		{
			PackageInfo localPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (localPackageInfo != null)
				version_code = localPackageInfo.versionCode;
		}catch(Exception localException){ 
			localException.printStackTrace();
			}
		return version_code;
	}
	
	/**
	 * Returns -1 when no connection is available, 1 for wifi, 2 or 3 for known
	 * mobile access points and 5 otherwise.
	 */
	public static int getNetworkType(Context context){
		// A null context returns -1 at once, before any system service is touched.
		if(context==null){
			return -1;
		}
		int networkType=-1;
		ConnectivityManager connectivityManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo=null;
		 // Both a throwing lookup and a missing active network give -1, so callers cannot tell
		 // them apart.
		 try {
			 activeNetworkInfo=connectivityManager.getActiveNetworkInfo();
			if(activeNetworkInfo==null){
				return networkType;
			}
		} catch (Exception e) {
			return networkType;
		}
		 
		 switch (activeNetworkInfo.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			 networkType=1;
			 break;
		case  ConnectivityManager.TYPE_MOBILE:
		      // Mobile networks are classed by their extra info, compared lowercased against fixed
		      // names: "CMWAP" lowercases to "cmwap" and yields 3, "3GNET" yields 2, and null or
		      // any unlisted name yields 5.
		      if (activeNetworkInfo.getExtraInfo() == null) {
		           networkType=5;
		      }else if(activeNetworkInfo.getExtraInfo().toLowerCase().equals("cmnet")) {
		           networkType=3;
		      }else if(activeNetworkInfo.getExtraInfo().toLowerCase().equals("3gnet")){
		           networkType=2;
		      }else if(activeNetworkInfo.getExtraInfo().toLowerCase().equals("ctnet")){
		           networkType=2;
		      }else if(activeNetworkInfo.getExtraInfo().toLowerCase().equals("ctwap")){
		           networkType=3;
		      }else if(activeNetworkInfo.getExtraInfo().toLowerCase().equals("cmwap")){
		          networkType= 3;
		      }else{
		          networkType= 5;
		      }
		     break;
		// Every other connection type, such as ethernet, is reported as 5.
		default:
			 networkType=5;
			 break;
		}
		return networkType;
	}
	
	/**
	 * Needs a "mediacenters" array and throws JSONException without one; the type string is
	 * matched ignoring case, and a type that matches none of the four names leaves the group type
	 * at 0.
	 */
	public static MediaCenterGroupInfo parseMediaCenterGroup(JSONObject object,String type) throws JSONException{
		List<MediaCenterInfo> list = null;
		int mType=0;
		JSONArray array = object.getJSONArray("mediacenters");
		list = parseList(array, MediaCenterInfo.class);
		if(type.equalsIgnoreCase("radiostations_download")){
			mType = EMediaCenterType.RADIOSTATIONS_DOWNLOAD;
		}else if(type.equalsIgnoreCase("radiostations_hls")){
			mType = EMediaCenterType.RADIOSTATIONS_HLS;
		}else if(type.equalsIgnoreCase("radiostations_http")){
			mType = EMediaCenterType.RADIOSTATIONS_HTTP;
		}else if(type.equalsIgnoreCase("storedaudio_m4a")){
			mType = EMediaCenterType.STOREAUDIO_M4A;
		}
		MediaCenterGroupInfo info = new MediaCenterGroupInfo(mType,list);
		return info;
	}

	/**
	 * Parses every element of the array into an instance of the given class,
	 * skipping elements that fail to parse.
	 */
	public static List parseList(JSONArray array,Class type){
		int count = array.length();
		List list = new ArrayList(count);
		// Decided once per call because every element is built as the same class; a class that is
		// not a BaseInfo is cast to SearchInfo, and if it is neither, each element's cast fails
		// and is caught, so the list comes back empty.
		boolean isV6Obj =  BaseInfo.class.isAssignableFrom(type);
		for(int i=0;i<count;i++){
			try{			
				JSONObject object=array.getJSONObject(i);
				if(isV6Obj){
					// newInstance needs an accessible no-argument constructor; if it throws, the
					// failure is caught below and only that element is lost.
					BaseInfo obj = (BaseInfo)type.newInstance();
					obj.fromJson(object);
					list.add(obj);
				}else{
					SearchInfo obj = (SearchInfo)type.newInstance();
					obj.fromJson(object);
					list.add(obj);
				}
			}catch(Exception e){
				// Skipped elements make the list shorter than the array, which is why the callers
				// log both lengths side by side.
				Log.e("MediaFormatter", "Corrupt data at index "+i+" when parsing "+type.getName());
				continue;
			}
		}
		return list;
	}
	
	/**
	 * Numeric group types handed to MediaCenterGroupInfo; 0 is used when the type string is not
	 * recognised.
	 */
	private static class EMediaCenterType{
		public static final int RADIOSTATIONS_DOWNLOAD = 1;
		public static final int RADIOSTATIONS_HLS = 2;
		public static final int RADIOSTATIONS_HTTP = 3;
		public static final int STOREAUDIO_M4A = 4;
	}
	
	public static void formatSearch(QTRequest request,QTResponse response,String jsonStr,String lastModified) throws QtException{
		// The cast assumes the request's param is a QTSearchParam; any other param throws
		// ClassCastException here, before any parsing.
		QTSearchParam param = (QTSearchParam) request.getParam();
		
		switch (param.getType()) {
		// Builds a map from each group's groupValue, kept exactly as the server spelled it, to
		// that group's parsed list; groups with unknown names are left out, and a repeated name
		// replaces the earlier list.
		case ALL:
			try{
				JSONObject object = NBSJSONObjectInstrumentation.init(jsonStr);
				int totalCount = 0;
				// "total" is optional; when it is absent the response's total count is left as it
				// was.
				if(object.has("total")){
					totalCount = object.getInt("total");
					response.setTotalCount(totalCount);
				}
				JSONArray jsonArray = object.getJSONArray("data");
				int count = jsonArray.length();
				HashMap<String,List> map = new HashMap<String, List>();
				for(int i=0;i<count;i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// docs are read before groupValue is checked, so a group lacking "doclist" or
					// "docs" fails the whole parse even when its name would have been ignored.
					JSONArray docArray = jsonObject.getJSONObject("doclist").getJSONArray("docs");
					String groupValue = jsonObject.getString("groupValue");
					
					if(SearchType.CHANNEL_ONDEMAND.toString().equalsIgnoreCase(groupValue))
						map.put(groupValue, parseList(docArray, ChannelOnDemandSearchInfo.class));
					else if(SearchType.PROGRAM_ONDEMAND.toString().equalsIgnoreCase(groupValue)){
						map.put(groupValue, parseList(docArray, ProgramOnDemandSearchInfo.class));
					}else if(SearchType.CHANNEL_LIVE.toString().equalsIgnoreCase(groupValue)){
						map.put(groupValue, parseList(docArray, ChannelLiveSearchInfo.class));
					}else if(SearchType.PROGRAM_LIVE.toString().equalsIgnoreCase(groupValue)){
						map.put(groupValue, parseList(docArray, ProgramLiveSearchInfo.class));
					}else if(SearchType.PROGRAM_TEMP.toString().equalsIgnoreCase(groupValue)){
						map.put(groupValue, parseList(docArray, ProgramTempInfo.class));
					}
				}
				response.setResult(map);
				response.setLastModified(lastModified);
			}catch(JSONException e){
				response.setResult(null);
				response.setResultCode(1);
				throw new QtException("formatAllSearch",131076,e,response.toString());
			}
			break;
		case CHANNEL_ONDEMAND:
			formatChannelOnDemandSearch(response, jsonStr, lastModified);
			break;
		case PROGRAM_ONDEMAND:
			formatProgramOnDemandSearch(response, jsonStr, lastModified);
			break;
		case CHANNEL_LIVE:
			formatChannelLiveSearch(request,response, jsonStr, lastModified);
			break;
		case PROGRAM_LIVE:
			formatProgramLiveSearch(response, jsonStr, lastModified);
			break;
		case PROGRAM_TEMP:
			formatProgramTempSearch(response, jsonStr,lastModified);
			break;
		// Any other search type returns without touching the response.
		default:
			break;
		}
	}
	
	
	/**
	 * Scans every group and keeps only the one whose name matches; if several match, the last
	 * one's list wins, and if none match, neither the result nor lastModified is set.
	 */
	public static void formatChannelOnDemandSearch(QTResponse response,String jsonStr,String lastModified) throws QtException{
		try {
				JSONObject object = NBSJSONObjectInstrumentation.init(jsonStr);
				int totalCount = 0;
				if(object.has("total")){
					totalCount = object.getInt("total");
					response.setTotalCount(totalCount);
				}
				JSONArray jsonArray = object.getJSONArray("data");
				int count = jsonArray.length();
				// An empty data array skips the loop, so the response keeps whatever result it
				// already had.
				if(count>0){
					for(int i=0;i<count;i++){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String groupValue = jsonObject.getString("groupValue");
						if(SearchType.CHANNEL_ONDEMAND.toString().equalsIgnoreCase(groupValue)){
							JSONArray docArray = jsonObject.getJSONObject("doclist").getJSONArray("docs");
							response.setResult(parseList(docArray, ChannelOnDemandSearchInfo.class));
							response.setLastModified(lastModified);
						}
					}
				}
			}catch(JSONException e){
				response.setResult(null);
				response.setResultCode(1);
				throw new QtException("formatChannelOnDemandSearch",131077,e,response.toString());
			}
	}
	
	/**
	 * Same scan as the channel on-demand search, keyed on the program on-demand group and parsed
	 * into ProgramOnDemandSearchInfo.
	 */
	public static void formatProgramOnDemandSearch(QTResponse response,String jsonStr,String lastModified) throws QtException{
		try {
				JSONObject object = NBSJSONObjectInstrumentation.init(jsonStr);
				int totalCount = 0;
				if(object.has("total")){
					totalCount = object.getInt("total");
					response.setTotalCount(totalCount);
				}
				JSONArray jsonArray = object.getJSONArray("data");
				int count = jsonArray.length();
				if(count>0){
					for(int i=0;i<count;i++){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String groupValue = jsonObject.getString("groupValue");
						if(SearchType.PROGRAM_ONDEMAND.toString().equalsIgnoreCase(groupValue)){
							JSONArray docArray = jsonObject.getJSONObject("doclist").getJSONArray("docs");
							response.setResult(parseList(docArray, ProgramOnDemandSearchInfo.class));
							response.setLastModified(lastModified);
						}
					}
				}
			}catch(JSONException e){
				response.setResult(null);
				response.setResultCode(1);
				throw new QtException("formatProgramOnDemandSearch",131080,e,response.toString());
			}
	}
	
	/**
	 * Same scan, keyed on the program live group and parsed into ProgramLiveSearchInfo.
	 */
	public static void formatProgramLiveSearch(QTResponse response,String jsonStr,String lastModified) throws QtException{
		try {
				JSONObject object = NBSJSONObjectInstrumentation.init(jsonStr);
				int totalCount = 0;
				if(object.has("total")){
					totalCount = object.getInt("total");
					response.setTotalCount(totalCount);
				}
				JSONArray jsonArray = object.getJSONArray("data");
				int count = jsonArray.length();
				if(count>0){
					for(int i=0;i<count;i++){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String groupValue = jsonObject.getString("groupValue");
						if(SearchType.PROGRAM_LIVE.toString().equalsIgnoreCase(groupValue)){
							JSONArray docArray = jsonObject.getJSONObject("doclist").getJSONArray("docs");
							response.setResult(parseList(docArray, ProgramLiveSearchInfo.class));
							response.setLastModified(lastModified);
						}
					}
				}
			}catch(JSONException e){
				response.setResult(null);
				response.setResultCode(1);
				throw new QtException("formatProgramLiveSearch",131079,e,response.toString());
			}
	}
	
	/**
	 * Same scan, keyed on the channel live group; the request is passed in only so a failure can
	 * be logged with it.
	 */
	public static void formatChannelLiveSearch(QTRequest request,QTResponse response,String jsonStr,String lastModified) throws QtException{
		try {
				JSONObject object = NBSJSONObjectInstrumentation.init(jsonStr);
				int totalCount = 0;
				if(object.has("total")){
					totalCount = object.getInt("total");
					response.setTotalCount(totalCount);
				}
				JSONArray jsonArray = object.getJSONArray("data");
				int count = jsonArray.length();
				if(count>0){
					for(int i=0;i<count;i++){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String groupValue = jsonObject.getString("groupValue");
						if(SearchType.CHANNEL_LIVE.toString().equalsIgnoreCase(groupValue)){
							JSONArray docArray = jsonObject.getJSONObject("doclist").getJSONArray("docs");
							response.setResult(parseList(docArray, ChannelLiveSearchInfo.class));
							response.setLastModified(lastModified);
						}
					}
				}
			}catch(JSONException e){
				Log.e("QTAPI", request.toString()+": "+ e.getMessage());
				response.setResult(null);
				response.setResultCode(1);
				throw new QtException("formatChannelLiveSearch",131078,e,response.toString());
			}
	}
	
	/**
	 * Same scan, keyed on the program temp group and parsed into ProgramTempInfo.
	 */
	public static void formatProgramTempSearch(QTResponse response,String jsonStr,String lastModified) throws QtException{
		try {
				JSONObject object = NBSJSONObjectInstrumentation.init(jsonStr);
				int totalCount = 0;
				if(object.has("total")){
					totalCount = object.getInt("total");
					response.setTotalCount(totalCount);
				}
				JSONArray jsonArray = object.getJSONArray("data");
				int count = jsonArray.length();
				if(count>0){
					for(int i=0;i<count;i++){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String groupValue = jsonObject.getString("groupValue");
						if(SearchType.PROGRAM_TEMP.toString().equalsIgnoreCase(groupValue)){
							JSONArray docArray = jsonObject.getJSONObject("doclist").getJSONArray("docs");
							response.setResult(parseList(docArray, ProgramTempInfo.class));
							response.setLastModified(lastModified);
						}
					}
				}
			}catch(JSONException e){
				response.setResult(null);
				response.setResultCode(1);
				throw new QtException("formatProgramTempSearch",131081,e,response.toString());
			}
	}
	
	/**
	 * Unlike the other formatters, "total" is read from inside the "data" object, and the programs
	 * are keyed by day: one list for each day the request asked for.
	 */
	public static void formatLivePrograms(QTRequest request,QTResponse response,String jsonStr,String lastModified) throws QtException{
		try {
				JSONObject dataObject = NBSJSONObjectInstrumentation.init(jsonStr).getJSONObject("data");
				if(dataObject.has("total")){
					int totalCount = dataObject.getInt("total");
					response.setTotalCount(totalCount);
				}

				HashMap<String,List<LiveProgramInfo>> map = new HashMap<String,List<LiveProgramInfo>>();
				// The cast assumes the param is a QTLiveProgramsParam whose day list is an
				// ArrayList of strings.
				for(String day:(ArrayList<String>)((QTLiveProgramsParam)request.getParam()).getDayOfWeek()){
					// A requested day missing from "data" throws, which discards the days already
					// parsed and turns the whole result into null.
					JSONArray jsonArray = dataObject.getJSONArray(day);
					List<LiveProgramInfo> list = parseList(jsonArray,LiveProgramInfo.class);
					map.put(day, list);
				}
				response.setResult(map);
				response.setLastModified(lastModified);
			}catch(JSONException e){
				response.setResult(null);
				response.setResultCode(1);
				throw new QtException("formatLivePrograms",131093,e,response.toString());
			}
	}
	/**
	 * Parses the same string twice: the first pass stores the first channel's category_id on the
	 * request, and that value then picks live or on-demand parsing, so the first pass must finish
	 * before the branch.
	 */
	public static void formatChannelList(QTRequest request,QTResponse response,String jsonStr,String lastModified) throws QtException{
		try {
				JSONObject object = NBSJSONObjectInstrumentation.init(jsonStr);
				int totalCount = 0;
				if(object.has("total")){
					totalCount = object.getInt("total");
					response.setTotalCount(totalCount);
				}
				JSONArray jsonArray = object.getJSONArray("data");
				if(jsonArray!=null){
					// Only the first element is read; an empty "data" array throws here and is
					// reported as a formatChannelList failure.
					String category_id = String.valueOf(jsonArray.getJSONObject(0).getInt("category_id"));
					request.setCategoryId(category_id);
				}
			}catch(JSONException e){
				response.setResult(null);
				response.setResultCode(1);
				throw new QtException("formatChannelList",131105,e,response.toString());
			}
		
		// Category "5", compared ignoring case, selects LiveChannelInfo; any other id falls to
		// OnDemandChannelInfo.
		if("5".equalsIgnoreCase(request.getCategoryId())){
			try {
				// The string is parsed again from scratch rather than reusing the first pass's
				// object.
				JSONObject object = NBSJSONObjectInstrumentation.init(jsonStr);
				if(object.has("total")){
					int totalCount = object.getInt("total");
					response.setTotalCount(totalCount);
				}
				JSONArray jsonArray = object.getJSONArray("data");
				int arrLength = jsonArray.length();
				List<LiveChannelInfo> list = parseList(jsonArray, LiveChannelInfo.class);
				Log.d("QTAPI", "formatLiveChannelList : jsonArray.length is " + arrLength
						+ ", list.size is " + list.size());
				response.setResult(list);
				response.setLastModified(lastModified);
			}catch(JSONException e){
				response.setResult(null);
				response.setResultCode(1);
				throw new QtException("formatLiveChannelList",131091,e,response.toString());
			}
		
		}else{
			try {
				JSONObject object = NBSJSONObjectInstrumentation.init(jsonStr);
				if(object.has("total")){
					int totalCount = object.getInt("total");
					response.setTotalCount(totalCount);
				}
				JSONArray jsonArray = object.getJSONArray("data");
				List<OnDemandChannelInfo> list = parseList(jsonArray, OnDemandChannelInfo.class);
				Log.d("QTAPI", "formatOnDemandChannelList : jsonArray.length is " + jsonArray.length()
						+ ", list.size is " + list.size());
				response.setResult(list);
				response.setLastModified(lastModified);
			}catch(JSONException e){
				response.setResult(null);
				response.setResultCode(1);
				throw new QtException("formatOnDemandChannelList",131090,e,response.toString());
			}
			
		}
	}
	
	/**
	 * Each parsed program is stamped with the requested channel id, since the id is taken from the
	 * request's param rather than from the JSON.
	 */
	public static void formatOnDemandProgramList(QTRequest request,QTResponse response,String jsonStr,String lastModified) throws QtException{
		try {
				JSONObject object = NBSJSONObjectInstrumentation.init(jsonStr);
				if(object.has("total")){
					int totalCount = object.getInt("total");
					response.setTotalCount(totalCount);
				}
				JSONArray jsonArray = object.getJSONArray("data");
				List<OnDemandProgramInfo> list = parseList(jsonArray, OnDemandProgramInfo.class);
				QTBaseParam param = request.getParam();
				// With any other param type the programs keep whatever channel id they got from
				// parsing.
				if(param instanceof QTOnDemandProgramsParam){
					QTOnDemandProgramsParam p = (QTOnDemandProgramsParam) param;
					for(OnDemandProgramInfo pInfo:list){
						pInfo.setChannelId(p.getChannelId());
					}
				}
				Log.d("QTAPI", "formatOnDemandProgramList : jsonArray.length is " + jsonArray.length()
						+ ", list.size is " + list.size());
				response.setResult(list);
				response.setLastModified(lastModified);
			}catch(JSONException e){
				response.setResult(null);
				response.setResultCode(1);
				throw new QtException("formatOnDemandProgramList",131094,e,response.toString());
			}
	}
	
	/**
	 * Parses the "data" array into CategoryAttrInfo items with the same total, logging and failure
	 * handling as the channel list branches.
	 */
	public static void formatCategoryAttr(QTResponse response,String jsonStr,String lastModified) throws QtException{
		try {
				JSONObject object = NBSJSONObjectInstrumentation.init(jsonStr);
				int totalCount = 0;
				if(object.has("total")){
					totalCount = object.getInt("total");
					response.setTotalCount(totalCount);
				}
				JSONArray jsonArray = object.getJSONArray("data");
				
				List<CategoryAttrInfo> list = parseList(jsonArray, CategoryAttrInfo.class);
				Log.d("QTAPI", "formatCategoryAttr : jsonArray.length is " + jsonArray.length()
						+ ", list.size is " + list.size());
				response.setResult(list);
				response.setLastModified(lastModified);
			}catch(JSONException e){
				response.setResult(null);
				response.setResultCode(1);
				throw new QtException("formatCategoryAttr",131089,e,response.toString());
			}
	}
}
