/*
 * Event that carries the age the user chose as an int.
 */
package com.valsaro.android.audio.event;

public class AgeSelectedEvent {

	public int age;

	public AgeSelectedEvent(int age) {
		this.age = age;
	}
}
