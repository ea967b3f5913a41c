package org.daldaren.fmi.studio.core;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the core plug-in. The state area, where FMU files are extracted and the
 * experiments keep their directories, lies in the bundle's persistent data area, so it works
 * under any OSGi framework.
 */
public class Activator extends Plugin {

    public static final String PLUGIN_ID = "org.daldaren.fmi.studio.core";

    private static Activator plugin;

    private static BundleContext context;

    public static Activator getDefault() {
        return plugin;
    }

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        super.start(bundleContext);
        context = bundleContext;
        plugin = this;
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        plugin = null;
        context = null;
        super.stop(bundleContext);
    }

    /**
     * The plug-in's state area, created when missing. It is the directory named by the plug-in id
     * in the bundle's data area, so plug-ins started with a shared context keep apart.
     *
     * @throws IllegalStateException if the plug-in is not started or the framework has no file
     *             system support
     */
    public static Path stateLocation() {
        BundleContext ctx = context;
        if (ctx == null)
            throw new IllegalStateException("Plug-in " + PLUGIN_ID + " is not started.");
        File data = ctx.getDataFile(PLUGIN_ID);
        if (data == null)
            throw new IllegalStateException("The framework gives no data area to " + PLUGIN_ID + ".");
        try {
            return Files.createDirectories(data.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
