/*
 * Host example: plays the management console's part. It starts an embedded Apache Felix, loads
 * the plug-in bundle that `mvn package` built (target/belvarex.jar), gets its PluginMgmt service
 * and drives one node made from the NAME=VALUE arguments, printing one line for each answer.
 * WALK=OID names the subtree to walk (1.3.6.1.2.1.1 when absent).
 */
package host;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.SnmpDeviceMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class ConsoleHost {

	/** The packages the console hands to its plug-ins. */
	public static final String CONSOLE_PACKAGES = "com.intel.dcm.core, com.intel.dcm.intf.plugin,"
			+ " com.intel.dcm.intf.plugin.helpers, com.intel.dcm.intf.plugin.helpers.pluginexceptions,"
			+ " ni.snmplib, org.snmp4j.smi";

	interface Call {
		void run(NodeCommEventHandler nceh) throws Exception;
	}

	/** A Felix framework, started, that exports the console's packages; its cache is under target/. */
	public static Framework startFramework() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, CONSOLE_PACKAGES);
		config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		return framework;
	}

	static String describe(Object result) throws IllegalAccessException {
		if (result instanceof NodeCapabilities) {
			return ((NodeCapabilities) result).getCapabilities().toString();
		}
		if (result instanceof Object[]) {
			List<String> items = new ArrayList<String>();
			for (Object item : (Object[]) result) {
				items.add(describe(item));
			}
			return items.toString();
		}
		if (result == null || !result.getClass().getName().startsWith("com.intel.dcm")) {
			return String.valueOf(result);
		}
		StringBuilder fields = new StringBuilder();
		for (Field field : result.getClass().getFields()) {
			fields.append(fields.length() == 0 ? "" : " ").append(field.getName()).append('=').append(field.get(result));
		}
		return fields.toString();
	}

	static void call(String name, Call call) {
		CompletableFuture<Object[]> answer = new CompletableFuture<Object[]>();
		try {
			call.run((result, error) -> answer.complete(new Object[] { result, error }));
			Object[] got = answer.get(60, TimeUnit.SECONDS);
			System.out.println(name + ": " + (got[1] != null ? got[1] : describe(got[0])));
		} catch (Exception e) {
			System.out.println(name + ": " + e);
		}
	}

	public static void main(String[] args) throws Exception {
		Framework framework = startFramework();
		BundleContext context = framework.getBundleContext();
		Bundle bundle = context.installBundle(new File("target/belvarex.jar").toURI().toString());
		bundle.start();
		PluginMgmt plugin = context.getService(context.getServiceReference(PluginMgmt.class));

		System.out.println("plug-in capabilities: " + describe(plugin.getPluginCapabilities()));
		List<String> names = new ArrayList<String>();
		for (PropertyEx property : plugin.getPluginProperties()) {
			names.add(property.getName());
		}
		System.out.println("plug-in properties: " + names);

		Properties properties = new Properties();
		for (String arg : args) {
			properties.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		}
		String walkOid = (String) properties.remove("WALK");
		try {
			NodeMgmt node = plugin.getNodeMgmtInstance(properties);
			NodeMonitoring monitoring = (NodeMonitoring) node;
			call("connect", node::connect);
			call("getNodeSysInfo", node::getNodeSysInfo);
			call("getNodeCapabilities", node::getNodeCapabilities);
			call("getNodeInstantaneousPowerData", monitoring::getNodeInstantaneousPowerData);
			call("getNodeThermalMeasurement", monitoring::getNodeThermalMeasurement);
			call("getAvailableThermalSamplingPeriods", monitoring::getAvailableThermalSamplingPeriods);
			call("snmpWalk", nceh -> ((SnmpDeviceMgmt) node).snmpWalk(nceh, walkOid == null ? "1.3.6.1.2.1.1" : walkOid));
			call("disconnect", node::disconnect);
		} catch (Exception e) {
			System.out.println("getNodeMgmtInstance: " + e);
		}
		bundle.stop();
		framework.stop();
		framework.waitForStop(0);
	}
}
