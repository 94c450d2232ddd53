/*
 * Formats a millisecond duration as H:M:SS, or M:SS under an hour, with only the seconds
 * zero-padded.
 */
package com.peltenor.ieltspreparation.helper;

public class TimeFormatter {

	public TimeFormatter() {
	}

	/**
	 * For example 3725000 ms gives 1 hour with 125000 left, 2 minutes with 5000 left and 5
	 * seconds, so "1:2:05".
	 */
	public String formatDuration(long durationInMilliseconds) {
		int hours, minutes, seconds;
		hours = (int) (durationInMilliseconds / (3600 * 1000));
		long remaining = durationInMilliseconds % (3600 * 1000);

		minutes = (int) remaining / (60 * 1000);
		remaining = remaining % (60 * 1000);

		seconds = (int) remaining / 1000;

		String hourString = "";
		if (hours > 0) {
			hourString = hours + ":";
		}

		String minuteString = minutes + ":";

		String secondString = "";
		if (seconds < 10) {
			secondString = "0" + seconds;
		} else {
			secondString = "" + seconds;
		}

		return hourString + minuteString + secondString;
	}
}
