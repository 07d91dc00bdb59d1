/* Stand-in for the management console's (Intel DCM) plug-in API: only what the BelvaRex plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

public class NodeSysInfo {
	public String deviceModel;
	public String nodePlatformId;
	public String assetTag;
	public String deviceType;
}
