/*
 * Collects a node's model, platform ID, asset tag and device type from the plug-in configuration
 * and the device, then reports them through the caller's NodeCommEventHandler. issue() stores
 * capabilities configured as fixed prefix and suffix text and sends one asynchronous SNMP query
 * for the first capability that has an OID. onResponse() resumes at that position and fetches any
 * later OIDs with blocking queries. The index and capability fields carry that position between
 * the two methods, so one instance serves one issue() at a time.
 */
package belvarex;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadReqBase;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class GetNodeSysInfoCallback implements SnmpGetResponseListener {

	NodeCommEventHandler userHandler;
	SnmpNodeMgmt node;
	SnmpBaseImpl snmpSession;
	SnmpDeviceConfig snmpConfig;
	/**
	 * Built fresh by each issue() and passed to the handler as the result.
	 */
	NodeSysInfo info = null;
	/**
	 * Position in inforCapTypes shared by issue() and onResponse(); issue() leaves it on the
	 * capability whose OID it queried.
	 */
	int index = 0;


	SnmpDeviceConfig.Capability capability = null;

	/**
	 * Both methods walk these names in this order, and each must match a capability name read from
	 * the configuration.
	 */
	public final String[] inforCapTypes = {"DEVICE_MODEL", "PLATFORM_ID", "ASSET_TAG", "DEVICE_TYPE"};

	public void issue( NodeCommEventHandler callerCallback, SnmpNodeMgmt node)
	{
		userHandler = callerCallback;
		this.node = node;
		this.snmpConfig = node.snmpConfig;
		SnmpPayloadReqBase snmpreq = null;

		// These two defaults remain when the matching capability is missing from the
		// configuration.
		info = new NodeSysInfo();
		info.nodePlatformId = "";
		info.deviceType = "UNKNOWN";
        try {


			snmpSession = node.createSnmpSession();

			snmpreq = node.createSnmpReq();

			Boolean needRequest = false;
			// Text-only capabilities before the first one with an OID are stored here; the loop
			// stops at that OID and leaves index on it, and every later name is handled in
			// onResponse().
			for(index = 0; index < inforCapTypes.length; index++) {
	            capability = this.snmpConfig.getCapabilityContentByName(inforCapTypes[index]);
				if(capability != null) {
						if (capability.getOid() == null || capability.getOid().length() == 0) {
							if(inforCapTypes[index].equals("DEVICE_MODEL")) {
								info.deviceModel = capability.getPrefix() + capability.getSuffix();
							}
							else if(inforCapTypes[index].equals("PLATFORM_ID")) {
								info.nodePlatformId = capability.getPrefix() + capability.getSuffix();
							}
							else if(inforCapTypes[index].equals("ASSET_TAG")) {
								info.assetTag = capability.getPrefix() + capability.getSuffix();
							}
							else if(inforCapTypes[index].equals("DEVICE_TYPE")) {
								info.deviceType = capability.getPrefix() + capability.getSuffix();
							}
						} else {
							snmpreq.addVar((new OID(capability.getOid())).toIntArray());
							needRequest = true;
							break;
						}
				}
			}


			// Nothing to query, for example when every configured capability is text-only, so the
			// result is reported at once.
			if(!needRequest) {
				userHandler.handleEvent(info, null);
			} else {
				// send async snmp query and proceed with callback
				try {
					// A full OID is read as is with GET; otherwise GET-NEXT returns the first
					// object after the configured OID, which onResponse() accepts by prefix.
					if(capability.isFullOid())
						snmpSession.asynGet(snmpreq, this, null);
					else
						snmpSession.asynGetNext(snmpreq, this, null);
				} catch (Exception ex) {
					PluginLogger.error("["+node.address+"] snmp transaction exception: " + ex.getMessage());
					userHandler.handleEvent(info, null);
				}
			}

        } catch (Exception e) {
			PluginLogger.error("["+node.address+"] snmp lib exception: " + e.getMessage());
			// Creating the session or request failed, so the handler gets an exception and no
			// info.
			userHandler.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}
	}

	@Override
	public void onResponse( final SnmpPayloadRespBase response,  SnmpTransmitCtx ctx) {

		VariableBinding vb = null;
		SnmpPayloadRespBase snmpresp = response;

		// On a transport error or an SNMP error index the response is dropped, and the current
		// capability gets only its prefix and suffix.
		if( ctx.error!= null || snmpresp.getErrorIndex()>0 ) {
			PluginLogger.trace("["+node.address+"] snmp transaction exception.");
			snmpresp = null;
		}
		// Each pass stores one value, then fetches the next OID with a blocking query and loops
		// back to read that reply.
		while(index < inforCapTypes.length) {
				String value = "";

				if(capability != null) {
					if (capability.getOid() != null && capability.getOid().length() != 0
							&& snmpresp != null) {
						for (int i = 0; i < snmpresp.getVariableNumber(); i++) {
							vb = snmpresp.getVariable(i);
							if( !vb.isException() && vb.getOid().startsWith(new OID(capability.getOid())) ) {
								value = vb.getVariable().toString();
								break;
							}
						}
					}
					value = capability.getPrefix() + value + capability.getSuffix();
				}

				if(capability == null) {
					// not configured: the field keeps the default that issue() set
				} else if(inforCapTypes[index].equals("DEVICE_MODEL")) {
					info.deviceModel = value;
				} else if(inforCapTypes[index].equals("PLATFORM_ID")) {
					info.nodePlatformId = value;
				} else if(inforCapTypes[index].equals("ASSET_TAG")) {
					info.assetTag = value;
				} else if(inforCapTypes[index].equals("DEVICE_TYPE")) {
					info.deviceType = value;
				}


				// Stops after the last name so index never moves past the array.
				if(index+1 >= inforCapTypes.length) break;
				index++;
				capability = snmpConfig.getCapabilityContentByName(inforCapTypes[index]);
				// A missing or text-only capability needs no query; the continue returns to the
				// top, where a text-only one is stored as prefix plus suffix and a missing one
				// changes nothing.
				if(capability == null || capability.getOid() == null || capability.getOid().isEmpty())
					continue;

	            SnmpPayloadReqBase snmpreq = null;

				try {
					snmpreq = node.createSnmpReq();
					snmpreq.addVar((new OID(capability.getOid())).toIntArray());
					// The blocking reply replaces snmpresp and is read on the next pass.
					if(capability.isFullOid())
						snmpresp = snmpSession.get(snmpreq);
					else
						snmpresp = snmpSession.getNext(snmpreq);
	            } catch (Exception e) {
					PluginLogger.error("[" + node.address + "] snmp transaction exception: " + e.getMessage());
					// A failed follow-up query still reports the values gathered so far, and the
					// return keeps the handler from being called again below.
					userHandler.handleEvent(info, null);
					return;
	            }
		}

		userHandler.handleEvent(info, null);
	}
}
