/*
 * Each of the five level methods funnels into log. log filters against the static level, picks the
 * matching Log call and appends a timestamped line to a buffer shared by all threads.
 * getLatestMessages copies that buffer under the same lock.
 */
package com.dorvatec;

import android.util.Log;

import java.util.LinkedList;

/**
 * Logs through android.util.Log under the tag name, skipping messages below the level, and keeps
 * the latest logged lines so that every incident can carry them.
 */
public class Logger {

	/**
	 * The declaration order is the severity order that log compares with compareTo, so a new level
	 * must be placed by severity.
	 */
	public enum LoggerLevel { TRACE, DEBUG, INFO, WARN, ERROR }

	private static final int MAX_LATEST_MESSAGES = 100;

	private static LoggerLevel mLevel = LoggerLevel.INFO;
	private static String mTagName = DorvaTecConst.LOG_TAG;
	private static final LinkedList<String> mLatestMessages = new LinkedList<String>();

	public static void setLevel(LoggerLevel level) {
		mLevel = level;
	}

	public static void setTagName(String tagName) {
		mTagName = tagName;
	}

	public static void trace(String format, Object... args) {
		log(LoggerLevel.TRACE, format, args);
	}

	public static void debug(String format, Object... args) {
		log(LoggerLevel.DEBUG, format, args);
	}

	public static void info(String format, Object... args) {
		log(LoggerLevel.INFO, format, args);
	}

	public static void warn(String format, Object... args) {
		log(LoggerLevel.WARN, format, args);
	}

	public static void error(String format, Object... args) {
		log(LoggerLevel.ERROR, format, args);
	}

	/**
	 * @return The latest logged lines, oldest first, one a line
	 */
	public static String getLatestMessages() {
		StringBuilder sb = new StringBuilder();
		synchronized (mLatestMessages) {
			for (String line : mLatestMessages)
				sb.append(line).append('\n');
		}
		return sb.toString();
	}

	private static void log(LoggerLevel level, String format, Object... args) {
		if (level.compareTo(mLevel) < 0)
			return;
		// With no args the format is logged as is, so a literal % in it is never parsed by
		// String.format.
		String message = args.length == 0 ? format : String.format(format, args);
		switch (level) {
			case TRACE: Log.v(mTagName, message); break;
			case DEBUG: Log.d(mTagName, message); break;
			case INFO: Log.i(mTagName, message); break;
			case WARN: Log.w(mTagName, message); break;
			default: Log.e(mTagName, message); break;
		}
		synchronized (mLatestMessages) {
			// Each line is the millis, the level name and the message, e.g. "<millis> ERROR shown
			// 2". Lines are added one at a time, so removing the single oldest line keeps the
			// buffer at 100 at most.
			mLatestMessages.add(System.currentTimeMillis() + " " + level + " " + message);
			if (mLatestMessages.size() > MAX_LATEST_MESSAGES)
				mLatestMessages.removeFirst();
		}
	}
}
