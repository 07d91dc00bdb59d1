/* Stand-in for the management console's (Intel DCM) plug-in API: only what the BelvaRex plug-in uses. */
package com.intel.dcm.core;

public class PluginLogger {

	public static void error(String message) {
		System.err.println("ERROR " + message);
	}

	public static void debug(String message) {
		System.err.println("DEBUG " + message);
	}

	public static void trace(String message) {
		System.err.println("TRACE " + message);
	}
}
