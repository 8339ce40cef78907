package com.norvaro.utils;

import android.content.Context;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. "YMD" is yyyy-MM-dd, the server and comparison form. The display form is
 * dd-MM-yyyy. String helpers give "" for null input.
 */
public class ConvertDate {

	static final String YMD = "yyyy-MM-dd";
	static final String DMY = "dd-MM-yyyy";

	/**
	 * Server date forms tried, in order, when reading a date or date-time.
	 */
	private static final String[] SERVER_FORMATS = {
			"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS",
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm", "M/d/yyyy h:mm:ss a",
			"M/d/yyyy H:mm:ss", "M/d/yyyy", YMD};

	private static String format(Date d, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(d);
	}

	/**
	 * Parses the whole text (trimmed) strictly with pattern, or returns null.
	 */
	private static Date parse(String s, String pattern) {
		if (s == null)
			return null;
		String t = s.trim();
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date d = f.parse(t, pos);
		if (d == null || pos.getIndex() != t.length())
			return null;
		return d;
	}

	private static Date parseServer(String s) {
		for (String p : SERVER_FORMATS) {
			Date d = parse(s, p);
			if (d != null)
				return d;
		}
		// Any other date-time that starts with a date, e.g. "2024-03-05T10:00:00.1234567+05:30",
		// is read by its date part.
		if (s != null) {
			String t = s.trim();
			int cut = t.indexOf('T') > 0 ? t.indexOf('T') : t.indexOf(' ');
			if (cut > 0)
				return parse(t.substring(0, cut), "y-M-d");
		}
		return null;
	}

	/**
	 * Today as yyyy-MM-dd.
	 */
	public static String getCurrendDateYMD2() {
		return format(new Date(), YMD);
	}

	/**
	 * Now as yyyy-MM-dd HH:mm:ss.SSS, for logs.
	 */
	public static String getCurrendDateTime2() {
		return format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * Now as yyyy-MM-dd HH:mm:ss, sent as CreatedTime and the like.
	 */
	public static String getCurrendDateTime3() {
		return format(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Pads y-M-d to yyyy-MM-dd, e.g. "2024-3-5" gives "2024-03-05". Unparseable text is returned
	 * as given.
	 */
	public static String sameYMD(String ymd) {
		if (ymd == null)
			return "";
		Date d = parse(ymd, "y-M-d");
		return d == null ? ymd : format(d, YMD);
	}

	/**
	 * A server date-time such as "2024-03-05T00:00:00" or "2024-03-05 10:00:00" as yyyy-MM-dd.
	 */
	public static String sameYMDT(String serverDateTime) {
		if (serverDateTime == null)
			return "";
		String s = serverDateTime.trim();
		// The date part ends at the 'T' or the space; "yyyy-MM-dd..." without either keeps its
		// first 10 characters.
		int cut = s.indexOf('T') > 0 ? s.indexOf('T') : s.indexOf(' ');
		if (cut > 0)
			s = s.substring(0, cut);
		else if (s.length() > 10)
			s = s.substring(0, 10);
		return sameYMD(s);
	}

	/**
	 * d-M-yyyy to yyyy-MM-dd, e.g. "5-3-2024" gives "2024-03-05". Unparseable text is returned as
	 * given.
	 */
	public static String ddTOyy2(String dmy) {
		if (dmy == null)
			return "";
		Date d = parse(dmy, "d-M-y");
		return d == null ? dmy : format(d, YMD);
	}

	/**
	 * yyyy-MM-dd or a server date-time as dd-MM-yyyy. "" and unparseable text are returned as
	 * given.
	 */
	public static String yyTOdd2(String ymdOrDateTime) {
		if (ymdOrDateTime == null)
			return "";
		Date d = parseServer(ymdOrDateTime);
		return d == null ? ymdOrDateTime : format(d, DMY);
	}

	/**
	 * A server date or date-time for display: dd-MM-yyyy, with " hh:mm a" added when the value
	 * has a time other than midnight. Unparseable text is returned as given.
	 */
	public static String yyTOdd3(String serverDateTime) {
		if (serverDateTime == null)
			return "";
		Date d = parseServer(serverDateTime);
		if (d == null)
			return serverDateTime;
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		if (c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0)
			return format(d, DMY);
		return format(d, DMY + " hh:mm a");
	}

	/**
	 * A server date as dd-MM-yyyy. Throws IllegalArgumentException when it cannot be read, so the
	 * caller can show the raw value.
	 */
	public static String yyTOdd(String serverDate) {
		Date d = parseServer(serverDate);
		if (d == null)
			throw new IllegalArgumentException("Unparseable date: " + serverDate);
		return format(d, DMY);
	}

	/**
	 * Date as yyyy-MM-dd, "" for null.
	 */
	public static String getDateToYMD(Date date) {
		return date == null ? "" : format(date, YMD);
	}

	/**
	 * Date as dd-MM-yyyy, "" for null.
	 */
	public static String getDateToDMY(Date date) {
		return date == null ? "" : format(date, DMY);
	}

	/**
	 * Parses d-M-yyyy from a date picker, e.g. "5-3-2024". Null when unparseable.
	 */
	public static Date getDateFromDMY(String dmy) {
		return parse(dmy, "d-M-y");
	}

	/**
	 * Parses the login's Fyrfrdt/Fyrtodt, "M/d/yyyy h:mm:ss a" (e.g. "4/1/2024 12:00:00 AM"),
	 * also yyyy-MM-dd and yyyy-MM-dd'T'HH:mm:ss. Never null: anything else gives today.
	 */
	public static Date getDateFromMDYHMSA2(String s) {
		Date d = parseServer(s);
		return d == null ? new Date() : d;
	}

	/**
	 * True when date lies in the financial year [Fyrfrdt, Fyrtodt] of the session, counting whole
	 * days. A missing or unreadable bound is not checked. False for null.
	 */
	public static boolean isValidDate(Context context, Date date) {
		if (date == null)
			return false;
		Date from = fyrBound(MySession.getFyrfrdt(context));
		Date to = fyrBound(MySession.getFyrtodt(context));
		String d = getDateToYMD(date);
		if (from != null && d.compareTo(getDateToYMD(from)) < 0)
			return false;
		if (to != null && d.compareTo(getDateToYMD(to)) > 0)
			return false;
		return true;
	}

	/**
	 * date when it is valid, otherwise clamped into the financial year: Fyrtodt when after it,
	 * Fyrfrdt when before it. Today when date is null. Never null. The String is unused.
	 */
	public static Date isValidDate(Context context, Date date, String unused) {
		if (date == null)
			date = new Date();
		if (isValidDate(context, date))
			return date;
		Date from = fyrBound(MySession.getFyrfrdt(context));
		Date to = fyrBound(MySession.getFyrtodt(context));
		String d = getDateToYMD(date);
		if (to != null && d.compareTo(getDateToYMD(to)) > 0)
			return to;
		if (from != null)
			return from;
		return date;
	}

	/**
	 * A financial-year bound from the session, or null when missing or unreadable.
	 */
	private static Date fyrBound(String s) {
		if (s == null || s.trim().equals("") || s.trim().equalsIgnoreCase("null"))
			return null;
		return parseServer(s);
	}

	/**
	 * The day of month of a yyyy-MM-dd date, e.g. "05". "" for null or unreadable.
	 */
	public static String getDayFromYMD(String ymd) {
		Date d = parse(ymd, "y-M-d");
		return d == null ? "" : format(d, "dd");
	}

	/**
	 * The month-year label of a yyyy-MM-dd date, e.g. "March-2024". "" for null or unreadable.
	 */
	public static String getMonthFromYMD(String ymd) {
		Date d = parse(ymd, "y-M-d");
		return d == null ? "" : format(d, "MMMM-yyyy");
	}
}
