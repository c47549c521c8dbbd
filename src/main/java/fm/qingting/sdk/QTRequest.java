/*
 * Defines one SDK call: which operation it is, given by RequestType, plus the caller's callback,
 * parameter object, request id and API URL. QtOpenApiAgent creates it with a type and callback,
 * then sets a fresh id and the parameters before passing it to the dispatcher. RequestVersion
 * supplies lowercase version strings for callers that need them.
 */
package fm.qingting.sdk;

import fm.qingting.common.QTBaseParam;

public class QTRequest {
	
	public enum RequestType {
		/**
		 * Every label equals its constant's name, so toString gives the same text as name().
		 */
		GET_MEDIA_CENTER_LIST("GET_MEDIA_CENTER_LIST"),
		
		GET_LIVE_CATEGORY_ATTRS("GET_LIVE_CATEGORY_ATTRS"),
		GET_ACTIVITIES("GET_ACTIVITIES"),
		GET_ACTIVITY("GET_ACTIVITY"),
		
		/** 获取某个大分类的列表 */
		GET_CATEGORIES("GET_CATEGORIES"),
		/** 获取某个大分类下的分类属性 */
		GET_CATEGORY_ATTR("GET_CATEGORY_ATTR"),
		/** 获取所有电台 */
		GET_ALL_CHANNELS("GET_ALL_CHANNELS"),
		GET_FILTERED_CHANNELS("GET_FILTERED_CHANNELS"),
		GET_ON_DEMAND_CHANNEL_DETAIL("GET_ON_DEMAND_CHANNEL_DETAIL"),
		GET_LIVE_CHANNEL_DETAIL("GET_LIVE_CHANNEL_DETAIL"),
		
		/** 获取点播电台下的节目 */
		GET_ON_DEMAND_PROGRAMS("GET_ON_DEMAND_PROGRAMS"),
		/** 获取直播电台下的节目 */
		GET_LIVE_PROGRAMS("GET_LIVE_PROGRAMS"),
		GET_PROGRAM_DETAIL("GET_PROGRAM_DETAIL"),
		
		GET_RECOMMEND_LIVE_CHANNELS("GET_RECOMMEND_LIVE_CHANNELS"),
		GET_RECOMMEND_NOW_PLAYING("GET_RECOMMEND_NOW_PLAYING"),
		GET_RECOMMEND_ON_DEMAND("GET_RECOMMEND_ON_DEMAND"),
		
		/** 直播榜 */
		GET_CHANNEL_BILLBOARD("GET_CHANNEL_BILLBOARD"),
		/** 点播榜 */ 
		GET_ON_DEMAND_BILLBOARD("GET_ON_DEMAND_BILLBOARD"),
		GET_ACCESS("GET_ACCESS"),
		SEARCH("SEARCH");
		
		private String label;
		RequestType(String label) {
			this.label = label;
		}
		
		@Override
		public String toString() {
			return this.label;
		}
	}
	
	/**
	 * toString yields the lowercase form, e.g. V6 gives "v6".
	 */
	public enum RequestVersion {
		V7("v7"),
		V6("v6"),
		V2("v2"),
		V4("v4");
		
		private String value;
		RequestVersion(String value) {
			this.value = value;
		}
		
		@Override
		public String toString() {
			return this.value;
		}
	}
	
	private QTBaseParam param;
	private String requestId;
	private RequestType requestType;
	private QTCallback callback;
	private String apiUrl;
	/**
	 * Only type and callback are set here; the id, param and URL stay null until their setters
	 * run. The callback may be null, as for synchronous sends.
	 */
	public QTRequest(RequestType requestType, QTCallback callback) {
		this.requestType = requestType;
		this.callback = callback;
	}
	
	public String getApiURL() {
		return apiUrl;
	}
	
	public QTCallback getCallback() {
		return callback;
	}
	
	public QTBaseParam getParam() {
		return param;
	}
	
	public String getRequestId() {
		return requestId;
	}

	public RequestType getRequestType() {
		return requestType;
	}
	
	public void setApiURL(String url) {
		this.apiUrl = url;
	}
	
	public void setParam(QTBaseParam param) {
		this.param = param;
	}
	
	public void setRequestId(String id) {
		this.requestId = id;
	}
	
}
