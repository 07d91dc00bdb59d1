/*
 * Installs the built target/belvarex.jar into a Felix framework from ConsoleHost and starts it. It
 * then checks that the bundle itself registers a PluginMgmt service implemented by
 * belvarex.BelvaRexMgmt, and that the service is gone once the bundle stops.
 */
package belvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.intel.dcm.intf.plugin.PluginMgmt;

import host.ConsoleHost;

import java.io.File;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * The packaged bundle in Felix, as the console loads it.
 */
public class ActivatorIT {

	@Test
	public void registersBelvaRexMgmtAsPluginMgmtUntilStopped() throws Exception {
		Framework framework = ConsoleHost.startFramework();
		try {
			BundleContext context = framework.getBundleContext();
			Bundle bundle = context.installBundle(new File("target/belvarex.jar").toURI().toString());
			bundle.start();
			ServiceReference<PluginMgmt> reference = context.getServiceReference(PluginMgmt.class);
			assertEquals(bundle, reference.getBundle());
			assertEquals("belvarex.BelvaRexMgmt", context.getService(reference).getClass().getName());
			bundle.stop();
			assertNull(context.getServiceReference(PluginMgmt.class));
		} finally {
			framework.stop();
			// A timeout of 0 waits without limit, so the test ends only after Felix has fully
			// stopped.
			framework.waitForStop(0);
		}
	}
}
