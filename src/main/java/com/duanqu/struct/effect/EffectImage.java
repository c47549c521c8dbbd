package com.duanqu.struct.effect;

import android.graphics.Bitmap;

/**
 * 水印类
 * 
 */
public class EffectImage extends EffectBase {

	// 图片Bitmap
	private Bitmap bitmap;

	/**
	 * @param bitmap
	 *            图片Bitmap
	 */
	public EffectImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * @param filepath
	 *            图片路径
	 */
	public EffectImage(String filepath) {
		// Only the path is kept here, so getBitmap() returns null for images built this way.
		this.setPath(filepath);
	}

	// 返回图片资源
	public Bitmap getBitmap() {
		return bitmap;
	}
}
