/*
 * Reads one instantaneous power value from the OID of the INSTANT_POWER capability in
 * node.snmpConfig and delivers it as InstantaneousPowerData. issue looks up the capability, stores
 * it in a field and sends an asynchronous GET or GETNEXT. onResponse sorts out transport and SNMP
 * errors, turns the first variable under that OID into an integer, scales it with the
 * configuration and passes it to the handler. Each outcome reaches the handler either as data with
 * no exception or as null with an exception.
 */
package belvarex;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.math.BigDecimal;

import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadReqBase;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class GetInstantPowerCallback implements SnmpGetResponseListener {
    NodeCommEventHandler userHandler;
    SnmpNodeMgmt node;
    SnmpBaseImpl snmpSession;
    SnmpDeviceConfig snmpConfig;

    SnmpDeviceConfig.Capability capability = null;

    public void issue(NodeCommEventHandler callerCallback, SnmpNodeMgmt node) {
        this.userHandler = callerCallback;
        this.node = node;
        this.snmpConfig = node.snmpConfig;
        // Kept local, so the snmpSession field stays unassigned in this class.
        SnmpBaseImpl snmpSession = null;
        SnmpPayloadReqBase snmpreq = null;
        try {
            snmpSession = node.createSnmpSession();
            snmpreq = node.createSnmpReq();
            // A missing INSTANT_POWER entry makes the next line throw, and the catch turns that
            // into an operation failure.
            capability = snmpConfig.getCapabilityContentByName("INSTANT_POWER");
            snmpreq.addVar(new OID(capability.getOid()).toIntArray());
            if (capability.isFullOid())
                snmpSession.asynGet(snmpreq, this, null);
            else
                snmpSession.asynGetNext(snmpreq, this, null);
        } catch (Exception e) {
            // Only setup failures reach here; once a request is sent, its outcome is handled in
            // onResponse.
            PluginLogger.error("[" + node.address + "] snmp lib exception: " + e.getMessage());
            userHandler.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
            return;
        }

    }

    @Override
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        VariableBinding vb = null;
        InstantaneousPowerData instantPower = new InstantaneousPowerData();
        if (ctx.error != null) {
            PluginLogger.trace("[" + node.address
                    + "] snmp error. Error message: " + ctx.error.getMessage());
            // Timeouts are reported as communication failures, distinct from the operation
            // failures used for every other error.
            if (ctx.error instanceof SnmpCommunicationException) {
                SnmpCommunicationException e = (SnmpCommunicationException) ctx.error;
                if (e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT) {
                    userHandler.handleEvent(null,
                            new PluginCommunicationException(ctx.error.getMessage()));
                    return;
                }
            }
            userHandler.handleEvent(null,
                    new PluginOperationFailedException("Response error:"
                            + ctx.error.getMessage()));
            return;
        }

        // A positive error index marks an SNMP error status in the reply; it is reported without a
        // message.
        if (response.getErrorIndex() > 0) {
            PluginLogger.trace("[" + node.address
                    + "] snmp error. Error index: " + response.getErrorIndex());
            userHandler.handleEvent(null, new PluginOperationFailedException());
            return;
        }

        String oid = capability.getOid();
        for (int i = 0; i < response.getVariableNumber(); i++) {
            vb = response.getVariable(i);
            if (vb.getOid().startsWith(new OID(oid))) {
                Variable v = vb.getVariable();
                int data;
                if (v instanceof Integer32 || v instanceof UnsignedInteger32)
                    data = v.toInt();
                else if (v instanceof OctetString) {
                    String strv = v.toString();
                    String parser = capability.getParser();
                    if (parser != null)
                        strv = node.parseResult(parser, strv);
                    int tempValueInt = 0;
                    float tempValueFloat;
                    try {
                        // Example: a parsed string of "312.5" becomes 312.5 and rounds half up to
                        // 313, while a non-numeric string fails here.
                        tempValueFloat = Float.parseFloat(strv);
                    } catch (Exception e) {
                        userHandler.handleEvent(null,
                                new PluginOperationFailedException(
                                        "Invalid instant power value: " + strv));
                        return;
                    }
                    try {
                        tempValueInt = new BigDecimal(tempValueFloat).setScale(0,
                                BigDecimal.ROUND_HALF_UP).intValue();

                    } catch (Exception e) {
                        // Used when BigDecimal rejects the value, which happens for NaN or
                        // infinity; the cast truncates, giving 0 for NaN and Integer.MAX_VALUE for
                        // positive infinity.
                        tempValueInt = (int) tempValueFloat;
                    }
                    data = tempValueInt;

                } else {
                    userHandler.handleEvent(null,
                            new PluginOperationFailedException(
                                    "Invalid variable type"));
                    return;
                }
                // Unlike the thermal reading, no unit conversion follows scaling; the scaled value
                // is the reported power.
                instantPower.data = node.snmpConfig.scalizeValue("INSTANT_POWER", data);
                userHandler.handleEvent(instantPower, null);
                return;
            }
        }
        // No variable lies under the configured OID, for example when GETNEXT stepped past its
        // subtree.
        userHandler.handleEvent(null,
                new PluginOperationFailedException(
                        "No instant power found in response."));
    }
}
