/* Replaces the management console's SNMP library (ni.snmplib): real SNMP through snmp4j. */
package ni.snmplib;

import org.snmp4j.PDU;

public class SnmpV2CPayloadReq extends SnmpPayloadReqBase {

	public SnmpV2CPayloadReq() {
		super(new PDU());
	}
}
