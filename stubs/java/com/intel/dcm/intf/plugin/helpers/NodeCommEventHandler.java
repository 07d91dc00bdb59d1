/* Stand-in for the management console's (Intel DCM) plug-in API: only what the BelvaRex plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

/**
 * Every node call answers through this handler: its result, or the exception it failed with.
 */
public interface NodeCommEventHandler {
	void handleEvent(Object result, Exception error);
}
