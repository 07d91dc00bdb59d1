/* Replaces the management console's SNMP library (ni.snmplib): real SNMP through snmp4j. */
package ni.snmplib;

import org.snmp4j.PDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * A request's PDU; the session sets its type when it sends it.
 */
public abstract class SnmpPayloadReqBase {
	final PDU pdu;

	SnmpPayloadReqBase(PDU pdu) {
		this.pdu = pdu;
	}

	public void addVar(int[] oid) {
		pdu.add(new VariableBinding(new OID(oid)));
	}

	public void addVar(VariableBinding vb) {
		pdu.add(vb);
	}
}
