/*
 * Shared setup for the core tests. startPlugins launches one embedded OSGi framework for the JVM
 * and starts the rpcexperiment activator, then the core activator, directly on its context. It
 * also registers a shutdown hook that stops the framework and deletes its storage. Each Run builds
 * its own in-memory session and writes a model holding the sample FMU's bytes, an experiment and a
 * run, keeping the run's URI and its last path segment as id. waitFor polls a value until it
 * matches or about five seconds pass.
 */
package org.daldaren.fmi.studio.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.function.Supplier;

import org.daldaren.db.ModelWriter;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.Session;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.request.WriteResultRequest;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.request.Read;
import org.daldaren.fmi.rpcexperiment.db.FMIRPCSCL;
import org.daldaren.utils.FileUtils;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * An embedded OSGi framework with the rpc and core activators started on its context, and graphs
 * with a model of the sample FMU, an experiment and a run.
 */
final class CoreTestSupport {

    /**
     * Set only after the framework has started and both activators ran, so a start that throws
     * leaves it null and the next call tries again.
     */
    private static Framework framework;

    private CoreTestSupport() {
    }

    static synchronized void startPlugins() throws Exception {
        if (framework != null)
            return;
        File storage = Files.createTempDirectory("osgi").toFile();
        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, storage.toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // Uses the first FrameworkFactory that ServiceLoader finds on the class path; next()
        // throws NoSuchElementException when there is none.
        Framework f = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        f.start();
        BundleContext context = f.getBundleContext();
        // The activators are started by hand on the system bundle's context rather than installed
        // as bundles, the rpcexperiment one before the core one.
        new org.daldaren.fmi.rpcexperiment.Activator().start(context);
        new Activator().start(context);
        framework = f;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                f.stop();
                // Waits at most 10000 ms for the framework to stop before its storage directory is
                // deleted.
                f.waitForStop(10000);
                FileUtils.deleteAll(storage);
            } catch (Exception e) {
                // Left for the system's temporary file cleaning
            }
        }));
    }

    /** A graph: model (FMU path fmuPath, with the sample FMU's bytes), its experiment and a run. */
    static final class Run {
        final Session session = new Session();
        final String fmuPath;
        Resource model;
        Resource run;
        String uri;
        String id;

        Run(String fmuPath, Double solverStepLength) throws Exception {
            this.fmuPath = fmuPath;
            session.installOntologies();
            // The FMU is read from the path in the sample.fmu system property, which must be set,
            // and its bytes go into the model.
            byte[] fmu = Files.readAllBytes(new File(System.getProperty("sample.fmu")).toPath());
            session.syncRequest(new WriteResultRequest<Void>() {
                @Override
                public Void perform(WriteGraph graph) throws DatabaseException {
                    model = ModelWriter.writeModel(graph, "Model", fmuPath, fmu);
                    // The experiment resource is not kept; the run is reached through run, and uri
                    // is read in the same synchronous write, so it is set before the constructor
                    // goes on.
                    run = FMIRPCSCL.createFMIRun(graph, ModelWriter.writeExperiment(graph, model, "Experiment", solverStepLength));
                    uri = graph.getURI(run);
                    return null;
                }
            });
            // id is the part of the URI after the last slash; for a URI ending in /abc it is abc.
            id = uri.substring(uri.lastIndexOf('/') + 1);
        }

        <T> T read(Read<T> read) throws DatabaseException {
            return session.syncRequest(read);
        }

        File resultDirectory() throws DatabaseException {
            return read((ReadGraph graph) -> {
                try {
                    // The result directory is named result- followed by the run's id; the
                    // IOException is wrapped because the Read may throw only DatabaseException.
                    return WorkspaceUtil.getExperimentDirectory(graph, run, false, "result-" + id);
                } catch (IOException e) {
                    throw new DatabaseException(e);
                }
            });
        }
    }

    /**
     * Polls every 50 ms, up to 100 more times (about 5 s), until the value equals expected by
     * Objects.equals, which also allows null. Either way it returns the last value, so callers
     * assert on the result.
     */
    static <T> T waitFor(Supplier<T> value, T expected) throws InterruptedException {
        T v = value.get();
        for (int i = 0; i < 100 && !Objects.equals(v, expected); i++) {
            Thread.sleep(50);
            v = value.get();
        }
        return v;
    }

}
