package com.mivorio.dev86290.app231140;

/**
 * Text for play positions, durations, percentages and byte sizes.
 */
final class TimeFormat {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	private TimeFormat() {
	}

	/** A position in ms as "m:ss", or "h:mm:ss" from an hour on; zero or less is "0:00". */
	static String formatPosition(int millis) {
		return formatDuration(millis > 0 ? millis / 1000 : 0);
	}

	/** A duration in seconds as "m:ss", or "h:mm:ss" from an hour on; e.g. 3725 gives "1:02:05". */
	static String formatDuration(int seconds) {
		if (seconds < 0)
			seconds = 0;
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		int secs = seconds % 60;
		if (hours > 0)
			return String.format("%d:%02d:%02d", hours, minutes, secs);
		return String.format("%d:%02d", minutes, secs);
	}

	/** seconds as a whole percent of durationSeconds, e.g. 90 of 180 gives "50%". */
	static String formatPercent(int seconds, int durationSeconds) {
		int percent = durationSeconds > 0 ? (int) (seconds * 100L / durationSeconds) : 0;
		return percent + "%";
	}

	/** Bytes as kilobytes in an int, for a ProgressBar; both ends of a bar scale alike. */
	static int scaleBytes(long bytes) {
		return (int) (bytes / 1024);
	}

	/**
	 * A byte count in the largest unit that keeps the value at 1 or more, through a pattern of a
	 * number and a unit: "%.1f %s" gives e.g. "1.5 MB" for 1572864.
	 */
	static String formatBytesWithPattern(long bytes, String pattern) {
		double value = bytes;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(pattern, value, UNITS[unit]);
	}

	/**
	 * Progress and total through a pattern of two strings such as progress_size_format_string
	 * ("%1$s of %2$s"): e.g. "512.0 KB of 2.0 MB".
	 */
	static String formatProgress(long progress, long total, String pattern) {
		return String.format(pattern, formatBytesWithPattern(progress, "%.1f %s"),
				formatBytesWithPattern(total, "%.1f %s"));
	}
}
