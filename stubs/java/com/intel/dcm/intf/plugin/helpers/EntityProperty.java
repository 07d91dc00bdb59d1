/* Stand-in for the management console's (Intel DCM) plug-in API: only what the BelvaRex plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

/**
 * Names of the node properties that the console hands to a plug-in.
 */
public enum EntityProperty {
	SNMP_ADDRESS, SNMP_PROTOCOL, SNMP_COMMUNITY_STRING, SNMP_USER,
	SNMP_AUTHENTICATION_PASSWORD, SNMP_AUTHENTICATION_PROTOCOL,
	SNMP_ENCRYPTION_PASSWORD, SNMP_ENCRYPTION_PROTOCOL,
	REQUESTED_TIMEOUT, ENTITY_TYPE, ASSET_TAG, NODE_IDRAC_TYPE, BLADE_FORM_FACTOR,
	MGMT_CONSOLE_URL, IDRAC_TAG, FIRMWARE_VERSION, MGMT_PROCESSOR_TYPE, BMC_GUID
}
