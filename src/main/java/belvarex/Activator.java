/*
 * Bundle activator that, on start, initializes BelvaRexMgmt and registers its instance as a
 * PluginMgmt service, and on stop finalizes BelvaRexMgmt and then withdraws that registration.
 */
package belvarex;

import com.intel.dcm.intf.plugin.PluginMgmt;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    private ServiceRegistration reg;

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        BelvaRexMgmt.init();
        reg = bundleContext.registerService(PluginMgmt.class.getName(), BelvaRexMgmt.getInstance(), null);
        
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        BelvaRexMgmt.fina();
        reg.unregister();
    }

}
