/* Stand-in for the management console's (Intel DCM) plug-in API: only what the BelvaRex plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

/**
 * MD5 and SHA authenticate, DES and AES encrypt.
 */
public enum SnmpAlgorithm {
	MD5, SHA, DES, AES
}
