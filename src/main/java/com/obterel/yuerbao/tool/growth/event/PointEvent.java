/*
 * Carries an x/y pair; posting one makes GrowthFragment reload its data.
 */
package com.obterel.yuerbao.tool.growth.event;

public class PointEvent
{
	public float x;
	public float y;

	public PointEvent(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
