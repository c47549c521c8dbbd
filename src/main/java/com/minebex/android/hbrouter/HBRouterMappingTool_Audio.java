/*
 * Registers four "bb/forum" paths with HBRouter, each in its own block with a new HBExtraTypes
 * whose transfer is set to null, then calls HBRouter.sort. mapAction is empty.
 */
package com.minebex.android.hbrouter;

import com.minebex.android.hbrouter.annotations.Mapping;

@Mapping(name = "default") public final class HBRouterMappingTool_Audio {

	public static final void map() {
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/forum/audio_home", com.valsaro.android.audio.activity.AudioHomeActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		// This is the only call across the three mapping classes with false as the sixth argument;
		// every other call passes true.
		HBRouter.map("bb/forum/audio_player", com.valsaro.android.audio.activity.NowPlayingActivity.class, transferTypes, false, "4.2.0", false, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/forum/music_album_detail", com.valsaro.android.audio.activity.PlaylistListActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/forum/audio_recent", com.valsaro.android.audio.activity.RecentPlayListActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
    HBRouter.sort();
	}

	public static final void mapAction() {
	}

}
