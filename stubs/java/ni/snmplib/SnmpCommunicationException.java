/* Replaces the management console's SNMP library (ni.snmplib): real SNMP through snmp4j. */
package ni.snmplib;

public class SnmpCommunicationException extends Exception {
	public enum SnmpCommunicationExceptionReason {
		TIME_OUT
	}

	private final SnmpCommunicationExceptionReason reason;

	public SnmpCommunicationException(SnmpCommunicationExceptionReason reason, String message) {
		super(message);
		this.reason = reason;
	}

	public SnmpCommunicationExceptionReason getReason() {
		return reason;
	}
}
