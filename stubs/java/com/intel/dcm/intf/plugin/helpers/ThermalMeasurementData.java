/* Stand-in for the management console's (Intel DCM) plug-in API: only what the BelvaRex plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

public class ThermalMeasurementData {
	public int currentValue;
	public int avgValue;
	public int minValue;
	public int maxValue;
}
