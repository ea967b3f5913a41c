package org.daldaren.fmi.rpcexperiment;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the bundle. Keeps the bundle context, through which JavaProcess finds bundles.
 */
public class Activator implements BundleActivator {

	private static BundleContext context;

	/**
	 * Null while the bundle is not started.
	 */
	public static BundleContext getContext() {
		return context;
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
	}
}
