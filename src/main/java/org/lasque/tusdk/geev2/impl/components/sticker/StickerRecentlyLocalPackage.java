/*
 * Keeps a persisted list of up to ten sticker group ids, newest first, in SharedPreferences as one
 * comma-separated string, and exposes it as a synthetic category. The singleton registers itself
 * as a delegate of the shared StickerLocalPackage when it is built. Download-finished events then
 * add an id, removal events drop one, and either case notifies one optional listener. Reading
 * resolves each stored id against the categories the local package reports at that moment and
 * skips ids with no matching group.
 */
package org.lasque.tusdk.geev2.impl.components.sticker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.network.TuSdkDownloadItem;
import org.lasque.tusdk.core.type.DownloadTaskStatus;
import org.lasque.tusdk.core.utils.StringHelper;
import org.lasque.tusdk.modules.view.widget.sticker.StickerCategory;
import org.lasque.tusdk.modules.view.widget.sticker.StickerGroup;
import org.lasque.tusdk.modules.view.widget.sticker.StickerLocalPackage;

/**
 * 最近使用的贴纸本地包
 */
public class StickerRecentlyLocalPackage implements StickerLocalPackage.StickerPackageDelegate {

	/**
	 * 最近使用的贴纸分类ID
	 */
	public final static long RECENT_STICKER_CATID = -1;

	private static StickerRecentlyLocalPackage sharedInstance = null;
	/**
	 * Assigned only inside shared(), right after construction; every instance method that reads
	 * the list depends on it being set.
	 */
	private static SharedPreferences preferences;

	public static StickerRecentlyLocalPackage shared(){
		if(sharedInstance == null){
			sharedInstance  = new StickerRecentlyLocalPackage();
			// Opened after the constructor runs, which is fine because the constructor only
			// registers the delegate and never touches the preferences.
			preferences = TuSdkContext.context().getSharedPreferences("tusdk_shared_preferences_rectent_sticker", Context.MODE_PRIVATE);
		}
		return sharedInstance;
	}

	public void init(){
		StickerLocalPackage.shared().appenDelegate(this);
	}

	/**
	 * Once removed, download and removal events no longer update the stored list.
	 */
	public void removeStickerPackageDelegate(){
		StickerLocalPackage.shared().removeDelegate(this);
	}

	private StickerRecentlyLocalPackage(){
		init();
	}

	private StickerRecentlyLocalPackageDelegate delegate;

	public void setDelegate(StickerRecentlyLocalPackageDelegate delegate){
		this.delegate = delegate;
	}

	/**
	 * 合并已下载的分类
	 *
	 * @return 最近使用的贴纸分类
	 */
	public StickerCategory mergeCategoryies(){
		StickerCategory category = new StickerCategory();
		// The fixed negative id marks this category as the recent list rather than a downloaded
		// one.
		category.id = RECENT_STICKER_CATID;
		category.datas = new ArrayList<>();
		category.name = TuSdkContext.getString("lsq_sticker_latest");

		category.datas = getStickerGroups();

		return category;
	}

	/**
	 * 获取最近使用的贴图
	 *
	 * @return 最近使用的贴纸组列表
	 */
	public List<StickerGroup> getStickerGroups(){
		List<StickerGroup> groups = new ArrayList<>();
		// The null default and the emptiness check together cover both a missing key and the empty
		// string a removal can leave behind.
		String rectentStickerGroupIds = preferences.getString("tusdk_rectent_sticker", null);
		if(!StringHelper.isEmpty(rectentStickerGroupIds)){
			String[] strings = rectentStickerGroupIds.split(",");
			for (int i = 0; i < strings.length; i++) {
				// Order follows the stored string, so "7,3,12" with group 3 no longer present
				// yields groups 7 then 12; a non-numeric segment would make parseLong throw.
				StickerGroup group = findGroupById(Long.parseLong(strings[i]));
				if(group != null){
					groups.add(group);
				}
			}
		}
		return groups;
	}

	/**
	 * 获取贴纸组
	 *
	 * @param groupId 贴纸组ID
	 * @return 贴纸组，未找到时为 null
	 */
	private StickerGroup findGroupById(long groupId){
		// Linear scan over every category and group; the first group with an equal id is returned.
		for (StickerCategory stickerCategory : StickerLocalPackage.shared().getCategories()){
			for (StickerGroup stickerGroup : stickerCategory.datas){
				if(stickerGroup.groupId == groupId){
					return stickerGroup;
				}
			}
		}
		return null;
	}

	/**
	 * 删除StickerGroupId
	 *
	 * @param groupId 贴纸组ID
	 */
	public void removeStickerGroupId(long groupId){
		String rectentStickerGroupIds = preferences.getString("tusdk_rectent_sticker", "");
		// Splitting "" still gives one empty element, so this early return never triggers and an
		// empty list is simply written back.
		String[] strings = rectentStickerGroupIds.split(",");
		if(strings.length <= 0) return;
		StringBuilder stringBuilder = new StringBuilder();

		// Every segment equal to the id is dropped, so removing 3 from "7,3,12" builds "7,12," and
		// the trailing comma is cut below.
		for (String string : strings){
			if(!String.valueOf(groupId).equals(string)){
				stringBuilder.append(string).append(",");
			}
		}

		if(stringBuilder.length()>0){
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		}

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("tusdk_rectent_sticker", stringBuilder.toString());
		editor.commit();
	}

	/**
	 * 添加StickerGroupId
	 *
	 * @param groupId 贴纸组ID
	 */
	public void appendRecentStickerGroupId(long groupId){
		String rectentStickerGroupIds = preferences.getString("tusdk_rectent_sticker", "");

		// An id already present is left where it is and nothing is written, so repeat downloads do
		// not move it to the front.
		if(!Arrays.asList(rectentStickerGroupIds.split(",")).contains(String.valueOf(groupId))){
			String ids;
			if(StringHelper.isEmpty(rectentStickerGroupIds)){
				ids = "" + groupId;
			}else {
				// New ids are prepended, which keeps the string ordered newest first.
				ids = groupId+ "," + rectentStickerGroupIds;
			}

			// 最多保留最近的 10 个
			String[] strings = ids.split(",");
			// With ten stored ids, adding one gives eleven; copyOf keeps the first ten, so the
			// oldest id at the end is discarded.
			if(strings.length > 10){
				strings = Arrays.copyOf(strings, 10);
				StringBuilder stringBuilder = new StringBuilder();
				for (String string : strings){
					stringBuilder.append(string).append(",");
				}
				stringBuilder.deleteCharAt(stringBuilder.length() - 1);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("tusdk_rectent_sticker", stringBuilder.toString());
				editor.commit();
			}else {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("tusdk_rectent_sticker", ids);
				editor.commit();
			}
		}
	}

	@Override
	public void onStickerPackageStatusChanged(
			StickerLocalPackage sticker,
			TuSdkDownloadItem downloadItem,
			DownloadTaskStatus status
	){
		if(downloadItem == null) return;

		// Only finished downloads and removals change the list; the download item's id is used as
		// the sticker group id, and every other status is ignored.
		if(status == DownloadTaskStatus.StatusDowned){
			appendRecentStickerGroupId(downloadItem.id);
			if(delegate != null){
				// The listener runs after the commit, so a call to getStickerGroups from it
				// already sees the updated list.
				delegate.onStickerRecentlyPackageStatusChanged(this);
			}
		}
		else if(status == DownloadTaskStatus.StatusRemoved){
			removeStickerGroupId(downloadItem.id);
			if(delegate != null){
				delegate.onStickerRecentlyPackageStatusChanged(this);
			}
		}
	}

	/**
	 * 最近使用数据更改通知
	 */
	public interface StickerRecentlyLocalPackageDelegate{

		/**
		 * 最近使用数据状态已更改
		 *
		 * @param recentlyPackage 贴纸本地包
		 */
		void onStickerRecentlyPackageStatusChanged(StickerRecentlyLocalPackage recentlyPackage);
	}
}
