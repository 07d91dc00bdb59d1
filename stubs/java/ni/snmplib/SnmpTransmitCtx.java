/* Replaces the management console's SNMP library (ni.snmplib): real SNMP through snmp4j. */
package ni.snmplib;

/**
 * What came of an asynchronous request: error is null on success, a SnmpCommunicationException
 * when nothing answered, a PluginOperationFailedException (END_OF_MIBVIEW) when the agent's view ended.
 */
public class SnmpTransmitCtx {
	public Exception error;
}
