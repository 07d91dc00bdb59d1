/* Replaces the management console's SNMP library (ni.snmplib): real SNMP through snmp4j. */
package ni.snmplib;

public interface SnmpGetResponseListener {
	void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx);
}
