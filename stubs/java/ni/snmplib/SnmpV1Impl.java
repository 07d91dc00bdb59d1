/* Replaces the management console's SNMP library (ni.snmplib): real SNMP through snmp4j. */
package ni.snmplib;

import org.snmp4j.CommunityTarget;
import org.snmp4j.Target;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

public class SnmpV1Impl extends SnmpBaseImpl {
	private String community;

	public void setCommunity(String community) {
		this.community = community;
	}

	int version() {
		return SnmpConstants.version1;
	}

	@Override
	Target<UdpAddress> createTarget() {
		CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>();
		target.setCommunity(new OctetString(community));
		target.setVersion(version());
		return target;
	}
}
