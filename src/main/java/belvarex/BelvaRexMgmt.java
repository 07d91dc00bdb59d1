package belvarex;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.ServerMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;

import ni.snmplib.SnmpBaseImpl;

/**
 * Implements third-party connector plugin management that is plugin's "factory/cartridge"
 * for creating NodeMgmt instances that manage individual nodes and groups of nodes
 */
public class BelvaRexMgmt implements PluginMgmt {
    private static final BelvaRexMgmt instance = new BelvaRexMgmt();
    /**
     * Guards init and fina so repeated calls to either run the SNMP library call at most once per
     * cycle.
     */
    static boolean SnmpInitialized = false;

    public static void init() throws Exception {
        if (!SnmpInitialized) {
            try {
                SnmpBaseImpl.init();
                // The flag is set only after SnmpBaseImpl.init returns, so a failed init leaves it
                // false and the next call retries.
                SnmpInitialized = true;
            } catch (Exception e) {
                PluginLogger.error("faile to initialize SNMP :" + e.getMessage());
                // Rethrown after logging so the caller sees the failure; the flag stays false.
                throw e;
            }
        }
    }

    public static void fina() throws Exception {
        if (SnmpInitialized) {
            SnmpBaseImpl.fina();
            // Cleared after fina so a later init starts SNMP again.
            SnmpInitialized = false;
        }
    }

    /**
     * Method to obtain a single instance of the third-party connector plugin management
     *
     * @return the shared plugin management instance
     */
    public static BelvaRexMgmt getInstance() {
        return instance;
    }

    /**
     * Return connector specific properties that can be used during plugin management
     * initialization
     */
    @Override
    public PropertyEx[] getPluginProperties() {
        // Returns the shared array itself, so every caller sees the same elements.
        return SnmpConfig.SnmpProperties;
    }

    /**
     * Return supported capabilities
     */
    @Override
    public NodeCapabilities getPluginCapabilities() {
        return SnmpConfig.pluginCapability;
    }

    /**
     * @return node management interface for management of an individual node or a group
     * of nodes.
     * @throws PluginIllegalArgumentException      if provided init properties are not valid
     * @throws PluginInitializationException if the node management instance can not be
     *                                             created during initialization
     */
    @Override
    public NodeMgmt getNodeMgmtInstance(Properties nodeProperties)
            throws PluginIllegalArgumentException, PluginInitializationException {
        // Builds a new SnmpNodeMgmt on every call; nothing is cached here.
        return new SnmpNodeMgmt(nodeProperties);
    }

    /**
     * @return always null; server management is not provided by this plugin
     */
    @Override
    public ServerMgmt getServerMgmtInstance(Properties serverProperties)
            throws PluginIllegalArgumentException, PluginInitializationException {
        return null;
    }
}
