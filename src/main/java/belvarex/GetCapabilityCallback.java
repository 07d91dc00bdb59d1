/*
 * Determines which capability types in deviceCapTypes the node's matched configuration
 * (node.snmpConfig) can actually read. issue finds the first type with a configured OID and sends
 * its request asynchronously. onResponse records that type if the reply holds a value under its
 * OID, then probes each remaining configured type with blocking requests. The shared index field
 * carries the position from issue into onResponse. Request errors are absorbed: each handler call
 * passes a NodeCapabilities object and no exception.
 */
package belvarex;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;

import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadReqBase;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class GetCapabilityCallback implements SnmpGetResponseListener {
	NodeCommEventHandler userHandler;
	SnmpNodeMgmt node;
	SnmpBaseImpl snmpSession;
	SnmpDeviceConfig snmpConfig;
	NodeSysInfo info = null;
	int index = 0;
	SnmpDeviceConfig.Capability capability = null;
	NodeCapabilities SnmpNodeCapabilities = new NodeCapabilities();
	
    public final String[] deviceCapTypes = { "INSTANT_POWER",
            "THERMAL"};

	public void issue(NodeCommEventHandler callerCallback, SnmpNodeMgmt node) {
		this.userHandler = callerCallback;
		this.node = node;
		this.snmpConfig = node.snmpConfig;
		SnmpPayloadReqBase snmpreq = null;
		boolean hasContent = false;
		try {
			snmpSession = node.createSnmpSession();
			// Example: if INSTANT_POWER has no configured OID, index moves to 1 and THERMAL
			// becomes the first probe.
			while (index < deviceCapTypes.length) {
				if (snmpConfig.getCapabilityContentByName(deviceCapTypes[index]) != null) {
					capability = snmpConfig.getCapabilityContentByName(deviceCapTypes[index]);
					if (capability == null || capability.getOid() == null) {
						index++;
						continue;
					}
					snmpreq = node.createSnmpReq();
					snmpreq.addVar(new OID(capability.getOid()).toIntArray());
					hasContent = true;
					break;}
				index++;
			}
			// With no configured capability OID, an empty set is reported without sending a
			// request.
			if (!hasContent) {
				userHandler.handleEvent(SnmpNodeCapabilities, null);
				return;
			}
			try {
				if (capability.isFullOid())
					snmpSession.asynGet(snmpreq, this, null);
				else
					snmpSession.asynGetNext(snmpreq, this, null);
			} catch (Exception e) {
				PluginLogger.error("[" + node.address + "] snmp transaction exception: " + e.getMessage());
				userHandler.handleEvent(SnmpNodeCapabilities, null);
				return;
			}

		} 
		catch (Exception e) {
			PluginLogger.error("[" + node.address + "] exception: "+ e.getMessage());
			userHandler.handleEvent(SnmpNodeCapabilities, null);
		}
	}

	@Override
	public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
		VariableBinding vb = null;
		NodeCapabilities snmpNodeCapabilities = new NodeCapabilities(); 
		// A failed or erroneous reply is dropped, so the current type is simply not added, and
		// probing of the remaining types continues.
		if (ctx.error != null || response.getErrorIndex() > 0) {
			response = null;
		}
		while (index < deviceCapTypes.length) {
			if (capability != null && capability.getOid() != null && capability.getOid().length() != 0 && response != null) {
				for (int i = 0; i < response.getVariableNumber(); i++) {
					vb = response.getVariable(i);
					if (vb.isException()
							|| !vb.getOid().startsWith(new OID(capability.getOid())))
						continue;
					// Enum.valueOf requires each entry of deviceCapTypes to name a
					// NodeCapabilityType constant; an unknown name throws
					// IllegalArgumentException.
					snmpNodeCapabilities.addCapability(NodeCapabilityType.valueOf(deviceCapTypes[index]));
					break;
				} 
			}
			index++;
			
			// With two types, finishing index 1 raises index to 2 and delivers the collected set.
			if (index == deviceCapTypes.length) {
				userHandler.handleEvent(snmpNodeCapabilities, null);
				return;
			}
			capability = snmpConfig.getCapabilityContentByName(deviceCapTypes[index]);
			// Continuing with a null capability fails the check at the loop top, so index advances
			// without a request.
			if (capability == null || capability.getOid() == null) {
				continue;
			} 
			SnmpPayloadReqBase snmpreq = null;
			try {
				snmpreq = node.createSnmpReq();
				snmpreq.addVar(new OID(capability.getOid()).toIntArray());
				if (capability.isFullOid())
					response = snmpSession.get(snmpreq);
				else
					response = snmpSession.getNext(snmpreq);	
			} catch (Exception e) {
				PluginLogger.error("[" + node.address
						+ "] snmp transaction exception: " + e.getMessage());
				userHandler.handleEvent(snmpNodeCapabilities, null);
				return;
			}

		}
	}
}
