/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp string into text for the user. getCurrentTime parses it
 * to epoch milliseconds, and the two public methods pass that value to Android DateUtils, either
 * as a relative span such as "5 minutes ago" or as a full date and time.
 */
package com.android.americanassist.afiliado.general.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormat {

	/**
	 * The pattern is read in the default time zone. If parsing fails, the calendar keeps the
	 * moment it was created, so the result is the current time.
	 */
	private static long getCurrentTime(String date) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		try {
			c.setTime(df.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return c.getTime().getTime();
	}

	public static String formatDateTime(String date, Context context) {
		return String.valueOf(DateUtils.getRelativeTimeSpanString(context, getCurrentTime(date), false));
	}

	public static String formatDateTimeFull(String date, Context context) {
		long initialDate = getCurrentTime(date);
		StringBuilder dateValue = new StringBuilder();
		Formatter formatter = new Formatter(dateValue);
		// Passing the same value as start and end formats a single instant rather than a range.
		DateUtils.formatDateRange(context, formatter, initialDate, initialDate,
		                          DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME, TimeZone.getDefault().getID());
		return dateValue.toString();
	}
}
