/*
 * Registers sixty route paths with HBRouter, each bound to a target class, then calls
 * HBRouter.sort once after all of them are in. Each brace block creates its own HBExtraTypes,
 * calls setTransfer(null) on it, and passes it to every map call in that block. Paths that share a
 * target class therefore also share that one instance. Every call passes version "4.2.0", true as
 * the sixth argument and two empty strings; only the path, the class and the fourth argument vary,
 * and the fourth argument is true for twelve paths. mapAction is empty.
 */
package com.minebex.android.hbrouter;

import com.minebex.android.hbrouter.annotations.Mapping;

/**
 * All three mapping classes here carry the same Mapping name, "default". The class is final and
 * has only static members, so it is used without creating an instance.
 */
@Mapping(name = "default") public final class HBRouterMappingTool {

	/**
	 * These paths reach HBRouter only when this method runs. It takes no arguments and returns
	 * nothing, so its whole effect is the series of HBRouter.map calls and the closing sort.
	 */
	public static final void map() {
	    {
	        // A fresh HBExtraTypes per block keeps settings made for one target class apart from
	        // the registrations of every other class.
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        // setTransfer is called before the object is handed to map, so the instance is already
	        // configured at the moment it is registered.
	        transferTypes.setTransfer(null);
		// Argument order is path, target class, extra types, a boolean, the version string, a
		// second boolean, then two strings. Across this method the version is always "4.2.0", the
		// second boolean always true and both strings always empty.
		HBRouter.map("yb/time/calendar_edit", com.obterel.yuerbao.time.album.activity.DeskCalendarEditActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/time/album_details", com.obterel.yuerbao.time.album.activity.TimeAlbumDetailsActivity.class, transferTypes, false, "4.2.0", true, "", "");
		// This is a second path for the same class, and it receives the same transferTypes object
		// as the first. A change to that object's settings in this block would apply to both
		// paths.
		HBRouter.map("yb/time/choose_image", com.obterel.yuerbao.time.album.activity.TimeAlbumDetailsActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/time/album_home", com.obterel.yuerbao.time.album.activity.TimeAlbumHomeActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/time/album_preview", com.obterel.yuerbao.time.album.activity.TimeAlbumPreviewActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		// The timebook paths point at classes in the time.album package, so a path's middle
		// segment does not match the package of its target.
		HBRouter.map("yb/timebook/month_list", com.obterel.yuerbao.time.album.activity.TimeBookChooserActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/timebook/cover", com.obterel.yuerbao.time.album.activity.TimeBookCoverActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/timebook/month_details", com.obterel.yuerbao.time.album.activity.TimeBookMonthActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/time/print_photo_edit", com.obterel.yuerbao.time.album.activity.TimePrintPhotoEditActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/time/print_photo_list", com.obterel.yuerbao.time.album.activity.TimePrintPhotoListActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		// This path and the next five, all targeting classes in the time.baby package, pass true
		// as the fourth argument. The other 48 of the 60 calls pass false.
		HBRouter.map("yb/tool/manager_baby", com.obterel.yuerbao.time.baby.BabyManagerActivity.class, transferTypes, true, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/tool/baby_info", com.obterel.yuerbao.time.baby.BabyProfileActivity.class, transferTypes, true, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/tool/select_baby_relation", com.obterel.yuerbao.time.baby.BabyRelationChooseActivity.class, transferTypes, true, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/tool/pregnant_state", com.obterel.yuerbao.time.baby.BreedActivity.class, transferTypes, true, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/tool/tire_baby_info_edit", com.obterel.yuerbao.time.baby.BreedPregnancyActivity.class, transferTypes, true, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/tool/baby_info_edit", com.obterel.yuerbao.time.baby.BreedWriteActivity.class, transferTypes, true, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		// The fourth argument is false again, although the target is in the same time.baby package
		// as the six true entries above. The flag is set per path, not per package.
		HBRouter.map("yb/time/calculate_yunqi_date", com.obterel.yuerbao.time.baby.CalculateConfinementDateActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/tool/edit_pregnant_info", com.obterel.yuerbao.time.baby.PregnantBabyProfileActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/tool/publish_photo", com.obterel.yuerbao.time.edit.activity.MomentEditActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/time/baby_first", com.obterel.yuerbao.time.edit.activity.MomentFirstEventActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/tool/emotion_make", com.obterel.yuerbao.time.emotion.activity.DynamicEmotionMakeActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/tool/emotion_list", com.obterel.yuerbao.time.emotion.activity.DynamicEmotionPreviewActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/tool/emotion_crop", com.obterel.yuerbao.time.emotion.activity.EmotionCropActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		// Together with share_experience, the three growth chart paths and my_professor_question,
		// this is one of the entries outside the baby group that pass true.
		HBRouter.map("yb/tool/feed_detail", com.obterel.yuerbao.time.home.activity.MomentDetailActivity.class, transferTypes, true, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/time/month_detail", com.obterel.yuerbao.time.home.activity.MomentMonthDetailsActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/time/moment_preview", com.obterel.yuerbao.time.home.activity.MomentPreviewActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/time/invite_father", com.obterel.yuerbao.time.invite.InviteFatherActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/tool/choose_baby_to_publish", com.obterel.yuerbao.time.post.activity.ChooseBabyActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/tool/upload_info", com.obterel.yuerbao.time.post.activity.PostMultiMomentActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		// Two paths with different middle segments, time and tool, lead to the same class. The
		// segment in a path does not decide the target.
		HBRouter.map("yb/time/publish_moment", com.obterel.yuerbao.time.post.activity.TimeCameraActivity.class, transferTypes, false, "4.2.0", true, "", "");
		HBRouter.map("yb/tool/capture", com.obterel.yuerbao.time.post.activity.TimeCameraActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/tool/puzzle", com.obterel.yuerbao.time.puzzle.PuzzleActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/tool/share", com.obterel.yuerbao.time.share.TimeShareActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		// Three smartalbum paths share one target and one HBExtraTypes instance. Another alias
		// belongs in this same block if it is to share that instance too.
		HBRouter.map("yb/smartalbum/puzzle_share", com.obterel.yuerbao.time.smartalbum.activity.SmartAlbumShareActivity.class, transferTypes, false, "4.2.0", true, "", "");
		HBRouter.map("yb/smartalbum/album_share", com.obterel.yuerbao.time.smartalbum.activity.SmartAlbumShareActivity.class, transferTypes, false, "4.2.0", true, "", "");
		HBRouter.map("yb/smartalbum/sticker_share", com.obterel.yuerbao.time.smartalbum.activity.SmartAlbumShareActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("yb/smartalbum/home", com.obterel.yuerbao.time.smartalbum.SmartAlbumCenterActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		// This is the first path with the "bb/" prefix. Later "yb/tool" paths still follow, so the
		// prefix marks no package boundary here.
		HBRouter.map("bb/antenatal/care_list", com.obterel.yuerbao.tool.antenatal.AntenatalCareListActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/antenatal/care_detail", com.obterel.yuerbao.tool.antenatal.AntenatalDetailActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/forum/experience_detail", com.obterel.yuerbao.tool.exp.ToolExpDetailActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		// Besides my_professor_question, this is the only "bb/" path in this method that passes
		// true as the fourth argument.
		HBRouter.map("bb/forum/share_experience", com.obterel.yuerbao.tool.exp.ToolExpEditActivity.class, transferTypes, true, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		// edit_height_weight, edit_weight and edit_height register with identical arguments apart
		// from the path. The path string is the only value passed to the router that tells them
		// apart.
		HBRouter.map("yb/tool/edit_height_weight", com.obterel.yuerbao.tool.growth.activity.EditWeightAndHeightActivity.class, transferTypes, false, "4.2.0", true, "", "");
		HBRouter.map("yb/tool/edit_weight", com.obterel.yuerbao.tool.growth.activity.EditWeightAndHeightActivity.class, transferTypes, false, "4.2.0", true, "", "");
		HBRouter.map("yb/tool/edit_height", com.obterel.yuerbao.tool.growth.activity.EditWeightAndHeightActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		// All three growth paths pass true and share one HBExtraTypes, so GrowthActivity is
		// registered three times with the same settings.
		HBRouter.map("yb/tool/growth_chart_height", com.obterel.yuerbao.tool.growth.activity.GrowthActivity.class, transferTypes, true, "4.2.0", true, "", "");
		HBRouter.map("yb/tool/growth_chart_weight", com.obterel.yuerbao.tool.growth.activity.GrowthActivity.class, transferTypes, true, "4.2.0", true, "", "");
		HBRouter.map("yb/tool/sgtz_record", com.obterel.yuerbao.tool.growth.activity.GrowthActivity.class, transferTypes, true, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/forum/wiki_detail", com.obterel.yuerbao.tool.knowledge.ToolKnowledgeDetailActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/forum/all_experience", com.obterel.yuerbao.tool.knowledge.widget.KnowledgeAllExpActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/forum/physical_detail", com.obterel.yuerbao.tool.physical.PhysicalDetailActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/forum/physical_list", com.obterel.yuerbao.tool.physical.PhysicalListActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		// This is the last call in this method that passes true as the fourth argument.
		HBRouter.map("bb/forum/my_professor_question", com.obterel.yuerbao.tool.professor.activity.MyProfessorQuestionActivity.class, transferTypes, true, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/forum/professor_hot_tag", com.obterel.yuerbao.tool.professor.activity.ProfessorHotTagActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/forum/professor_question", com.obterel.yuerbao.tool.professor.activity.ProfessorQuestionActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/forum/child_care_reminders_manage", com.obterel.yuerbao.tool.remind.activity.RemindManagerActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/forum/search", com.obterel.yuerbao.tool.search.SearchActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/forum/add_vaccine", com.obterel.yuerbao.tool.vaccine.AddVaccineActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/forum/vaccine_detail", com.obterel.yuerbao.tool.vaccine.VaccineDetailActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/forum/vaccine_list", com.obterel.yuerbao.tool.vaccine.VaccineListActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		// This is the last registration. A new route belongs above HBRouter.sort so that it is
		// already registered when the sort runs.
		HBRouter.map("bb/forum/yuer_audio", com.obterel.yuerbao.tool.yueraudio.activity.YuerAudioActivtiy.class, transferTypes, false, "4.2.0", true, "", "");
	    }
    // Sort is called once, after all sixty map calls. The other two mapping classes each end their
    // own map the same way, so sort runs again after every class's batch.
    HBRouter.sort();
	}

	/**
	 * The body is empty, so only the routes in map come from this class.
	 */
	public static final void mapAction() {
	}

}
