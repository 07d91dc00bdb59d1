/* Replaces the management console's SNMP library (ni.snmplib): real SNMP through snmp4j. */
package ni.snmplib;

import org.snmp4j.mp.SnmpConstants;

public class SnmpV2CImpl extends SnmpV1Impl {

	@Override
	int version() {
		return SnmpConstants.version2c;
	}
}
