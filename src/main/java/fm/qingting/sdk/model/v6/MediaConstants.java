/*
 * Collects shared constants for the model layer: redirect codes, string type tags for kinds of
 * info, integer codes for kinds of list, expiry periods and fixed list identity strings.
 */
package fm.qingting.sdk.model.v6;

public class MediaConstants {
	/**
	 * 跳转到专题
	 */
	public static final int REDIRECT_TO_TOPIC = 1;
	/**
	 * 播放频道或者节目
	 */
	public static final int REDIRECT_TO_MEDIAPLAYER = 2;
	/**
	 * 进入某个聊天组
	 */
	public static final int REDIRECT_TO_CHATROOM = 3;

	/**
	 * String tags for kinds of info; LiveChannelInfo and LiveProgramInfo set and report these
	 * values, and LiveProgramInfo.isValid compares a JSON type with two of them, ignoring case.
	 */
	public class InfoType {
		/**
		 * 各类列表
		 */
		public static final String TYPE_CATEGORIES = "categories";
		/**
		 * 目录
		 */
		public static final String TYPE_CATEGORY = "category";
		/**
		 * 活动
		 */
		public static final String TYPE_ACTIVITY = "activity";
		/**
		 * 直播频道
		 */
		public static final String TYPE_LIVE_CHANNEL = "channel_live";
		/**
		 * 直播节目
		 */
		public static final String TYPE_LIVE_PROGRAM = "program_live";
		/**
		 * 直播节目单
		 */
		public static final String TYPE_LIVE_PROGRAM_PLAYBILL = "playbill";
		/**
		 * 主播信息
		 */
		public static final String TYPE_BROADCASTER = "broadcaster";
		/**
		 * 点播频道
		 */
		public static final String TYPE_ON_DEMAND_CHANNEL = "channel_ondemand";
		/**
		 * 点播节目
		 */
		public static final String TYPE_ON_DEMAND_PROGRAM = "program_ondemand";
		/**
		 * 临时节目
		 */
		public static final String TYPE_TEMP_PROGRAM = "program_temp";
		/**
		 * 榜单
		 */
		public static final String TYPE_CHANNEL_BILLBOARD = "channel_billboard";

		public static final String TYPE_ON_DEMAND_BILLBOARD = "on_demand_billboard";

		public static final String TYPE_SEARCHHISTORY = "search_history";

		public static final String TYPE_PLAYHISTORY = "play_history";

		public static final String TYPE_CATEGORY_ATTR = "category_attr";
		/**
		 * 媒体中心
		 */
		public static final String TYPE_MEDIA_CENTER = "media_center";

		public static final String TYPE_MEDIA_CENTER_LIST = "media_center_list";
	}

	/**
	 * Consecutive codes from 0x01 to 0x0d, that is 1 to 13.
	 */
	public class ListInfoType {
		public static final int TYPE_CATEGORIES = 0x01;
		public static final int TYPE_LIVE_CHANNELS = 0x02;
		public static final int TYPE_ON_DEMAND_CHANNELS = 0x03;
		public static final int TYPE_LIVE_PROGRAMS = 0x04;
		public static final int TYPE_ON_DEMAND_PROGRAS = 0x05;
		public static final int TYPE_ACTIVITIES = 0x06;
		public static final int TYPE_LIVE_CATEGORY_ATTRS = 0x07;
		public static final int TYPE_ON_DEMAND_CATEGORY_ATTRS = 0x08;
		public static final int TYPE_RECOMMEND_LIVE_CHANNELS = 0x09;
		public static final int TYPE_RECOMMEND_PLAYING_CHANNELS = 0x0a;
		public static final int TYPE_MEDIA_CENTER_LIST_DOWNLOAD = 0x0b;
		public static final int TYPE_MEDIA_CENTER_LIST_HLS = 0x0c;
		public static final int TYPE_MEDIA_CENTER_LIST_HTTP = 0x0d;

	}

	/**
	 * 除了铃声，其他均采用有效基准期
	 */
	public static final int LIST_EXPIRE_CATEGORY = 1000 * 60 * 60 * 24;
	/**
	 * The factors read as milliseconds: 1000 * 60 * 60 * 24 is 86,400,000, one day.
	 */
	public static final int LIST_EXPIRE_CHANNEL = 1000 * 60 * 60 * 24;
	/**
	 * Integer.MAX_VALUE is 2,147,483,647, the largest value an int field can hold, about 24.8 days
	 * in milliseconds.
	 */
	public static final int LIST_EXPIRE_RINGTONE = Integer.MAX_VALUE;
	public static final int LIST_EXPIRE_ACTIVITY = 1000 * 60 * 60 * 24;
	/**
	 * One hour: 1000 * 60 * 60 is 3,600,000.
	 */
	public static final int LIST_EXPIRE_RECOMMEND = 1000 * 60 * 60;
	/**
	 * Three days: 259,200,000, still within int range; an int product of this kind overflows only
	 * past about 24.8 days.
	 */
	public static final int LIST_EXPIRE_MEDIACENTER = 1000 * 60 * 60 * 24 * 3;

	public static final int LIST_EXPIRE_BILLBOARD = 0;
	/**
	 * Identities follow the pattern Prefix+number+Kind; LiveProgramInfo builds a similar one by
	 * appending "+broadcaster" to an identity.
	 */
	public static final String LIST_IDENTITY_RECOMMEND_STARTUP = "RecommendCategory+0+Startup";
	public static final String LIST_IDENTITY_RECOMMEND_COLLECTION = "RecommendCategory+0+Collection";
	public static final String LIST_IDENTITY_CATEGORY_ROOTCATEGORY = "Category+0+Category";
	public static final String LIST_IDENTITY_CATEGORY_LIVECATEGORY = "Category+100002+Category";
	public static final String LIST_IDENTITY_CATEGORY_ACTIVITY = "Category+100007+Activity";
	public static final String LIST_IDENTITY_CATEGORY_CONTENTCATEGORY = "Category+507+Category";
	public static final String LIST_IDENTITY_RINGTONE = "List+0+Ringtone";
	public static final String LIST_IDENTITY_RECOMMEND_FRONTPAGE_MAIN = "RecommendCategory+507+RecommendCategoryMain";
	public static final String LIST_IDENTITY_RECOMMEND_FRONTPAGE_BANNER = "RecommendCategory+507+RecommendCategoryBanner";
	public static final String LIST_IDENTITY_BILLBOARD_VIRTUALPROGRAM = "Category+2+Billboard";
	public static final String LIST_IDENTITY_BILLBOARD_LIVECHANNEL = "Category+1+Billboard";
	public static final String LIST_IDENTITY_VIRTUAL_HLS = "List+0+VirtualHls";
	public static final String LIST_IDENTITY_VIRTUAL_DOWNLOAD = "List+0+VirtualDownload";
	public static final String LIST_IDENTITY_LIVE_HLS = "List+0+LiveHls";
	public static final String LIST_IDENTITY_LIVE_DOWNLOAD = "List+0+LiveDownload";
	public static final String LIST_IDENTITY_MEDIACENTER = "List+0+MediaCenter";
	public static final String LIST_IDENTITY_LISTENGUID = "List+0+Listenguid";

	/**
	 * Seven days: 604,800,000, which still fits in an int.
	 */
	public static final int LIST_EXPIRE_LIVEPROGRAM = 1000 * 60 * 60 * 24 * 7;

	/**
	 * Base expiry periods: three days for categories, one day for channels, programs and
	 * activities.
	 */
	public static final int BASE_EXPIRE_CATEGORY = 1000 * 60 * 60 * 24 * 3;
	public static final int BASE_EXPIRE_CHANNEL = 1000 * 60 * 60 * 24;
	public static final int BASE_EXPIRE_PROGRAM = 1000 * 60 * 60 * 24;
	public static final int BASE_EXPIRE_ACTIVITY = 1000 * 60 * 60 * 24;
}
