/* Stand-in for the management console's (Intel DCM) plug-in API: only what the BelvaRex plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

public class Option {
	private final OptionType type;
	private final String value;

	public Option(OptionType type, String value) {
		this.type = type;
		this.value = value;
	}
}
