/*
 * Describes one clip of a project and how it is written to and read from JSON with Jackson.
 * Auto-detection is switched off, so only members marked with JsonProperty are persisted: media
 * type, size, source path, duration, crop data and the display matrix. The duration is held once,
 * in nanoseconds. It can be read from an older millisecond key, but it is always written back as
 * durationNano. The display matrix is a single owned instance that values are copied into and out
 * of, and validate checks the file and duration before use.
 */
package com.duanqu.struct.project;

import android.graphics.Matrix;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.net.MediaType;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 视频片段描述类
 * 
 */

// 忽略未知属性
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class Clip {

	/**
	 * 视频片段的媒体类型
	 */
	@JsonProperty()
	public MediaType mediaType = MediaType.VIDEO;
	
	/**
	 * 视频片段的宽高
	 */
	@JsonProperty()
	public int width=480;
	@JsonProperty()
	public int height=480;
	
	/**
	 * 视频片段关联的视频文件，请确保该路径在磁盘上可见
	 */
	@JsonProperty("src")
	private String src;
	
	
	/**
	 * 视频片段的持续时间，以纳秒为单位
	 */
	private long _DurationNano;
	/**
	 * Carries no JsonProperty and is transient, so it is never saved; every new or loaded clip
	 * starts as READY.
	 */
	private transient State _State=State.READY;
	
	/**
	 * 操作状态
	 */
	public enum State {
		/**
		 * 正在录制
		 */
		CAPTURING,
		/**
		 * 就绪
		 */
		READY,
		/**
		 * 完成
		 */
		COMPLETED,
		/**
		 * 选中,用于多选
		 */
		SELECTED,
	}

	/** 旋转角度 */
	public int rotation = 0;

	/**
	 * Saved in JSON together with cropPhotoPath, unlike rotation, which has no JsonProperty and is
	 * not persisted.
	 */
	@JsonProperty()
	public boolean isCouldCrop;
	@JsonProperty()
	public String cropPhotoPath;

	/**
	 * Not annotated, so the thumbnail path is lost on a JSON round trip and must be set again.
	 */
	private String thumbnailPath = null;
	
	/**
	 * Final and owned by the clip; setDisplayMatrix copies values into it, so a caller's matrix is
	 * never linked to the clip.
	 */
	private final Matrix _DisplayMatrix=new Matrix();


	public void setPath(String path){
		src=path;
	}
	public String getPath(){
		return src;
	}
	
	/** 是否是静态图片 */
	public boolean isImage() {
		return mediaType.matches(MediaType.IMAGE);
	}

	/** 是否是视频文件 */
	public boolean isVideo() {
		return mediaType.matches(MediaType.VIDEO);
	}

	/**
	 * 设置时间
	 * 
	 * @param msDuration
	 *            时间长度，毫秒为单位
	 */
	@Deprecated
	@JsonProperty("duration")
	public void setDurationMilli(long msDuration) {
		// Used only when reading old data, because the getter is ignored; for example 1500 ms
		// becomes 1,500,000,000 ns.
		_DurationNano=TimeUnit.MILLISECONDS.toNanos(msDuration);
	}

	@Deprecated
	@JsonIgnore
	public long getDurationMilli() {
		// Truncates, so 1,999,999 ns reads back as 1 ms.
		return TimeUnit.NANOSECONDS.toMillis(_DurationNano);
	}
	
	@JsonProperty("durationNano")
	public void setDurationNano(long nanoDuration){
		_DurationNano=nanoDuration;
	}
	
	@JsonProperty("durationNano")
	public long getDurationNano(){
		return _DurationNano;
	}
	
	public State getState(){
		return _State;
	}
	
	public void setState(State state){
		_State=state;
	}
	

	@Deprecated
	public int getRotation() {
		return rotation;
	}

	public void setThumbnailPath(String path) {
		thumbnailPath = path;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	
	@JsonProperty("skinBeautifier")
	@Deprecated
	public boolean getMirrored(){
		// Always writes skinBeautifier as false; there is no setter, so a loaded value is dropped
		// through ignoreUnknown.
		return false;
	}
	
	
	/**
	 * 获取渲染时的显示矩阵
	 */
	public void getDisplayMatrix(Matrix out){
		out.set(_DisplayMatrix);
	}


	/**
	 * 获取渲染时的显示矩阵
	 */
	@JsonProperty("displayMatrix")
	public Matrix getDisplayMatrix() {
		// Returns the internal matrix itself, so any change the caller makes alters the clip; use
		// the Matrix-out overload for a copy.
		return _DisplayMatrix;
	}
	
	@JsonProperty("displayMatrix")
	public void setDisplayMatrix(Matrix in){
		_DisplayMatrix.set(in);
	}
	
	
	@Override
	public String toString() {
		return "[videoFile:" + src + ", durationNano:" + _DurationNano + "]";
	}
	
	

	/**
	 * 检查文件是否存在，视频片段还需时长大于0
	 */
	public boolean validate(){
		
		// A null src makes the File constructor throw NullPointerException rather than return
		// false.
		if(!new File(src).exists())
			return false;
		
		// Images pass with any duration; only videos need one above zero.
		if(isVideo()&&(this.getDurationNano()<=0))
			return false;
		
		return true;
	}
}
