/*
 * Keeps an ordered list of recorded clip files in the app's external cache directory, tracks their
 * total length, and joins them into one MP4 with an optional PNG thumbnail. checkPath must run
 * first: it sets the directory that getClip uses to name new files, and it clears old files there.
 * In each recording cycle, getClip gives a fresh path, pushClip appends the clip, and stopCurClip
 * records its length and adds it to countTime. deletePart subtracts a clip's length and clipClear
 * resets the total. joinMp4 concatenates the clips and then calls createThumbnailPath, which needs
 * setSize and setThumbnailPath to have been called.
 */
package com.duanqu.qupai.minisdk.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.duanqu.qupai.media.VideoUtil;
import com.duanqu.qupai.minisdk.util.DebugUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MiniClipManager {
	/**
	 * Clips in recording order; joinMp4 concatenates them in this order.
	 */
	private Vector<Clip> clipArray;
	private Clip curClip;
	private Context context;

	public class Clip {
		private String filePath = null;
		private long timeLength = 0;
		private String thumbnailPath = null;

		public void setPath(String strPath) {
			filePath = strPath;
		}

		public String getPath() {
			return filePath;
		}

		public void setTimeLength(long timeLength) {
			this.timeLength = timeLength;
		}

		public long getTimeLength() {
			return timeLength;
		}

		public void setThumbnailPath(String thumbnailPath) {
			this.thumbnailPath = thumbnailPath;
		}

		public String getThumbnailPath() {
			return thumbnailPath;
		}
	}

	public MiniClipManager(Context cont) {
		clipArray = new Vector<Clip>();
		context = cont;
	}

	/**
	 * Thumbnail size in pixels; both must be positive before createThumbnailPath runs, because
	 * Bitmap.createBitmap rejects zero sizes.
	 */
	private int width, height;

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	private String curClipFile;
	private String curClipPath;
	private String curClipPngPath;

	final private String Tag = "qupai_" + "MiniClipManager";

	/**
	 * check or make dir
	 **/
	public int checkPath() {
		DebugUtil.logE("qupai clipmanager",
				"context.getExternalCacheDir()" + context.getExternalCacheDir());
		File sdFileTemp = context.getExternalCacheDir();
		int ret = 0;
		// Returns -1 when there is no external cache directory, and curClipPath is then left
		// unset.
		if (sdFileTemp == null) {
			ret = -1;
		} else {
			String sdCard = sdFileTemp.getAbsolutePath();
			curClipPath = sdCard + "/";
			DebugUtil.logE(Tag, curClipPath);
			File dir = new File(curClipPath);
			if (!dir.exists()) {
				dir.mkdirs();
			} else {
				// delete temp files
				String[] filesName = dir.list();
				DebugUtil.logE(Tag, "files" + filesName);
				for (int i = 0; filesName != null && i < filesName.length; i++) {
					File file = new File(dir.getPath() + "/" + filesName[i]);
					if (file.exists()) {
						file.delete();
					}
				}
			}
			ret = 0;
		}
		return ret;
	}

	/**
	 * Removes and returns the oldest clip's path without deleting its file or changing countTime;
	 * throws if the list is empty.
	 */
	public String popClip() {
		String path = clipArray.get(0).getPath();
		clipArray.remove(0);
		return path;
	}

	/**
	 * Names the new files after the current count, for example 2.mp4 and 2.yuv when two clips have
	 * been pushed; the clip is added to the list only by pushClip.
	 */
	public Clip getClip() {
		curClipFile = curClipPath + clipArray.size() + ".mp4";
		curClipPngPath = curClipPath + clipArray.size() + ".yuv";
		Clip clip = new Clip();
		clip.setPath(curClipFile);
		clip.setThumbnailPath(curClipPngPath);
		DebugUtil.logE(Tag, curClipFile);
		return clip;
	}

	public void pushClip(Clip clip) {
		clipArray.add(clip);
	}

	/**
	 * Applies the length to the most recently pushed clip; with no clips it does nothing, and
	 * countTime is unchanged.
	 */
	public void stopCurClip(long time) {
		if (clipArray.size() >= 1) {
			clipArray.get(clipArray.size() - 1).setTimeLength(time);
			countTime += time;
		}
	}

	public int getClipCount() {
		return clipArray.size();
	}

	public void clipClear() {
		while (clipArray.size() != 0) {
			File file = new File(clipArray.get(0).getPath());
			if (file.exists()) {
				file.delete();
			}
			clipArray.remove(0);
		}
		// time clear
		countTime = 0;
	}

	/**
	 * Returns -1 with no clips; otherwise it returns the VideoUtil result, or on success the
	 * thumbnail result, so a successful join with no thumbnail path set still returns -1.
	 */
	public synchronized int joinMp4(String outputPath) {
		DebugUtil.logE("qupai", "output " + outputPath);
		int clipCount = clipArray.size();
		if (clipCount == 0) {
			return -1;
		}
		int ret = 0;
		String[] inputPaths = new String[clipCount];
		for (int i = 0; i < clipCount; i++) {
			inputPaths[i] = clipArray.get(i).getPath();
			DebugUtil.logE("qupai", "input " + i + inputPaths[i]);
		}
		ret = VideoUtil.joinMp4(inputPaths, outputPath);
		DebugUtil.logE("qupai", "get thumbnailpath");

		// 合并视频文件结束之后做截图
		if (ret == 0)
			return createThumbnailPath(outputPath);
		else
			return ret;
	}

	/**
	 * index is 1-based: deletePart(1) removes the first clip and subtracts its recorded length
	 * from countTime.
	 */
	public synchronized int deletePart(int index) {
		if (index < 1 || index > clipArray.size()) {
			return -1;
		}
		File file = new File(clipArray.get(index - 1).getPath());
		long deleteTime = 0;
		deleteTime = clipArray.get(index - 1).getTimeLength();
		if (file.exists()) {
			file.delete();

		}
		clipArray.remove(index - 1);
		countTime = countTime - deleteTime;
		Log.e("pupai", "length = " + clipArray.size());
		return 0;
	}

	/**
	 * Sum of the recorded lengths of the clips still in the list.
	 */
	private long countTime = 0;

	/**
	 * get record count time
	 *
	 * @return time
	 */
	public long getCountTime() {
		return countTime;
	}

	private String thumbnailPath = null;

	/**
	 * set thumbnailPath
	 *
	 * @param strPath
	 */
	public void setThumbnailPath(String strPath) {
		thumbnailPath = strPath;
	}

	/**
	 * create thumbnail picture at the end of record
	 *
	 * @param videoPath
	 *            new mp4 path
	 * @return result : 0 successful and others failed
	 */
	public int createThumbnailPath(String videoPath) {
		// Stays -1 when no thumbnail path has been set.
		int result = -1;
		if (thumbnailPath != null) {
			// One ARGB int per pixel, passed to VideoUtil.getThumbnail and then used as the
			// bitmap's pixels.
			int[] thumbnailArray = new int[width * height];
			VideoUtil.getThumbnail(videoPath, width, height, thumbnailArray);
			Bitmap thumbnail;

			thumbnail = Bitmap.createBitmap(thumbnailArray, width, height,
					Bitmap.Config.ARGB_8888);
			try {
				// saveBitmap wraps I/O failures in a RuntimeException, which is caught here and
				// reported as -1.
				saveBitmap(thumbnail, thumbnailPath);
				result = 0;
			} catch (Exception e) {
				result = -1;
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * save bitmap to png file
	 *
	 * @param bitmap
	 *            source of the picture will be save
	 * @param strPath
	 *            save path
	 */
	private void saveBitmap(Bitmap bitmap, String strPath) {
		File file = new File(strPath);
		// An existing file is deleted first so that the new PNG replaces it.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// A false return from compress becomes an IOException and then a RuntimeException.
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
				out.flush();
				out.close();
			} else {
				throw new IOException("bitmap compress failed");
			}
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
