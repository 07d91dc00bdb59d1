/*
 * Identifies which device configuration entry fits a node by checking each entry's terms in turn
 * against SNMP values read from the node. issue loads the entry list for the node's entity type
 * and sends an asynchronous GET or GETNEXT for the first term of the first entry. onResponse
 * evaluates that reply and then drives every later request synchronously within the same call. The
 * fields configIndex, ruleOidIndex, curOid and curTerm carry the search position from issue into
 * onResponse. On success the matching entry is stored in node.snmpConfig and the handler receives
 * true; each failure reports null or false together with an exception.
 */
package belvarex;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;

import java.io.IOException;
import java.util.List;

import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadReqBase;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class ConnectCallback implements SnmpGetResponseListener {
	NodeCommEventHandler userHandler;
	SnmpNodeMgmt node;
	SnmpBaseImpl snmpSession;
	SnmpDeviceConfig curConfig;
	List<SnmpDeviceConfig> configList;
	int configIndex = 0;
	String[] curRuleOidSet;
	/**
	 * Position in curRuleOidSet of the term under test; an entry matches only when every term,
	 * checked in order, validates.
	 */
	int ruleOidIndex = 0;
	String curOid = null;
	SnmpDeviceConfig.Term curTerm = null;

	public void issue(NodeCommEventHandler callerCallback, SnmpNodeMgmt node) {
		this.userHandler = callerCallback;
		this.node = node;
		SnmpPayloadReqBase snmpreq = null;
		try {
			snmpSession = node.createSnmpSession();
			configList = SnmpConfig.readConfig(node.entityType);
			if (configList == null || configList.isEmpty()) {
				PluginLogger.debug("[" + node.address
						+ "] Invalid configuration. No entry is found.");
				userHandler.handleEvent(
						null,
						new PluginOperationFailedException(
								"Invalid configuration, No entry is found."));
				return;
			}
			curConfig = configList.get(configIndex);
			curRuleOidSet = curConfig.getTermOidSet();
			if (curRuleOidSet == null || curRuleOidSet.length == 0) {
				PluginLogger.debug("["
						+ node.address
						+ "] Invalid configuration, no rule is found in entry.");
				userHandler
						.handleEvent(
								null,
								new PluginOperationFailedException(
										"Invalid configuration, no rule is found in entry."));
				return;
			}
			curOid = curRuleOidSet[ruleOidIndex];
			curTerm = curConfig.getTermByOid(curOid);
			if (curTerm == null) {
				PluginLogger
						.debug("["
								+ node.address
								+ "] Invalid configuration, no term is found in rule.");
				userHandler
						.handleEvent(
								null,
								new PluginOperationFailedException(
										"Invalid configuration, no term is found in rule."));
				return;
			}
			snmpreq = node.createSnmpReq();
			snmpreq.addVar(new OID(curOid).toIntArray());
			if (curTerm.isFullOid())
				snmpSession.asynGet(snmpreq, this, null);
			else
				snmpSession.asynGetNext(snmpreq, this, null);

		} catch (Exception e) {
			// Any exception during setup, including one from session or request creation, is
			// reported with false rather than the null used on the other failure paths.
			userHandler.handleEvent(false,
					new PluginOperationFailedException(
							"Cannot identify entity."));
		}

	}

	@Override
	public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
		Boolean found;
		SnmpPayloadReqBase request = null;
		if (ctx.error != null) {
			// if communication error, notify the caller and return
			if (ctx.error instanceof SnmpCommunicationException) {
				SnmpCommunicationException e = (SnmpCommunicationException) ctx.error;
				if (e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT) {
					PluginLogger.trace("[" + node.address
							+ "] Communiction exception. Error message: "
							+ ctx.error.getMessage());
					userHandler.handleEvent(null,
							new PluginCommunicationException(ctx.error
									.getMessage()));
					return;
				}
			}
			// Reached by every error other than a timeout, including non-timeout
			// SnmpCommunicationExceptions; only an END_OF_MIBVIEW operation failure falls through
			// to the matching below.
			if (!((ctx.error instanceof PluginOperationFailedException) && ((PluginOperationFailedException) ctx.error)
					.getOperationFailureReason() == PluginOperationFailureReason.END_OF_MIBVIEW))
			// if response has error and response is not endofmibview, notify
			// the caller and return
			// ignore endofmibview error, go through the ordinary path
			{
				PluginLogger
						.trace("["
								+ node.address
								+ "] Operation faile exception from snmp lib. But Endofmibview is ignored");
				userHandler.handleEvent(
						null,
						new PluginOperationFailedException("Response error:"
								+ ctx.error.getMessage()));
				return;
			}

		}

		// the caller should handle the error index
		// Note: this statement may also catch "endofmibview" and
		// "nosuchobject" errors, since we don't know the index of the var
		// that returns the error code
		if (response.getErrorIndex() > 0) {
			userHandler.handleEvent(null, new PluginOperationFailedException(
					"Response error:" + response.getErrorStatus()));
			return;
		}

		VariableBinding vb = null;

		// endofmibview is treated as a non-matching response
		while (true) {
			found = false;
			for (int i = 0; i < response.getVariableNumber(); i++) {
				vb = response.getVariable(i);
				if (vb.isException() || !vb.getOid().startsWith(new OID(curOid)))
				// this OID is an exception or doesn't belong to the
				// requested oid
				{
					continue;
				}
				String value = vb.getVariable().toString();
				if (curTerm.validateValue(value)) {
					// this value satisfies the identification requirement
					found = true;
				}
				// only the first matching variable is checked
				break;
			}

			if (found) {
				// For an entry with three terms, a match at ruleOidIndex 2 makes 2 + 1 equal the
				// length, so the entry is accepted.
				if (ruleOidIndex + 1 == curRuleOidSet.length)
				// we are already in the last term
				{
					// The capability and reading callbacks take their OIDs from node.snmpConfig,
					// so they rely on this assignment.
					node.snmpConfig = curConfig;
					userHandler.handleEvent(true, null);
					return;
				}
				// continue with the next term
				++ruleOidIndex;
			} else {
				// move on to the next rule
				if (++configIndex == configList.size()) {
					PluginLogger
							.trace("["
									+ node.address
									+ "] No config entry matches entity");
					userHandler
							.handleEvent(
									null,
									new PluginOperationFailedException(
											"Identify entity failed. No config entry matches entity."));
					return;
				}
				// Moving to a new entry restarts at its first term; terms already matched in the
				// previous entry do not carry over.
				curConfig = configList.get(configIndex);
				curRuleOidSet = curConfig.getTermOidSet();
				ruleOidIndex = 0;

				if (curRuleOidSet == null || curRuleOidSet.length == 0) {
					PluginLogger.trace("[" + node.address
							+ "] no oid found in terms.");
					userHandler
							.handleEvent(
									null,
									new PluginOperationFailedException(
											"Invalid configuration, no oid found in terms."));
					return;
				}
			}

			// The follow-up request uses the blocking get or getNext, whose returned payload
			// replaces response; transport errors here surface only as exceptions, since ctx is
			// not consulted again.
			curOid = curRuleOidSet[ruleOidIndex];
			curTerm = curConfig.getTermByOid(curOid);
			try {
				request = node.createSnmpReq();
			} catch (IOException e) {
				PluginLogger.error("[" + node.address
						+ "] snmp can not create snmp request exception: "
						+ e.getMessage());
				userHandler.handleEvent(
						null,
						new PluginOperationFailedException(
								"Can not create snmp request. Failed to identify entity. Error message: "
										+ e.getMessage()));
				return;
			}
			request.addVar(new OID(curOid).toIntArray());
			try {
				if (curTerm.isFullOid())
					response = snmpSession.get(request);
				else
					response = snmpSession.getNext(request);
			} catch (Exception ex) {
				PluginLogger.trace("[" + node.address
						+ "] snmp transaction exception: " + ex.getMessage());
				userHandler
						.handleEvent(
								null,
								new PluginOperationFailedException(
										"Snmplib exception. Failed to identify entity. Error message: "
												+ ex.getMessage()));
				return;
			}
		}
	}
}
