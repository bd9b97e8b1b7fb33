package ru.zendavex.utill;

import android.util.Log;

/**
 * Thin wrapper where each method forwards to one android.util.Log level.
 */
public class Logger {

	/**
	 * Always true, so verbose calls always log.
	 */
	private static final boolean VERBOSE = true;
	private static final String STR_VERBOSE = "VERBOSE";

	/**
	 * logInfo - just show message
	 */
	public static void logInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * logDebug - debug string information
	 */
	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * logError - error information
	 */
	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * logError - error information includes Exception's message
	 */
	public static void logError(String tag, Throwable tr) {
		Log.e(tag, tr.getMessage(), tr);
	}

	/**
	 * logError - error information includes custom message and Exception's
	 * message
	 */
	public static void logError(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	/**
	 * logWarning - warning information
	 */
	public static void logWarning(String tag, String msg) {
		Log.w(tag, msg);
	}

	/**
	 * logWarning - warning information includes Exception's message
	 */
	public static void logWarning(String tag, Throwable tr) {
		Log.w(tag, tr);
	}

	/**
	 * logWarning - warning information includes custom message and Exception's
	 * message
	 */
	public static void logWarning(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}

	/**
	 * logVerbose - verbose information. Works only if VERBOSE
	 */
	public static void logVerbose(String tag, String msg) {
		// Logged at info level under the fixed tag VERBOSE, with the caller's tag put in front of
		// the message, e.g. "Chat hello".
		if (VERBOSE)
			Log.i(STR_VERBOSE, String.format("%s %s", tag, msg));
	}

	/**
	 * logVerbose - verbose information. Works only if VERBOSE
	 */
	public static void logVerbose(String tag, String format, Object... args) {
		// tag fills the leading %s, and the caller's format follows "[tag]: ".
		if (VERBOSE)
			Log.i(STR_VERBOSE, String.format("[%s]: ", tag) + String.format(format, args));
	}

}
