/*
 * Gson model for the recipe block attached to a post. Cooking time and suitable age arrive as id
 * and text pairs, and the ingredients arrive as one string.
 */
package com.obterel.yuerbao.forum.postdetail.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.nuwa.Hack;

public class Recipe extends BaseModel {

	@SerializedName("time")
	public TimeCost mTimeCost;

	@SerializedName("age")
	public AgeFit mAgeFit;

	@SerializedName("ingredients")
	public String mIngredient;

	public Recipe() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	/**
	 * toString returns only the text, so the object prints as its label, or as null when the text
	 * was absent.
	 */
	public static class TimeCost {

		@SerializedName("time_id")
		public int timeId;

		@SerializedName("text")
		public String text;

		@Override
		public String toString() {
			return text;
		}
	}

	public static class AgeFit {

		@SerializedName("age_id")
		public int ageId;

		@SerializedName("text")
		public String text;

		@Override
		public String toString() {
			return text;
		}
	}
}
