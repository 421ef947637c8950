package com.dorsator.mubbl.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date strings shared by the app and its server: ISO-8601, "yyyy-MM-dd'T'HH:mm:ss'Z'".
 *
 * The app keeps a date as the wall-clock fields of a Calendar: calendarToString writes the
 * calendar's fields and stringToCalendar reads them back, so a date written and read again is
 * the same instant. Event start and end are kept in UTC (the caller converts with
 * timezone.TimeZone before writing); the server's own dates are UTC.
 */
public class DateTime {
	private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	public interface DateTimeSetListener {
		void onDateTimeSet(Calendar calendar, String calendarText);
	}

	private static String format(Date date, TimeZone zone) {
		SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
		format.setTimeZone(zone);
		return format.format(date);
	}

	private static Calendar parse(String string, TimeZone zone) {
		if (string == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
		format.setTimeZone(zone);
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(string));
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}

	public static String calendarToString(Calendar calendar) {
		return format(calendar.getTime(), TimeZone.getDefault());
	}

	public static Calendar stringToCalendar(String string) {
		return parse(string, TimeZone.getDefault());
	}

	/**
	 * An instant (e.g. a token expiry), written in UTC.
	 */
	public static String dateToString(Date date) {
		return format(date, UTC);
	}

	public static Calendar copyDate(Calendar calendar) {
		return (Calendar) calendar.clone();
	}

	/**
	 * Reads a local date and gives its UTC wall-clock time.
	 */
	public static Calendar convertLocalDateToUTC(String localDate) {
		Calendar calendar = stringToCalendar(localDate);
		calendar.add(Calendar.MILLISECOND, -TimeZone.getDefault().getOffset(calendar.getTimeInMillis()));
		return calendar;
	}

	/**
	 * Reads a UTC date and gives it in the device's time zone.
	 */
	public static Calendar convertDateByCurrentTimeZone(String utcDate) {
		return parse(utcDate, UTC);
	}

	/**
	 * "5 minutes ago" for a UTC date.
	 */
	public static String getTimeAgoString(String utcDate) {
		Calendar calendar = parse(utcDate, UTC);
		if (calendar == null) {
			return "";
		}
		return DateUtils.getRelativeTimeSpanString(calendar.getTimeInMillis(), System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS).toString();
	}

	public static String calendarToEventShortDateString(Calendar calendar) {
		return new SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(calendar.getTime());
	}

	public static String calendarToEventTimeString(Calendar calendar) {
		return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(calendar.getTime());
	}

	public static DateFormat getUserDateFormat(Context context) {
		return android.text.format.DateFormat.getDateFormat(context);
	}

	public static DateFormat getUserTimeFormat(Context context) {
		return android.text.format.DateFormat.getTimeFormat(context);
	}

	public static int roundUp(int value, int multiple) {
		return (value + multiple - 1) / multiple * multiple;
	}

	/**
	 * Lets the user pick a date; the button shows it and the listener gets it.
	 */
	public static void showDatePicker(final Context context, final Button button, final DateTimeSetListener listener) {
		Calendar now = Calendar.getInstance();
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month, day);
				String text = getUserDateFormat(context).format(calendar.getTime());
				button.setText(text);
				listener.onDateTimeSet(calendar, text);
			}
		}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Lets the user pick a time of day; the button shows it and the listener gets it.
	 */
	public static void showTimePicker(final Context context, final Button button, final DateTimeSetListener listener) {
		Calendar now = Calendar.getInstance();
		new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				String text = getUserTimeFormat(context).format(calendar.getTime());
				button.setText(text);
				listener.onDateTimeSet(calendar, text);
			}
		}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
				android.text.format.DateFormat.is24HourFormat(context)).show();
	}
}
