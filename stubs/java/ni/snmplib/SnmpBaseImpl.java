/* Replaces the management console's SNMP library (ni.snmplib): real SNMP through snmp4j. */
package ni.snmplib;

import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

/**
 * One SNMP agent (address, port 161) reached through the session that init() opens and
 * fina() closes. Asynchronous answers come on a thread of their own, so a listener may go on
 * with synchronous requests.
 */
public abstract class SnmpBaseImpl {
	static Snmp snmp;
	static USM usm;
	private static ExecutorService answers;

	private int timeout;
	private String address;

	public static void init() throws IOException {
		SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
		protocols.addAuthenticationProtocol(new AuthMD5());
		protocols.addAuthenticationProtocol(new AuthSHA());
		snmp = new Snmp(new DefaultUdpTransportMapping());
		MPv3 mpv3 = (MPv3) snmp.getMessageProcessingModel(MPv3.ID);
		usm = new USM(protocols, new OctetString(mpv3.getLocalEngineID()), 0);
		mpv3.getSecurityModels().addSecurityModel(usm);
		snmp.listen();
		answers = Executors.newCachedThreadPool();
	}

	public static void fina() throws IOException {
		answers.shutdown();
		snmp.close();
	}

	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	public void setAddress(String host) {
		address = host;
	}

	/** The target of this version and its credentials. */
	abstract Target<UdpAddress> createTarget();

	private Target<UdpAddress> target() throws IOException {
		Target<UdpAddress> target = createTarget();
		target.setAddress(new UdpAddress(InetAddress.getByName(address), 161));
		target.setTimeout(timeout * 1000L);
		target.setRetries(0);
		return target;
	}

	private SnmpCommunicationException timeOut() {
		return new SnmpCommunicationException(SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT,
				"No answer from " + address + " within " + timeout + " s");
	}

	private SnmpPayloadRespBase send(SnmpPayloadReqBase request, int type) throws IOException, SnmpCommunicationException {
		request.pdu.setType(type);
		ResponseEvent<UdpAddress> event = snmp.send(request.pdu, target());
		if (event.getResponse() == null) {
			throw timeOut();
		}
		return new SnmpPayloadRespBase(event.getResponse());
	}

	public SnmpPayloadRespBase get(SnmpPayloadReqBase request) throws IOException, SnmpCommunicationException {
		return send(request, PDU.GET);
	}

	public SnmpPayloadRespBase getNext(SnmpPayloadReqBase request) throws IOException, SnmpCommunicationException {
		return send(request, PDU.GETNEXT);
	}

	public void asynGet(SnmpPayloadReqBase request, SnmpGetResponseListener listener, Object handle) {
		answer(request, PDU.GET, listener);
	}

	public void asynGetNext(SnmpPayloadReqBase request, SnmpGetResponseListener listener, Object handle) {
		answer(request, PDU.GETNEXT, listener);
	}

	private void answer(SnmpPayloadReqBase request, int type, SnmpGetResponseListener listener) {
		answers.execute(() -> {
			SnmpTransmitCtx ctx = new SnmpTransmitCtx();
			SnmpPayloadRespBase response = null;
			try {
				response = send(request, type);
				for (int i = 0; i < response.getVariableNumber(); i++) {
					if (response.getVariable(i).getSyntax() == SMIConstants.EXCEPTION_END_OF_MIB_VIEW) {
						ctx.error = new PluginOperationFailedException("endOfMibView",
								PluginOperationFailureReason.END_OF_MIBVIEW);
					}
				}
			} catch (Exception e) {
				ctx.error = e;
			}
			listener.onResponse(response, ctx);
		});
	}

	/** The variable bindings under rootOid, in order. */
	public List<VariableBinding> walk(SnmpPayloadReqBase request, OID rootOid) throws IOException, SnmpCommunicationException {
		List<VariableBinding> bindings = new ArrayList<VariableBinding>();
		for (TreeEvent event : new TreeUtils(snmp, new DefaultPDUFactory()).getSubtree(target(), rootOid)) {
			if (event.getStatus() == TreeEvent.STATUS_TIMEOUT) {
				throw timeOut();
			}
			if (event.isError()) {
				throw new IOException(event.getErrorMessage());
			}
			bindings.addAll(Arrays.asList(event.getVariableBindings()));
		}
		return bindings;
	}
}
