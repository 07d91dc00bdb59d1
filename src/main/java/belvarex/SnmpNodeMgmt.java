package belvarex;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.GroupMgmt;
import com.intel.dcm.intf.plugin.NodeControl;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.SnmpDeviceMgmt;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpPayloadReqBase;
import ni.snmplib.SnmpV1Impl;
import ni.snmplib.SnmpV1PayloadReq;
import ni.snmplib.SnmpV2CImpl;
import ni.snmplib.SnmpV2CPayloadReq;
import ni.snmplib.SnmpV3Impl;
import ni.snmplib.SnmpV3PayloadReq;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/*
 * SnmpNodeMgmt implementation contains member varibles and methods to session with snmp based nodes
 */
public class SnmpNodeMgmt implements NodeMgmt, GroupMgmt, NodeMonitoring, NodeControl, SnmpDeviceMgmt {

	// SNMP protocol properties
	private String protocol;
	/**
	 * Assigned by setProperties only after the value has resolved with InetAddress.getByName.
	 */
	public String address;
	private String user;
	private String communityName;
	private String authPass;
	private String privPass;
	private SnmpAlgorithm authAlg;
	private SnmpAlgorithm privAlg;
	/**
	 * Default used until a REQUESTED_TIMEOUT property replaces it. It is passed unchanged to the
	 * session's setTimeout.
	 */
	private int snmpTimeout = 2;
	/**
	 * Static, so one value is shared by every instance.
	 */
	public static int OutletNumber;

	public String entityType = null;

	public SnmpBaseImpl snmpSession;

	// hashmap storing the cached value of node properties
	public HashMap<String, String> catchedValue = new HashMap<String, String>();

	String deviceModel;
	int ifNumber;
	/**
	 * While this is null, thermal and instant power requests report unsupported through the
	 * handler.
	 */
	SnmpDeviceConfig snmpConfig = null;

	/**
	 * These names match the capability names looked up in snmpConfig by the measurement methods.
	 */
	public final String[] deviceCapTypes = { "INSTANT_POWER",
			"THERMAL"};


	/**
	 * One sampling range, minVal 1 to maxVal 3600, built once for the class and reported by
	 * getAvailableThermalSamplingPeriods.
	 */
	private static SamplingPeriod[] thermalSamplingPeriods = new SamplingPeriod[1];
	static {
		thermalSamplingPeriods[0] = new SamplingPeriod();
		thermalSamplingPeriods[0].minVal = 1;
		thermalSamplingPeriods[0].maxVal = 3600;
	}

	/**
	 * Returns null for a null or empty result and the whole result when no pattern is given.
	 * Otherwise it returns the first match of the pattern, or null when nothing matches. For
	 * example, parserStr "\\d+" with result "Temp 42 C" gives "42". The pattern is compiled on
	 * every call, so a malformed pattern throws PatternSyntaxException here.
	 */
	public String parseResult(String parserStr, String result) {
		String ret = null;

		if (result == null || result.isEmpty()) {
			return ret;
		}

		if (parserStr == null || parserStr.isEmpty()) {
			return result;
		}

		Pattern p = Pattern.compile(parserStr);
		Matcher m = p.matcher(result);
		if (m.find()) {
			ret = m.group();
		}

		return ret;
	}

	/**
	 * Sets the reference variables to the passed in properties
	 *
	 * @param nodeProperties
	 *            {@linkplain Properties} object with all the required properties
	 *            for communication with the node
	 * @return true if any properties are updated
	 * @throws PluginIllegalArgumentException
	 *             if any arguments are incorrect
	 */
	private boolean setProperties(final Properties nodeProperties)
			throws PluginIllegalArgumentException {

		// Incoming values are staged in these locals and copied to the fields only at the end. A
		// property set that fails any check therefore leaves the address, protocol and credentials
		// as they were.
		String newProtocol = null;
		String newAddress = null;
		String newUser = null;
		String newCommunityName = null;
		String newAuthPass = null;
		String newPrivPass = null;
		String newAuthProt = null;
		String newPrivProt = null;

		// Becomes true when any value differs from the one currently held, and is the value this
		// method returns. On the first call the fields are still null, so a valid address and
		// protocol always set it.
		boolean ret = false;

		// A missing key, a null value and an empty string are all rejected with the same message.
		if (!nodeProperties.containsKey(EntityProperty.SNMP_ADDRESS.toString())) {
			throw new PluginIllegalArgumentException(
					"Snmp Address cann't be empty");
		}
		// check node address
		String tmpAddress = nodeProperties
				.getProperty(EntityProperty.SNMP_ADDRESS.toString());
		if (tmpAddress == null) {
			throw new PluginIllegalArgumentException(
					"Snmp Address cann't be empty");
		}
		if (tmpAddress.length() == 0) {
			throw new PluginIllegalArgumentException(
					"Snmp Address cann't be empty");
		}

		try {
			// Resolves the address, which may involve a name lookup. A name that cannot be
			// resolved lands in the catch and is rejected as invalid.
			InetAddress host = InetAddress.getByName(tmpAddress);
			if (host != null) {
				newAddress = tmpAddress;
				if (!newAddress.equals(this.address)) {
					ret = true;
				}
			} else {
				newAddress = null;
			}
		} catch (Exception e) {
			newAddress = null;
			throw new PluginIllegalArgumentException(
					"Invalid SNMP Address");
		}

		// check protocol
		if (!nodeProperties.containsKey(EntityProperty.SNMP_PROTOCOL
				.toString())) {
			throw new PluginIllegalArgumentException(
					"Snmp Protocol cann't be empty");
		}
		newProtocol = nodeProperties
				.getProperty(EntityProperty.SNMP_PROTOCOL.toString());
		if (newProtocol == null) {
			throw new PluginIllegalArgumentException(
					"Snmp Address cann't be empty");
		}
		// The protocol is matched case-insensitively against the three SnmpConfig constants.
		// Anything else is rejected before any field is touched.
		if (!newProtocol.equalsIgnoreCase(SnmpConfig.SnmpV1)
				&& !newProtocol.equalsIgnoreCase(SnmpConfig.SnmpV2C)
				&& !newProtocol.equalsIgnoreCase(SnmpConfig.SnmpV3)) {
			throw new PluginIllegalArgumentException(
					"Snmp Protocol is invalid");
		}
		if (!newProtocol.equalsIgnoreCase(this.protocol)) {
			ret = true;
		}

		// check community name
		if (nodeProperties.containsKey(EntityProperty.SNMP_COMMUNITY_STRING
				.toString())) {
			newCommunityName = nodeProperties
					.getProperty(EntityProperty.SNMP_COMMUNITY_STRING
							.toString());
			// An empty community string is treated as absent, so the V1/V2C check below rejects
			// it.
			if (newCommunityName != null && newCommunityName.length() == 0) {
				newCommunityName = null;
			}
			// Only a non-empty value that differs from the current one sets ret. A name that is
			// removed does not by itself count as a change.
			if (newCommunityName != null
					&& !newCommunityName.equals(this.communityName)) {
				ret = true;
			}
		}

		// check user
		if (nodeProperties.containsKey(EntityProperty.SNMP_USER.toString())) {
			newUser = nodeProperties.getProperty(EntityProperty.SNMP_USER
					.toString());
			// An empty user name is treated as absent, so the V3 check below rejects it.
			if (newUser != null && newUser.length() == 0) {
				newUser = null;
			}
			if (newUser != null && !newUser.equals(this.user)) {
				ret = true;
			}
		}

		// check authentication password
		if (nodeProperties
				.containsKey(EntityProperty.SNMP_AUTHENTICATION_PASSWORD
						.toString())) {
			newAuthPass = nodeProperties
					.getProperty(EntityProperty.SNMP_AUTHENTICATION_PASSWORD
							.toString());
			if (newAuthPass != null && newAuthPass.length() == 0) {
				newAuthPass = null;
			}
			// These three checks together flag any difference in the password: newly set, removed,
			// or changed.
			if (newAuthPass != null && this.authPass == null) {
				ret = true;
			}
			if (newAuthPass == null && this.authPass != null) {
				ret = true;
			}
			if (newAuthPass != null && this.authPass != null
					&& !newAuthPass.equals(this.authPass)) {
				ret = true;
			}
			// check authentication protocol
			if (nodeProperties
					.containsKey(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL
							.toString())) {
				newAuthProt = nodeProperties
						.getProperty(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL
								.toString());
				if (SnmpAlgorithm.valueOf(newAuthProt) != this.authAlg) {
					ret = true;
				}
			}
		}

		// check Encryption password
		if (nodeProperties
				.containsKey(EntityProperty.SNMP_ENCRYPTION_PASSWORD.toString())) {
			newPrivPass = nodeProperties
					.getProperty(EntityProperty.SNMP_ENCRYPTION_PASSWORD
							.toString());
			if (newPrivPass != null && newPrivPass.length() == 0) {
				newPrivPass = null;
			}
			// These three checks together flag any difference in the encryption password: newly
			// set, removed, or changed.
			if (newPrivPass != null && this.privPass == null) {
				ret = true;
			}
			if (newPrivPass == null && this.privPass != null) {
				ret = true;
			}
			if (newPrivPass != null && this.privPass != null
					&& !newPrivPass.equals(this.privPass)) {
				ret = true;
			}
			// check encryption protocol
			if (nodeProperties
					.containsKey(EntityProperty.SNMP_ENCRYPTION_PROTOCOL
							.toString())) {
				newPrivProt = nodeProperties
						.getProperty(EntityProperty.SNMP_ENCRYPTION_PROTOCOL
								.toString());
				if (SnmpAlgorithm.valueOf(newPrivProt) != this.privAlg) {
					ret = true;
				}
			}
		}
		if (nodeProperties
				.containsKey(EntityProperty.REQUESTED_TIMEOUT.toString())) {
			// The value must be a plain integer, or parseInt throws NumberFormatException. It is
			// stored at once, before the checks below, so it stays updated even if one of them
			// rejects the properties.
			int newTimeout = Integer.parseInt(nodeProperties
					.getProperty(EntityProperty.REQUESTED_TIMEOUT.toString()));
			if (this.snmpTimeout != newTimeout) {
				this.snmpTimeout = newTimeout;
				ret = true;
			}
		}

		if (newAddress == null || newProtocol == null) {
			throw new PluginIllegalArgumentException(
					"mandatory property is missing");
		}

		// The protocol is stored in its SnmpConfig spelling whatever case it arrived in. This
		// keeps later comparisons consistent. V1 and V2C need a non-empty community name.
		if (newProtocol.equalsIgnoreCase(SnmpConfig.SnmpV1)) {
			newProtocol = SnmpConfig.SnmpV1;
			if (newCommunityName == null) {
				throw new PluginIllegalArgumentException(
						"SNMP V1: community name is missing");
			}
		}
		if (newProtocol.equalsIgnoreCase(SnmpConfig.SnmpV2C)) {
			newProtocol = SnmpConfig.SnmpV2C;
			if (newCommunityName == null) {
				throw new PluginIllegalArgumentException(
						"SNMP V2C: community name is missing");
			}
		}
		// V3 needs a user name. Encryption is accepted only together with authentication, which is
		// the same rule createSnmpSession enforces.
		if (newProtocol.equalsIgnoreCase(SnmpConfig.SnmpV3)) {
			newProtocol = SnmpConfig.SnmpV3;
			if (newUser == null) {
				throw new PluginIllegalArgumentException(
						"SNMP V3: user name is missing");
			}
			if (newPrivPass != null && newAuthPass == null) {
				throw new PluginIllegalArgumentException(
						"SNMP V3: encryption without authentication is not valid");
			}
		}

		if (nodeProperties.containsKey(EntityProperty.ENTITY_TYPE.toString())) {
			entityType = nodeProperties.getProperty(EntityProperty.ENTITY_TYPE
					.toString());
		}

		// Every credential is overwritten, so a key left out of nodeProperties clears the stored
		// value rather than keeping it. authAlg and privAlg are the exception: they keep their old
		// value when their key is absent.
		this.address = newAddress;
		this.protocol = newProtocol;
		this.communityName = newCommunityName;
		this.user = newUser;
		this.privPass = newPrivPass;
		this.authPass = newAuthPass;
		if (newAuthProt != null) {
			this.authAlg = SnmpAlgorithm.valueOf(newAuthProt);
		}
		if (newPrivProt != null) {
			this.privAlg = SnmpAlgorithm.valueOf(newPrivProt);
		}
		return ret;
	}

	/**
	 * Shared Utility method to throw an exception for unsupported functions
	 *
	 * @param nceh
	 *            {@linkplain NodeCommEventHandler} for notifying the calling Host
	 *            of the event
	 * @throws PluginIllegalArgumentException
	 *             if any arguments are incorrect
	 */
	private void unSupportFunction(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		// A null handler is the only case that throws. Otherwise the lack of support is reported
		// through the handler as PluginUnsupportedOperationException, with a null result.
		if (nceh == null) {
			throw new PluginIllegalArgumentException("callback handler is null");
		}
		nceh.handleEvent(null, new PluginUnsupportedOperationException());
	}

	/**
	 * Constructor requesting passing in of a {@linkplain Properties} object with
	 * the required properties
	 *
	 * @param nodeProperties
	 *            {@linkplain Properties} object with all the required properties
	 *            for communication with the node
	 */
	protected SnmpNodeMgmt(final Properties nodeProperties)
			throws PluginIllegalArgumentException {
		// All validation from setProperties applies, so invalid properties prevent construction.
		// The change flag is ignored here.
		setProperties(nodeProperties);
	}

	/**
	 * Create snmp session.
	 *
	 * @return snmp session based on settings
	 * @throws IOException
	 *             if create request failed
	 * @throws PluginInitializationException
	 *             if create request failed
	 * @throws PluginIllegalArgumentException
	 *             if gets wrong arguments
	 */
	public SnmpBaseImpl createSnmpSession() throws IOException,
			PluginInitializationException, PluginIllegalArgumentException {
		// A new session object is built on every call from the current field values. The protocol
		// branches compare case-insensitively. null is returned only for a protocol outside the
		// three constants, which setProperties does not store.
		if (this.protocol.equalsIgnoreCase(SnmpConfig.SnmpV1)) {
			SnmpV1Impl snmpv1 = new SnmpV1Impl();
			snmpv1.setTimeout(this.snmpTimeout);
			snmpv1.setAddress(this.address);
			snmpv1.setCommunity(this.communityName);
			return snmpv1;
		} else if (this.protocol.equalsIgnoreCase(SnmpConfig.SnmpV2C)) {
			SnmpV2CImpl snmpv2c = new SnmpV2CImpl();
			snmpv2c.setTimeout(this.snmpTimeout);
			snmpv2c.setAddress(this.address);
			snmpv2c.setCommunity(this.communityName);
			return snmpv2c;
		} else if (this.protocol.equalsIgnoreCase(SnmpConfig.SnmpV3)) {
			SnmpV3Impl snmpv3 = new SnmpV3Impl();
			snmpv3.setTimeout(this.snmpTimeout);
			snmpv3.setAddress(this.address);
			// security level: 0 = no auth/no priv, 1 = auth only, 2 = auth and priv
			byte secLevel = 0;
			if (this.authPass != null) {
				secLevel = 1;
			}
			// Privacy without authentication is refused here as well, in case the fields did not
			// pass through setProperties.
			if (this.authPass == null) {
				if (this.privPass != null) {
					throw new PluginInitializationException("Auth[" + authPass
							+ "]and Priv[****]are mismatch");
				}
			} else {
				if (this.privPass != null) {
					secLevel = 2;
				}
			}
			// authAlg and privAlg are passed as last stored, even when the security level does not
			// use them.
			snmpv3.setUSMParam(secLevel, this.user, this.authAlg, this.authPass,
					this.privAlg, this.privPass);
			return snmpv3;
		}
		return null;
	}

	/**
	 * Builds the request type matching the protocol. It must agree with the session from
	 * createSnmpSession, since snmpWalk pairs the two. null is returned for any other protocol.
	 */
	public SnmpPayloadReqBase createSnmpReq() throws IOException {
		if (this.protocol.equalsIgnoreCase(SnmpConfig.SnmpV1)) {
			return new SnmpV1PayloadReq();
		} else if (this.protocol.equalsIgnoreCase(SnmpConfig.SnmpV2C)) {
			return new SnmpV2CPayloadReq();
		} else if (this.protocol.equalsIgnoreCase(SnmpConfig.SnmpV3)) {
			return new SnmpV3PayloadReq();
		}
		return null;
	}

	/**
	 * Implements {@linkplain NodeMgmt#connect(NodeCommEventHandler)}
	 */
	@Override
	public void connect(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException,
			PluginInitializationException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}

		// Unlike the other issuing methods, connect passes the original exception to the handler
		// unwrapped.
		try {
			ConnectCallback handler = new ConnectCallback();
			handler.issue(nceh, this);
		} catch (Exception e) {
			nceh.handleEvent(null, e);
		}
	}

	/**
	 * Implements {@linkplain NodeMgmt#disconnect(NodeCommEventHandler)}
	 */
	@Override
	public void disconnect(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		nceh.handleEvent(true, null);
	}

	/**
	 * Requests the node system information; the result is delivered to the
	 * handler.
	 */
	public void getNodeSysInfo(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}

		// A failure while issuing is reported through the handler as
		// PluginOperationFailedException carrying only the message. It is not thrown.
		try {
			GetNodeSysInfoCallback handler = new GetNodeSysInfoCallback();
			handler.issue(nceh, this);
		} catch (Exception e) {
			nceh.handleEvent(null,
					new PluginOperationFailedException(e.getMessage()));
		}
	}

	/**
	 * Completes the system information request with an empty result.
	 */
	public void getNodeSysInfoBottomHalf(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		// Completes the request with both result and error null.
		nceh.handleEvent(null, null);
	}

	/**
	 * Implements {@linkplain NodeMgmt#setNodeEventsDestinationAddress
	 * (NodeCommEventHandler, InetAddress)}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void setNodeEventsDestinationAddress(
			final NodeCommEventHandler nceh, final InetAddress address)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMgmt#clearNodeEventsDestinationAddress
	 * (NodeCommEventHandler)}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void clearNodeEventsDestinationAddress(
			final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMgmt#sendTestPlatformEvent(NodeCommEventHandler)}
	 * .
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void sendTestPlatformEvent(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMgmt#registerOnEvents(NodeCommEventHandler,
	 * NodeCapabilityType[])}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void registerOnEvents(final NodeCommEventHandler nceh,
			final NodeCapabilityType[] eventTypes)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMgmt#deregisterOnEvents(NodeCommEventHandler,
	 * NodeCapabilityType[])}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void deregisterOnEvents(final NodeCommEventHandler nceh,
			final NodeCapabilityType[] eventTypes)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMgmt#getNodeSelState(NodeCommEventHandler)}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void getNodeSelState(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMgmt#getNodePowerOnOffState(NodeCommEventHandler)}
	 * .
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void getNodePowerOnOffState(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements
	 * {@linkplain NodeMgmt#setNodePowerOnOffState(NodeCommEventHandler,
	 * SystemOnStatusData, boolean)}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void setNodePowerOnOffState(final NodeCommEventHandler nceh,
			final SystemOnStatusData systemStatus, final boolean isGraceful)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMgmt#parsePlatformEvent(byte[])}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public PlatformEventData parsePlatformEvent(final byte[] rawEvent)
			throws PluginIllegalArgumentException {
		// Returns null rather than reporting unsupported, since there is no handler to notify.
		return null;
	}

	/**
	 * Implements {@linkplain NodeMgmt#getNodeSNMPEngineID()}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public byte[] getNodeSNMPEngineID() {
		// Returns null rather than reporting unsupported, since there is no handler to notify.
		return null;
	}

	/**
	 * Set Node properties through {@link #setProperties} which sets the
	 * values of the reference variables to those passed in
	 *
	 * Implements {@linkplain NodeMgmt#setNodeProperties(Properties)}
	 */
	@Override
	public boolean setNodeProperties(final Properties nodeProperties)
			throws PluginIllegalArgumentException,
			PluginInitializationException {
		// Returns the change flag from setProperties, which is true when any stored value differs
		// from before.
		if (nodeProperties != null) {
			return setProperties(nodeProperties);
		}
		throw new PluginIllegalArgumentException();
	}

	/**
	 * Implements {@linkplain NodeMgmt#getNodeCapabilities(NodeCommEventHandler)}.
	 */
	@Override
	public void getNodeCapabilities(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}

		// A failure while issuing is reported through the handler as
		// PluginOperationFailedException carrying only the message. It is not thrown.
		try {
			// create handler
			GetCapabilityCallback handler = new GetCapabilityCallback();
			handler.issue(nceh, this);
		} catch (Exception e) {
			nceh.handleEvent(null,
					new PluginOperationFailedException(e.getMessage()));
		}
	}

	/**
	 * Implements {@linkplain NodeMgmt#recycleNodeEventResource(NodeCommEventHandler,
	 * String)}.
	 *
	 * <br/>
	 * NOTE: we do not support events, so this is a no-op.
	 */
	@Override
	public void recycleNodeEventResource(final NodeCommEventHandler nceh,
			final String pefResource) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("callback handler is null");
		}

		// Acknowledges the request with both result and error null.
		nceh.handleEvent(null, null);
	}

	/**
	 * Implements {@linkplain NodeMgmt#verifyEventRoute(NodeCommEventHandler,
	 * InetAddress)}.
	 *
	 * <br/>
	 * NOTE: we do not support events.
	 */
	@Override
	public void verifyEventRoute(final NodeCommEventHandler nceh,
			final InetAddress localAddress) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMgmt#setNodeLocationInfo(NodeCommEventHandler,
	 * LocationInfo)}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void setNodeLocationInfo(final NodeCommEventHandler nceh,
			final LocationInfo info) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain GroupMgmt#getNodesInGroup(NodeCommEventHandler)}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void getNodesInGroup(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain GroupMgmt#getGroupedNodePropertyNameForID()}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public String getGroupedNodePropertyNameForID() {
		// Returns null rather than reporting unsupported, since there is no handler to notify.
		return null;
	}

	/**
	 * Implements {@linkplain GroupMgmt#disableGroupPolicyMgmt(NodeCommEventHandler)}
	 * .
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public String disableGroupPolicyMgmt(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
		// The handler has already been told the operation is unsupported, so null is the only
		// return value.
		return null;
	}

	/**
	 * Implements {@linkplain GroupMgmt#getEnclosuresInGroup(NodeCommEventHandler)}
	 * .
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void getEnclosuresInGroup(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMonitoring#getPSUPowerData(NodeCommEventHandler)}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void getPSUPowerData(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements
	 * {@linkplain NodeMonitoring#getNodeOutletThermalMeasurement(NodeCommEventHandler)}
	 * .
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void getNodeOutletThermalMeasurement(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMonitoring#getNodeAirflowMeasurement(NodeCommEventHandler)}
	 * .
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void getNodeAirflowMeasurement(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMonitoring#getNodeThermalMeasurement(NodeCommEventHandler)}
	 * .
	 */
	@Override
	public void getNodeThermalMeasurement(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {

		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}

		// Thermal readings are issued only when snmpConfig holds a "THERMAL" entry with an OID.
		// Otherwise the handler receives PluginUnsupportedOperationException. issue is called
		// outside any try, so its exceptions reach the caller.
		if ((snmpConfig != null)
				&& snmpConfig.getCapabilityContentByName("THERMAL") != null
				&& snmpConfig.getCapabilityContentByName("THERMAL").getOid() != null) {

			GetInletTemperatureCallback handler = new GetInletTemperatureCallback();
			handler.issue(nceh, this);
		} else {
			nceh.handleEvent(null, new PluginUnsupportedOperationException());
		}
	}

	/**
	 * Implements
	 * {@linkplain NodeMonitoring#getNodeInstantaneousPowerData(NodeCommEventHandler)}
	 * .
	 *
	 */
	@Override
	public void getNodeInstantaneousPowerData(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {

		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}

		// Power readings are issued only when snmpConfig holds an "INSTANT_POWER" entry with an
		// OID. Otherwise the handler receives PluginUnsupportedOperationException. issue is called
		// outside any try, so its exceptions reach the caller.
		if ((snmpConfig != null)
				&& snmpConfig.getCapabilityContentByName("INSTANT_POWER") != null
				&& snmpConfig.getCapabilityContentByName("INSTANT_POWER").getOid() != null) {

			GetInstantPowerCallback handler = new GetInstantPowerCallback();
			handler.issue(nceh, this);
		} else {
			nceh.handleEvent(null, new PluginUnsupportedOperationException());
		}
	}

	/**
	 * Implements
	 * {@linkplain NodeMonitoring#getAvailablePowerSamplingPeriods(NodeCommEventHandler)}
	 * .
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void getAvailablePowerSamplingPeriods(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements
	 * {@linkplain NodeMonitoring#getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler,
	 * StatisticsDomainId)}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void getAvailablePowerSamplingPeriodsEx(
			final NodeCommEventHandler nceh, final StatisticsDomainId domainId)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements
	 * {@linkplain NodeMonitoring#getAvailableThermalSamplingPeriods(NodeCommEventHandler)}
	 * .
	 */
	@Override
	public void getAvailableThermalSamplingPeriods(
			final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		// The same static array is handed to every caller.
		nceh.handleEvent(thermalSamplingPeriods, null);
	}

	/**
	 * Implements
	 * {@linkplain NodeMonitoring#setPowerSamplingPeriod(NodeCommEventHandler,
	 * int)}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void setPowerSamplingPeriod(final NodeCommEventHandler nceh,
			final int samplingPeriod) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements
	 * {@linkplain NodeMonitoring#removePowerSamplingPeriod(NodeCommEventHandler)}
	 * .
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void removePowerSamplingPeriod(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMonitoring#setPowerSamplingPeriodEx(NodeCommEventHandler,
	 * int, StatisticsDomainId)}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void setPowerSamplingPeriodEx(final NodeCommEventHandler nceh,
			final int samplingPeriod, final StatisticsDomainId domainId)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMonitoring#removePowerSamplingPeriodEx(NodeCommEventHandler,
	 * StatisticsDomainId)}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void removePowerSamplingPeriodEx(final NodeCommEventHandler nceh,
			final StatisticsDomainId domainId)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMonitoring#setThermalSamplingPeriod(NodeCommEventHandler,
	 * int)}.
	 *
	 * <br/>
	 * NOTE: the sampling period is ignored, so this is a no-op.
	 */
	@Override
	public void setThermalSamplingPeriod(final NodeCommEventHandler nceh,
			final int samplingPeriod) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		// Acknowledges the request with both result and error null.
		nceh.handleEvent(null, null);
	}

	/**
	 * Implements {@linkplain NodeMonitoring#removeThermalSamplingPeriod(NodeCommEventHandler)}
	 * .
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void removeThermalSamplingPeriod(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements
	 * {@linkplain NodeMonitoring#getNodePowerMeasurementInCorrectionTime(NodeCommEventHandler)}
	 * .
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void getNodePowerMeasurementInCorrectionTime(
			final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMonitoring#getNodeSensorMeasurement(NodeCommEventHandler)}
	 * .
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void getNodeSensorMeasurement(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMonitoring#getNodePowerControlPolicy(NodeCommEventHandler)}
	 * .
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void getNodePowerControlPolicy(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMonitoring#setNodePowerControlPolicy(NodeCommEventHandler,
	 * ControlPolicy)}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void setNodePowerControlPolicy(final NodeCommEventHandler nceh,
			final ControlPolicy cp) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements
	 * {@linkplain NodeMonitoring#setNodePowerControlPolicyEx(NodeCommEventHandler,
	 * ControlPolicy, StatisticsDomainId)}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void setNodePowerControlPolicyEx(final NodeCommEventHandler nceh,
			final ControlPolicy cp, final StatisticsDomainId domainId)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements
	 * {@linkplain NodeMonitoring#removeNodePowerControlPolicy(NodeCommEventHandler)}
	 * .
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void removeNodePowerControlPolicy(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMonitoring#clearAllNodePowerControlPolicies(NodeCommEventHandler)}
	 * .
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void clearAllNodePowerControlPolicies(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMonitoring#getNodePowerDrawRange(NodeCommEventHandler,
	 * StatisticsDomainId)}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void getNodePowerDrawRange(final NodeCommEventHandler nceh,
			final StatisticsDomainId domainId)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMonitoring#setNodePowerDrawRange(NodeCommEventHandler,
	 * PowerDrawRange)}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void setNodePowerDrawRange(final NodeCommEventHandler nceh,
			final PowerDrawRange pdr) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements
	 * {@linkplain NodeMonitoring#removeNodePowerControlPolicyEx(NodeCommEventHandler,
	 * StatisticsDomainId)}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void removeNodePowerControlPolicyEx(
			final NodeCommEventHandler nceh, final StatisticsDomainId domainId)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMonitoring#disableCore(int, NodeCommEventHandler)}.
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void disableCore(final int disableCoreNumber,
			final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMonitoring#setNodePowerEfficientPolicy(NodeCommEventHandler)}
	 * .
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void setNodePowerEfficientPolicy(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Implements {@linkplain NodeMonitoring#removeNodePowerEfficientPolicy(NodeCommEventHandler)}
	 * .
	 *
	 * <br/>
	 * NOTE: we do not support this.
	 */
	@Override
	public void removeNodePowerEfficientPolicy(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * NOTE: we do not support this.
	 */
	@Override
	public void getStaticCUPSData(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);

	}

	/**
	 * NOTE: we do not support this.
	 */
	@Override
	public void getLoadfactors(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);

	}

	/**
	 * NOTE: we do not support this.
	 */
	@Override
	public void setLoadfactors(final NodeCommEventHandler nceh,
			final Loadfactors loadfactors) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);

	}

	/**
	 * NOTE: we do not support this.
	 */
	@Override
	public void getNodePowerMeasurement(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * NOTE: we do not support this.
	 */
	@Override
	public void getNodePowerMeasurementEx(final NodeCommEventHandler nceh,
			final StatisticsDomainId domainId)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * NOTE: we do not support this.
	 */
	@Override
	public void getNodeTempHealthSensorMeasurement(
			final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * NOTE: we do not support this.
	 */
	@Override
	public void getFanFailureMeasurement(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);

	}

	/**
	 * NOTE: we do not support this.
	 */
	@Override
	public void getHealthData(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * NOTE: we do not support this.
	 */
	@Override
	public void executeNodePowerControl(final NodeCommEventHandler nceh,
			final PowerControlOption option)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Walks the subtree starting at oid and delivers the walk result, or the failure, to nceh.
	 */
	@Override
	public void snmpWalk(NodeCommEventHandler nceh, String oid)
			throws PluginIllegalArgumentException {
		// The OID is parsed outside the try, so anything thrown here reaches the caller instead of
		// the handler.
		OID startOid = new OID(oid);

		VariableBinding vb = new VariableBinding();
		vb.setOid(startOid);

		SnmpBaseImpl snmp = null;
		SnmpPayloadReqBase snmpreq = null;
		// Each walk uses a fresh session and request. The walk starts at startOid, and its result
		// goes to the handler as is. A failure is logged and reported through the handler, wrapped
		// in PluginOperationFailedException with only the message kept.
		try {
			snmp = this.createSnmpSession();
			snmpreq = this.createSnmpReq();
			snmpreq.addVar(vb);
			nceh.handleEvent(snmp.walk(snmpreq, vb.getOid()), null);
		} catch (Exception e) {
			PluginLogger.error("Fail to snmp walk with " + e.toString());
			nceh.handleEvent(null,
					new PluginOperationFailedException(e.getMessage()));
		}
	}

}
