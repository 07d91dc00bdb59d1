/* Replaces the management console's SNMP library (ni.snmplib): real SNMP through snmp4j. */
package ni.snmplib;

import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;

import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

public class SnmpV3Impl extends SnmpBaseImpl {
	private OctetString user;
	private int securityLevel;

	private static OID protocol(SnmpAlgorithm algorithm) {
		if (algorithm == null) {
			return null;
		}
		switch (algorithm) {
		case MD5:
			return AuthMD5.ID;
		case SHA:
			return AuthSHA.ID;
		case DES:
			return PrivDES.ID;
		default:
			return PrivAES128.ID;
		}
	}

	private static OctetString secret(String password) {
		return password == null ? null : new OctetString(password);
	}

	/**
	 * @param securityLevel 0 = noAuthNoPriv, 1 = authNoPriv, 2 = authPriv
	 */
	public void setUSMParam(byte securityLevel, String user, SnmpAlgorithm authAlgorithm, String authPassword,
			SnmpAlgorithm privAlgorithm, String privPassword) {
		this.user = new OctetString(user);
		this.securityLevel = securityLevel == 2 ? SecurityLevel.AUTH_PRIV
				: securityLevel == 1 ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV;
		usm.addUser(this.user, new UsmUser(this.user, protocol(authAlgorithm), secret(authPassword),
				protocol(privAlgorithm), secret(privPassword)));
	}

	@Override
	Target<UdpAddress> createTarget() {
		UserTarget<UdpAddress> target = new UserTarget<UdpAddress>();
		target.setVersion(SnmpConstants.version3);
		target.setSecurityName(user);
		target.setSecurityLevel(securityLevel);
		return target;
	}
}
