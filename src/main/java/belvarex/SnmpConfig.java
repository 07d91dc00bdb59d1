/*
 * Finds and parses the plug-in's XML configuration into one SnmpDeviceConfig per matching entry
 * element, and holds the plug-in's static property definitions and capability set. readConfig()
 * derives the file path from the host's config-file system property and hands it to
 * parseConfigFile(). That method reads each entry's type, its rule terms with OIDs and regular
 * expressions, and its capability settings. Two child-lookup helpers do all element lookups, and
 * the unique lookup turns a repeated tag into a configuration error. Any failure while parsing is
 * logged and rethrown as PluginOperationFailedException, so a caller gets either the whole list or
 * none.
 */
package belvarex;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.io.File;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SnmpConfig {

	public static int thermalSensorNum = -1;
	public static Hashtable<String, Float> ConversionTable = new Hashtable<String, Float>();
	public static final String DcmConfigFile = "com.intel.dcm.configfile";
	public static final String BelvaRexConfigRelativeFilePath = "bin//plugins//";
	public static final String DcmConfigRelativeFilePathInLinux = "conf/user.config.xml";
	public static final String DcmConfigRelativeFilePathInWin =  "conf\\user.config.xml";
	public static final String BelvaRexConfigFilename =  "BelvaRexConfig.xml";

	/**
	 * Each property lists its access options. The SNMP_PROTOCOL selection uses SnmpV1, SnmpV2C and
	 * SnmpV3, which are declared further down. This works because static final String constants
	 * are inlined at compile time, giving the option text "V1|V2C|V3".
	 */
	public static final PropertyEx[] SnmpProperties =
		{
			new PropertyEx("SNMP_COMMUNITY_STRING", new Option[] {}),
			new PropertyEx("SNMP_USER", new Option[] {}),
			new PropertyEx("SNMP_ADDRESS", new Option[] {new Option(OptionType.MANDATORY, "True")}),
			new PropertyEx("SNMP_PROTOCOL", new Option[] {new Option(OptionType.MANDATORY, "True"), new Option(OptionType.SELECTION, SnmpConfig.SnmpV1 + "|" + SnmpConfig.SnmpV2C + "|" + SnmpConfig.SnmpV3)}),
			new PropertyEx("SNMP_AUTHENTICATION_PASSWORD", new Option[] {new Option(OptionType.ACCESS_MODE, "WRITE_ONLY"), new Option(OptionType.HIDDEN, "True")}),
			new PropertyEx("SNMP_ENCRYPTION_PASSWORD", new Option[] {new Option(OptionType.ACCESS_MODE, "WRITE_ONLY"), new Option(OptionType.HIDDEN, "True")}),
			new PropertyEx("SNMP_AUTHENTICATION_PROTOCOL", new Option[] {new Option(OptionType.ACCESS_MODE, "READ_WRITE")}),
			new PropertyEx("SNMP_ENCRYPTION_PROTOCOL", new Option[] {new Option(OptionType.ACCESS_MODE, "READ_WRITE")}),
			new PropertyEx(EntityProperty.ASSET_TAG.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
			new PropertyEx("PLATFORM_ID", new Option[] {new Option(OptionType.ACCESS_MODE, "WRITE_ONCE"), new Option(OptionType.UNIQUE, "True")}),
			new PropertyEx("DEVICE_TYPE", new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY"), new Option(OptionType.DEFAULT, "UNKNOWN")}),
			new PropertyEx("DEVICE_MODEL", new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY"), new Option(OptionType.DEFAULT, "UNKNOWN")}),
			new PropertyEx("REQUESTED_TIMEOUT", new Option[] {new Option(OptionType.ACCESS_MODE, "READ_WRITE"), new Option(OptionType.DEFAULT, "2")}),
			new PropertyEx(EntityProperty.NODE_IDRAC_TYPE.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
			new PropertyEx(EntityProperty.BLADE_FORM_FACTOR.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
			new PropertyEx(EntityProperty.MGMT_CONSOLE_URL.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
			new PropertyEx(EntityProperty.IDRAC_TAG.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
			new PropertyEx(EntityProperty.FIRMWARE_VERSION.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
			new PropertyEx(EntityProperty.MGMT_PROCESSOR_TYPE.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
			new PropertyEx(EntityProperty.BMC_GUID.toString(), new Option[] {new Option(OptionType.ACCESS_MODE, "READ_ONLY")})
        };


	public static NodeCapabilities pluginCapability = new NodeCapabilities();
	public static final String SnmpV2C = "V2C";
	public static final String SnmpV3 = "V3";
	public static final String SnmpV1 = "V1";

	/**
	 * Capability element names looked up below capabilities in each entry; the first four are the
	 * names GetNodeSysInfoCallback reads back.
	 */
	public static final String[] capabilityTypes;
	static {
		pluginCapability.addCapability(NodeCapabilityType.GROUP);
		pluginCapability.addCapability(NodeCapabilityType.INSTANT_POWER);
		pluginCapability.addCapability(NodeCapabilityType.THERMAL);
		capabilityTypes = new String[] {"DEVICE_MODEL", "PLATFORM_ID", "ASSET_TAG", "DEVICE_TYPE", "INSTANT_POWER", "THERMAL"};
	}

	/**
	 * Swaps the host's conf relative path for the plug-in directory, e.g.
	 * /opt/dcm/conf/user.config.xml becomes /opt/dcm/bin//plugins//BelvaRexConfig.xml. Without the
	 * property, the bare file name is used and is resolved against the working directory. A null
	 * typeFilter keeps every entry.
	 */
	public static List<SnmpDeviceConfig> readConfig( String typeFilter) throws PluginOperationFailedException {

		String DcmConfigPath = System.getProperty(DcmConfigFile);
		String BelvaRexConfigPath;

		if(DcmConfigPath != null)
		{
			// The Windows form is checked first; any other path goes through the Linux
			// replacement.
			if(DcmConfigPath.contains(DcmConfigRelativeFilePathInWin))
			{
				BelvaRexConfigPath = DcmConfigPath.replace(DcmConfigRelativeFilePathInWin, BelvaRexConfigRelativeFilePath);
			}
			else
			{
				BelvaRexConfigPath = DcmConfigPath.replace(DcmConfigRelativeFilePathInLinux, BelvaRexConfigRelativeFilePath);
			}

			BelvaRexConfigPath = BelvaRexConfigPath.concat(BelvaRexConfigFilename);
		}
		else
		{
			BelvaRexConfigPath = BelvaRexConfigFilename;
		}

		return parseConfigFile(BelvaRexConfigPath, typeFilter);

	}

	private static List<SnmpDeviceConfig>	parseConfigFile ( String fXmlFilePath, String typeFilter) throws PluginOperationFailedException {
		try {
			File fXmlFile = new File(fXmlFilePath);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();
			// getElementsByTagName searches the whole document in order, so entry elements at any
			// depth are read.
			NodeList entryList = doc.getElementsByTagName("entry");
			LinkedList<SnmpDeviceConfig> deviceConfigList = new LinkedList<SnmpDeviceConfig>();

			for (int entryIndex =0; entryIndex < entryList.getLength(); entryIndex++) {
			   SnmpDeviceConfig deviceConfig = new SnmpDeviceConfig();
			   Node entryNode = entryList.item(entryIndex);
			   if (entryNode.getNodeType() == Node.ELEMENT_NODE) {
					// An entry with no type element counts as type Node, and the comparison
					// ignores case.
					if(typeFilter != null) {
						Node type = getChildNodeByTagName("type", entryNode, true);
						String typeStr = (type == null)? "Node": type.getTextContent();
						if(typeStr.equalsIgnoreCase(typeFilter) == false)
							continue;
				    }

					// The entry's fullOID is true only for the text true, in any case; other text
					// or no element gives false. Terms and capabilities without their own fullOID
					// inherit this value.
					Boolean isEntryFullOID = true;
					Node entryFullOID = getChildNodeByTagName("fullOID", entryNode, true);
					if(entryFullOID != null && entryFullOID.getTextContent() != null) {
						if(entryFullOID.getTextContent().equalsIgnoreCase("true"))
							isEntryFullOID = true;
						else
							isEntryFullOID = false;
					} else {
						isEntryFullOID = false;
					}

				    // The rule must be present and unique and must hold at least one term;
				    // otherwise the parse is rejected.
				    Node ruleNode = getChildNodeByTagName("rule", entryNode, true);
				    List<Node> termNodeList = getChildNodesByTagName("term", ruleNode);
					if(termNodeList.isEmpty())
						throw new PluginOperationFailedException("Invalid configuration. Zero term below rule");
					for (int termIndex =0; termIndex < termNodeList.size(); termIndex++) {
						Node termNode = termNodeList.get(termIndex);
						// Each term needs exactly one OID element, whose text becomes the term's
						// key.
						Node oidNode = getChildNodeByTagName("OID", termNode, true);

						// chkUnique is false here, so the first fullOID child is used and later
						// ones are ignored rather than rejected.
						Node termFullOID = getChildNodeByTagName("fullOID", termNode, false);
						Boolean isTermFullOID = true;
						if(termFullOID != null && termFullOID.getTextContent() != null) {
							if(termFullOID.getTextContent().equalsIgnoreCase("true"))
								isTermFullOID = true;
							else
							isTermFullOID = false;
						} else {
							isTermFullOID = isEntryFullOID;
						}


						// Each pattern is compiled only to reject bad syntax and is then stored as
						// text; a term with no regexp elements gets an empty list and so matches
						// no value.
						List<Node> regExpNodeList = getChildNodesByTagName("regexp", termNode);
						LinkedList<String> regExpList = new LinkedList<String>();
						for (int regExpIndex =0; regExpIndex < regExpNodeList.size(); regExpIndex++) {
							Node regExpNode = regExpNodeList.get(regExpIndex);
							String regExp = regExpNode.getTextContent();
							try {
								Pattern.compile(regExp);
							} catch(Exception e) {
								throw new PluginOperationFailedException("Invalid configuration. Invalid regular express: " + regExp);
								}
							regExpList.add(regExpNode.getTextContent());
						}
						// Terms are keyed by OID text, so a repeated OID in one rule keeps only
						// its last term.
						deviceConfig.addRuleTerm(oidNode.getTextContent(),isTermFullOID, regExpList);
					}

					// Read capability list
					Node capabilitiesNode = getChildNodeByTagName("capabilities", entryNode, true);

					// Absent capability names are skipped. A present one needs at least a prefix,
					// suffix or OID child, and each child may appear at most once.
					for(int index = 0; index < capabilityTypes.length; index++)
					{
						Node capabilityNode = getChildNodeByTagName(capabilityTypes[index], capabilitiesNode, true);
						if(capabilityNode == null) continue;
						Node capabilityPrefixNode = getChildNodeByTagName("prefix", capabilityNode, true);
						Node capabilitySuffixNode = getChildNodeByTagName("suffix", capabilityNode, true);
						Node capabilityOidNode = getChildNodeByTagName("OID", capabilityNode, true);
						Node capabilityScaleNode = getChildNodeByTagName("scale", capabilityNode, true);
						Node capabilityFullOIDNode = getChildNodeByTagName("fullOID", capabilityNode, true);
						Node capabilityParserNode = getChildNodeByTagName("parser", capabilityNode, true);
						Node capabilityFahrenheitNode = getChildNodeByTagName("fahrenheit", capabilityNode,true);

						if(capabilityPrefixNode == null && capabilitySuffixNode == null && capabilityOidNode == null)
							throw new PluginOperationFailedException("Invalid configuration. No child below " + capabilityTypes[index] + " entry");


						Boolean isCapabilityFullOID = true;
						if(capabilityFullOIDNode != null && capabilityFullOIDNode.getTextContent() != null) {
							if(capabilityFullOIDNode.getTextContent().equalsIgnoreCase("true"))
								isCapabilityFullOID = true;
							else
								isCapabilityFullOID = false;
						}  else {
							isCapabilityFullOID = isEntryFullOID;
						}

						// Missing text children become empty strings, which GetNodeSysInfoCallback
						// reads as no OID. fahrenheit stays null when absent and is otherwise true
						// only for the text true, in any case.
						deviceConfig.addCapability(capabilityTypes[index],
								isCapabilityFullOID,
								capabilityPrefixNode == null ? "" : capabilityPrefixNode.getTextContent(),
								capabilitySuffixNode == null ? "" : capabilitySuffixNode.getTextContent(),
								capabilityOidNode == null ? "" : capabilityOidNode.getTextContent(),
								capabilityScaleNode == null ? "" : capabilityScaleNode.getTextContent(),
								capabilityParserNode == null ? "" : capabilityParserNode.getTextContent(),
								capabilityFahrenheitNode == null ? null : Boolean.parseBoolean(capabilityFahrenheitNode.getTextContent())
								);
					}
				// Only entries that passed the type filter reach the list; a skipped entry's
				// SnmpDeviceConfig is dropped.
				deviceConfigList.add(deviceConfig);
			   }
			}
			return deviceConfigList;
		} catch (Exception e) {
		  PluginLogger.error("Fail to read SNMP plug-in configuration file: " + fXmlFilePath);
		  PluginLogger.error(e.getClass().getName());
		  throw new PluginOperationFailedException(e.getMessage());
	    }

	}

	/**
	 * Scans only direct element children and compares names without regard to case. With chkUnique
	 * true every child is scanned and a second match throws; with false the first match is
	 * returned. Returns null when nothing matches.
	 */
	private static Node getChildNodeByTagName(String sTag, Node parentNode, boolean chkUnique) throws PluginOperationFailedException {
    	Node retNode = null;
    	for (Node node = parentNode.getFirstChild(); node!=null; node = node.getNextSibling()) {
            	if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase(sTag)
    	) {
            		if(retNode == null)
            			retNode = node;
            		else
            			throw new PluginOperationFailedException("Invalid configuration. Bad " + sTag + " number below parent entry");
                	if (chkUnique == false) break;
                }
    	}

    	return retNode;
	}

	/**
	 * Returns every direct element child with a matching name, ignoring case, in document order,
	 * or an empty list.
	 */
	private static List<Node> getChildNodesByTagName(String sTag, Node parentNode) {
    	List<Node> retList = new LinkedList<Node>();
       	for (Node node = parentNode.getFirstChild(); node!=null; node = node.getNextSibling()) {
            	if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase(sTag)
    	) {
            		retList.add(node);
                }
      	}
    	return retList;
	}
}
