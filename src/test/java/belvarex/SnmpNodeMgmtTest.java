/*
 * Starts a local snmpd once for the whole class and initializes BelvaRexMgmt, then drives
 * SnmpNodeMgmt nodes through the asynchronous NodeCommEventHandler callback. Each answer is turned
 * into a result or an error, waiting at most 20 seconds. A test can swap the plug-in's XML config
 * by writing BelvaRexConfig.xml under a temporary console folder and pointing
 * SnmpConfig.DcmConfigFile at it. The @After method clears that property again, and every node
 * gets SNMP_ADDRESS=127.0.0.1.
 */
package belvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.ThermalMeasurementData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives nodes the way the console does, against the stand-in device (stubs/snmpd.conf).
 */
public class SnmpNodeMgmtTest {
	/**
	 * NAME=VALUE pairs for a v2c node with community public, which connected() and most tests use.
	 */
	private static final String[] V2C = { "SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=public" };
	/**
	 * The OID element for sysDescr.0; the rules built with it match that value against a regexp.
	 */
	private static final String SYS_DESCR = "<OID>1.3.6.1.2.1.1.1.0</OID>";
	/**
	 * A THERMAL capability reading 99.1.1.1.4.2, the binding that walksASubtreeInOrder sees as 24.
	 */
	private static final String THERMAL = "<THERMAL><OID>1.3.6.1.2.1.99.1.1.1.4.2</OID></THERMAL>";
	/**
	 * Shared by every test; stopDevice destroys it.
	 */
	private static Process device;

	/**
	 * One plug-in call that answers through the handler it is passed, so method references such as
	 * node::connect fit it.
	 */
	interface Call {
		void run(NodeCommEventHandler nceh) throws Exception;
	}

	@BeforeClass
	public static void startDevice() throws Exception {
		File log = new File("target/snmpd.log");
		new File("target/snmpd").mkdirs();
		// net-snmp options: -f stays in the foreground, -C skips the default config files, -c
		// reads only stubs/snmpd.conf, -m "" loads no MIBs, -Lo logs to stdout, which goes to the
		// log together with stderr.
		ProcessBuilder snmpd = new ProcessBuilder("snmpd", "-f", "-C", "-c", "stubs/snmpd.conf", "-m", "", "-Lo")
				.redirectErrorStream(true).redirectOutput(log);
		// Keeps snmpd's persistent files in target/snmpd.
		snmpd.environment().put("SNMP_PERSISTENT_DIR", new File("target/snmpd").getAbsolutePath());
		device = snmpd.start();
		// snmpd prints its version once it listens
		for (int i = 0; i < 100 && device.isAlive() && !Files.readString(log.toPath()).contains("NET-SNMP version"); i++) {
			// At most 100 waits of 100 ms, about ten seconds; the loop also stops early once snmpd
			// has exited.
			Thread.sleep(100);
		}
		// Fails only if the process died, with the log as message; a live daemon that never
		// printed its version still passes.
		assertTrue(Files.readString(log.toPath()), device.isAlive());
		BelvaRexMgmt.init();
	}

	@AfterClass
	public static void stopDevice() throws Exception {
		// The plug-in is shut down before the device, and waitFor blocks until the process has
		// really exited.
		BelvaRexMgmt.fina();
		device.destroy();
		device.waitFor();
	}

	/**
	 * A new folder for each test, deleted afterwards, so the configs that useConfig writes never
	 * outlive their test.
	 */
	@Rule
	public TemporaryFolder consoleDir = new TemporaryFolder();

	@After
	public void defaultConfig() {
		// The system property is JVM-wide, so without this a test's config would stay in force for
		// the tests after it.
		System.clearProperty(SnmpConfig.DcmConfigFile);
	}

	private static String entry(String rule, String capabilities) {
		// Every entry built here carries fullOID true at entry level; a rule and its capabilities
		// go in as raw XML.
		return "<entry><fullOID>true</fullOID><rule>" + rule + "</rule><capabilities>" + capabilities + "</capabilities></entry>";
	}

	/** Points the plug-in at a BelvaRexConfig.xml of the test's own, beside a console's conf/. */
	private void useConfig(String... entries) throws Exception {
		Path dcm = consoleDir.newFolder().toPath();
		Files.createDirectories(dcm.resolve("bin/plugins"));
		// Entries are joined with no separator in one config element, and their order is the order
		// of the arguments.
		Files.writeString(dcm.resolve("bin/plugins/BelvaRexConfig.xml"), "<config>" + String.join("", entries) + "</config>");
		// conf/user.config.xml is never written; the property only has to locate the console
		// folder whose bin/plugins holds the XML.
		System.setProperty(SnmpConfig.DcmConfigFile, dcm.resolve("conf/user.config.xml").toString());
	}

	private static Properties properties(String... nameValues) {
		Properties properties = new Properties();
		// Set before the arguments, so an SNMP_ADDRESS argument overrides it, as the empty address
		// in refusesBadProperties does.
		properties.setProperty("SNMP_ADDRESS", "127.0.0.1");
		for (String nameValue : nameValues) {
			// Splits at the first '=', so a value may itself contain '='. An argument with no '='
			// makes indexOf return -1, and substring then throws.
			properties.setProperty(nameValue.substring(0, nameValue.indexOf('=')), nameValue.substring(nameValue.indexOf('=') + 1));
		}
		return properties;
	}

	private static SnmpNodeMgmt node(String... nameValues) throws Exception {
		// The cast gives tests the SnmpNodeMgmt members, such as snmpWalk, that NodeMgmt does not
		// declare.
		return (SnmpNodeMgmt) BelvaRexMgmt.getInstance().getNodeMgmtInstance(properties(nameValues));
	}

	private static Object[] answer(Call call) throws Exception {
		CompletableFuture<Object[]> answer = new CompletableFuture<Object[]>();
		// The handler may run on another thread; complete keeps only the first answer and ignores
		// any later one.
		call.run((result, error) -> answer.complete(new Object[] { result, error }));
		// A call that never answers fails with TimeoutException after 20 seconds instead of
		// hanging the build.
		return answer.get(20, TimeUnit.SECONDS);
	}

	private static Object result(Call call) throws Exception {
		Object[] answer = answer(call);
		// Any error fails the test here, so callers get only results of calls that succeeded.
		assertNull(answer[1]);
		return answer[0];
	}

	private static Exception error(Call call) throws Exception {
		// Gives null when the call succeeded, so an instanceof check on it is false and the test
		// fails.
		return (Exception) answer(call)[1];
	}

	private static SnmpNodeMgmt connected() throws Exception {
		SnmpNodeMgmt node = node(V2C);
		assertEquals(true, result(node::connect));
		return node;
	}

	@Test
	public void connectsOverEachProtocol() throws Exception {
		assertEquals(true, result(node("SNMP_PROTOCOL=V1", "SNMP_COMMUNITY_STRING=public")::connect));
		assertEquals(true, result(node(V2C)::connect));
		// v3 with SHA authentication and AES privacy; each protocol must reach the same local
		// daemon.
		assertEquals(true, result(node("SNMP_PROTOCOL=V3", "SNMP_USER=belvarex",
				"SNMP_AUTHENTICATION_PASSWORD=belvarexauth", "SNMP_AUTHENTICATION_PROTOCOL=SHA",
				"SNMP_ENCRYPTION_PASSWORD=belvarexpriv", "SNMP_ENCRYPTION_PROTOCOL=AES")::connect));
	}

	@Test
	public void connectFailsWhenNoEntryMatchesOrNothingAnswers() throws Exception {
		// With ENTITY_TYPE=Server the device answers, but no config entry matches it, which gives
		// an operation failure.
		assertTrue(error(node("SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=public", "ENTITY_TYPE=Server")::connect)
				instanceof PluginOperationFailedException);
		// A wrong community gets no reply; REQUESTED_TIMEOUT=1 keeps that wait short and yields a
		// communication failure instead.
		assertTrue(error(node("SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=wrong", "REQUESTED_TIMEOUT=1")::connect)
				instanceof PluginCommunicationException);
	}

	@Test
	public void connectFailsOnConfigsThatCannotIdentifyTheDevice() throws Exception {
		// Three rules that cannot identify the device: a regexp with an unclosed '[' that does not
		// compile, an empty rule with no term, and a regexp the sysDescr does not match.
		for (String rule : new String[] { "<term>" + SYS_DESCR + "<regexp>[BelvaRex</regexp></term>", "",
				"<term>" + SYS_DESCR + "<regexp>.*Acme.*</regexp></term>" }) {
			// Each call makes a new folder and resets the property, so each rule is tried alone.
			useConfig(entry(rule, THERMAL));
			// The rule is the failure message, to show which of the three slipped through.
			assertTrue(rule, error(node(V2C)::connect) instanceof PluginOperationFailedException);
		}
	}

	@Test
	public void connectGoesPastAnEntryAtTheEndOfTheMibViewToTheNextEntry() throws Exception {
		// The first entry asks GETNEXT past 1.3.6.1.7 and reaches the end of the MIB view. Connect
		// must treat that as no match and go on to the second entry, which matches sysDescr.
		useConfig(entry("<term><OID>1.3.6.1.7</OID><fullOID>false</fullOID><regexp>.*</regexp></term>", THERMAL),
				entry("<term>" + SYS_DESCR + "<regexp>.*BelvaRex.*</regexp></term>", THERMAL));
		assertEquals(true, result(node(V2C)::connect));
	}

	@Test
	public void readsSysInfo() throws Exception {
		NodeSysInfo info = (NodeSysInfo) result(connected()::getNodeSysInfo);
		assertEquals("BRX-PDU-8000", info.deviceModel);
		assertEquals("BRX0012345", info.nodePlatformId);
		assertEquals("RACK-A07", info.assetTag);
		assertEquals("PDU", info.deviceType);
	}

	@Test
	public void readsCapabilities() throws Exception {
		// Exactly INSTANT_POWER and THERMAL, with GROUP absent.
		assertEquals(EnumSet.of(NodeCapabilityType.INSTANT_POWER, NodeCapabilityType.THERMAL),
				((NodeCapabilities) result(connected()::getNodeCapabilities)).getCapabilities());
	}

	@Test
	public void readsScaledPowerAndInletTemperature() throws Exception {
		SnmpNodeMgmt node = connected();
		assertEquals(457, ((InstantaneousPowerData) result(node::getNodeInstantaneousPowerData)).data);
		ThermalMeasurementData thermal = (ThermalMeasurementData) result(node::getNodeThermalMeasurement);
		// After one reading the maximum equals the current value.
		assertEquals(24, thermal.currentValue);
		assertEquals(24, thermal.maxValue);
	}

	@Test
	public void parsesAStringTemperatureInFahrenheit() throws Exception {
		// the model name BRX-PDU-8000, asked with GETNEXT, read as 8000 degrees F
		useConfig(entry("<term>" + SYS_DESCR + "<regexp>.*BelvaRex.*</regexp></term>", "<THERMAL><OID>1.3.6.1.2.1.47.1.1.1.1.13</OID>"
				+ "<fullOID>false</fullOID><parser>[0-9]+</parser><fahrenheit>true</fahrenheit></THERMAL>"));
		// The parser takes 8000 out of "BRX-PDU-8000", and (8000 − 32) × 5 / 9 = 4426.67 is
		// answered as 4427 °C.
		assertEquals(4427, ((ThermalMeasurementData) result(connected()::getNodeThermalMeasurement)).currentValue);
	}

	@Test
	public void answersAFailureForAPowerReadingThatIsNoNumber() throws Exception {
		useConfig(entry("<term>" + SYS_DESCR + "<regexp>.*BelvaRex.*</regexp></term>",
				"<INSTANT_POWER><OID>1.3.6.1.2.1.47.1.1.1.1.13.1</OID></INSTANT_POWER>"));
		// That OID holds the model name, and without a parser its text is no number, so the
		// reading fails through the handler.
		assertTrue(error(connected()::getNodeInstantaneousPowerData) instanceof PluginOperationFailedException);
	}

	@Test
	public void walksASubtreeInOrder() throws Exception {
		SnmpNodeMgmt node = node(V2C);
		// Only the two bindings under the subtree, in OID order, .4.1 before .4.2; the walk stops
		// at the subtree's end.
		assertEquals("[1.3.6.1.2.1.99.1.1.1.4.1 = 4567, 1.3.6.1.2.1.99.1.1.1.4.2 = 24]",
				result(nceh -> node.snmpWalk(nceh, "1.3.6.1.2.1.99.1.1.1.4")).toString());
	}

	@Test
	public void refusesBadProperties() throws Exception {
		// Refused: an empty address, an unknown protocol V4, v2c with no community, v3 with no
		// user, and v3 with a privacy password but no authentication.
		for (String[] bad : new String[][] { { "SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=public", "SNMP_ADDRESS=" },
				{ "SNMP_PROTOCOL=V4", "SNMP_COMMUNITY_STRING=public" }, { "SNMP_PROTOCOL=V2C" }, { "SNMP_PROTOCOL=V3" },
				{ "SNMP_PROTOCOL=V3", "SNMP_USER=belvarex", "SNMP_ENCRYPTION_PASSWORD=belvarexpriv" } }) {
			try {
				node(bad);
				// Reached only when no exception was thrown; any other exception type is not
				// caught and errors the test.
				fail(String.join(" ", bad));
			} catch (PluginIllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void setNodePropertiesTellsWhetherAnythingChanged() throws Exception {
		SnmpNodeMgmt node = node(V2C);
		// The same properties give false; changing only the community gives true.
		assertFalse(node.setNodeProperties(properties(V2C)));
		assertTrue(node.setNodeProperties(properties("SNMP_PROTOCOL=V2C", "SNMP_COMMUNITY_STRING=private")));
	}

	@Test
	public void answersUnsupportedCallsAndThermalSamplingPeriods() throws Exception {
		SnmpNodeMgmt node = node(V2C);
		// Unsupported calls are answered through the handler, not thrown.
		assertTrue(error(node::getPSUPowerData) instanceof PluginUnsupportedOperationException);
		SamplingPeriod period = ((SamplingPeriod[]) result(node::getAvailableThermalSamplingPeriods))[0];
		// The first period offered spans 1 to 3600.
		assertEquals(1, period.minVal);
		assertEquals(3600, period.maxVal);
	}
}
