package com.ibm.ftt.common.tracing;

/**
 * Writes trace lines to standard error.
 */
public class Trace {

	public static void trace(Object source, String pluginId, int level, String message) {
		System.err.println(pluginId + " " + source.getClass().getName() + ": " + message);
	}
}
