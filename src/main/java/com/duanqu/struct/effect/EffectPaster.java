/*
 * Sticker effect created from a path passed to the base class's setPath, exposing a readiness flag
 * and float width and height.
 */
package com.duanqu.struct.effect;

/**
 * 贴纸类
 * 
 */
public class EffectPaster extends EffectBase {

	private boolean isPasterReady;
	private float width;
	private float height;

	/**
	 * @param path 贴纸路径
	 */
	public EffectPaster(String path) {
		this.setPath(path);
	}

	public boolean isPasterReady() {
		return isPasterReady;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
