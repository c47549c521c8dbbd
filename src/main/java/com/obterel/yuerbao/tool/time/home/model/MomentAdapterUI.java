/*
 * Declares a long date with a getter and a setter that returns a MomentAdapterUI.
 */
package com.obterel.yuerbao.tool.time.home.model;

public interface MomentAdapterUI {
	public MomentAdapterUI setDate(long date);
	public long getDate();
}
