package com.veldatro.plugins.pushnotification;

import com.google.gson.Gson;

/**
 * The hours in which notifications may appear, and the gap between notifications moved out of
 * the night. Read from the saved JSON by Gson; the field names are its keys.
 */
public class PNConfigData {
	int shouldAppearAfterInHours;
	int shouldAppearBeforeInHours;
	int rescheduleTimeGapInMinutes;

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
