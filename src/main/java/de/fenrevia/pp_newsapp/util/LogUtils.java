/*
 * Offers static log calls for messages and throwables; both bodies are empty.
 */
package de.fenrevia.pp_newsapp.util;

public class LogUtils {
	
	public static void log(String logString) {
	}

	public static void log(Throwable logThrowable) {
	}
}
