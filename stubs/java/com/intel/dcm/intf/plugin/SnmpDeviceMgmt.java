/* Stand-in for the management console's (Intel DCM) plug-in API: only what the BelvaRex plug-in uses. */
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

public interface SnmpDeviceMgmt {
	/** Answers the list of variable bindings under oid. */
	void snmpWalk(NodeCommEventHandler nceh, String oid) throws PluginIllegalArgumentException;
}
