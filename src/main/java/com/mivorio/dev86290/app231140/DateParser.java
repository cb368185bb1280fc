package com.mivorio.dev86290.app231140;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses feed dates: RSS (RFC 822, with or without the day name and seconds, numeric or named
 * zones) and ISO 8601 (date and time with a zone or 'Z', or a date alone).
 */
final class DateParser {

	private static final String[] PATTERNS = {
		"EEE, d MMM yyyy HH:mm:ss Z",
		"EEE, d MMM yyyy HH:mm:ss z",
		"EEE, d MMM yyyy HH:mm Z",
		"EEE, d MMM yyyy HH:mm z",
		"d MMM yyyy HH:mm:ss Z",
		"d MMM yyyy HH:mm:ss z",
		"yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
		"yyyy-MM-dd'T'HH:mm:ssXXX",
		"yyyy-MM-dd'T'HH:mmXXX",
		"yyyy-MM-dd",
	};

	private DateParser() {
	}

	/** The date, or null when the text is null or matches no pattern in full. */
	static Date parse(String text) {
		if (text == null)
			return null;
		String s = text.trim();
		for (String pattern : PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(s, position);
			if (date != null && position.getIndex() == s.length())
				return date;
		}
		return null;
	}
}
