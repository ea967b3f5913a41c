// Stands in for the platform's part of running an FMU experiment, as a short example: it starts the
// plug-ins in an embedded OSGi framework, imports an FMU into a model of the in-memory graph, makes
// a run of its experiment, and drives the session the plug-ins open for it.
package org.daldaren.host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.daldaren.Daldaren;
import org.daldaren.charts.ITrendSupport;
import org.daldaren.charts.editor.ChartData;
import org.daldaren.db.ModelWriter;
import org.daldaren.db.Resource;
import org.daldaren.db.Session;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.request.WriteResultRequest;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.layer0.variable.NodeManagerVariableBuilder;
import org.daldaren.db.request.Read;
import org.daldaren.fmi.experiment.FMINodeBase;
import org.daldaren.fmi.experiment.FMIRealm;
import org.daldaren.fmi.experiment.IFMIExperiment;
import org.daldaren.fmi.rpcexperiment.db.FMIRPCSCL;
import org.daldaren.fmi.studio.core.Activator;
import org.daldaren.fmi.studio.core.IFMIVariableBuilder;
import org.daldaren.fmi.studio.core.WorkspaceUtil;
import org.daldaren.history.Collector;
import org.daldaren.project.IProject;
import org.daldaren.simulator.toolkit.DynamicExperimentThread;
import org.daldaren.simulator.toolkit.StandardNodeManager;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Arguments: [rpc] [FMU file]. Without "rpc" the FMU is simulated in this process, with it in the
 * FMU server process. The FMU defaults to the system property sample.fmu.
 */
public class FMIStart {

    public static void main(String[] args) throws Exception {
        boolean rpc = args.length > 0 && args[0].equals("rpc");
        File fmu = new File(args.length > (rpc ? 1 : 0) ? args[rpc ? 1 : 0] : System.getProperty("sample.fmu"));

        Path storage = Files.createTempDirectory("fmi-start");
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next()
                .newFramework(Map.of(Constants.FRAMEWORK_STORAGE, storage.toString()));
        framework.start();
        BundleContext context = framework.getBundleContext();
        new org.daldaren.fmi.rpcexperiment.Activator().start(context);
        new Activator().start(context);
        Daldaren.openProject(new IProject() { });

        // The model's FMU file, and the stored variables beside it, as the host imports them
        String fmuPath = fmu.getName();
        File subs = new File(fmu.getParentFile(), fmuPath.replaceFirst("\\.[^.]*$", "") + ".hdf5subs");
        if (subs.isFile())
            Files.copy(subs.toPath(), Activator.stateLocation().resolve(subs.getName()));
        byte[] bytes = Files.readAllBytes(fmu.toPath());
        Session session = new Session();
        session.installOntologies();
        // The server's experiment keeps its own step: FMIRPCExperiment refuses a solver step.
        Resource run = session.syncRequest(new WriteResultRequest<Resource>() {
            @Override
            public Resource perform(WriteGraph graph) throws DatabaseException {
                Resource model = ModelWriter.writeModel(graph, "Model", fmuPath, bytes);
                return FMIRPCSCL.createFMIRun(graph, ModelWriter.writeExperiment(graph, model, "Experiment", rpc ? null : 0.1));
            }
        });
        String runURI = session.syncRequest(graph -> graph.getURI(run));
        String id = runURI.substring(runURI.lastIndexOf('/') + 1);
        System.out.println("Run " + runURI + (rpc ? " in the FMU server" : " in this process"));

        NodeManagerVariableBuilder builder = rpc ? new org.daldaren.fmi.rpcexperiment.db.FMIVariableBuilder()
                : new org.daldaren.fmi.studio.core.FMIVariableBuilder();
        FMIRealm realm = session.syncRequest(graph -> ((IFMIVariableBuilder) builder).getSessionManager().fmiRealmById(graph, runURI));
        FMINodeBase root = (FMINodeBase) session.syncRequest(graph -> builder.buildRoot(graph, runURI));
        StandardNodeManager<FMINodeBase, IFMIExperiment> nodes = realm.getNodeManager();
        IFMIExperiment experiment = realm.getEngine();

        System.out.println("Variables:");
        printTree(nodes, root, "  ");
        FMINodeBase input = nodes.getProperty(nodes.getChild(root, "u"), "value");
        if (input != null) {
            nodes.setValue(input, 3.0);
            System.out.println("Input u set to 3.0");
        }
        experiment.simulateDurationSync(1.0);
        System.out.println("Time " + experiment.getSimulationTime());
        printValues(nodes, root, "");

        ITrendSupport trend = experiment.getService(ITrendSupport.class);
        ChartData chartData = trend != null ? trend.getChartData() : null;
        if (chartData != null) {
            List<String> samples = Files.readAllLines(new File(chartData.history.getDirectory(), Collector.FILE_NAME).toPath());
            System.out.println("Trend support recorded " + samples.size() + " samples in " + chartData.history.getDirectory()
                    + " (removed with the run at shutdown); the last: " + samples.get(samples.size() - 1));
        }

        experiment.shutdown(null);
        // The experiment's thread closes data.h5 as it ends
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof DynamicExperimentThread)
                t.join(10000);
        File hdfDirectory = session.syncRequest((Read<File>) graph -> {
            try {
                return WorkspaceUtil.getExperimentDirectory(graph, run, false, "hdf-" + id);
            } catch (IOException e) {
                throw new DatabaseException(e);
            }
        });
        File data = new File(hdfDirectory, "data.h5");
        System.out.println(data.isFile() ? "data.h5: " + data
                : "No data.h5: no variables stored (list them in <model>.hdf5subs beside the FMU)");
        System.out.println("FMU and experiment directories: " + Activator.stateLocation());
        framework.stop();
        framework.waitForStop(10000);
    }

    private static void printTree(StandardNodeManager<FMINodeBase, IFMIExperiment> nodes, FMINodeBase node, String indent) {
        List<FMINodeBase> children = nodes.getChildren(node);
        children.sort(Comparator.comparing(nodes::getName));
        for (FMINodeBase child : children) {
            boolean variable = nodes.getProperty(child, "value") != null;
            System.out.println(indent + nodes.getName(child) + (variable ? "" : "/"));
            printTree(nodes, child, indent + "  ");
        }
    }

    private static void printValues(StandardNodeManager<FMINodeBase, IFMIExperiment> nodes, FMINodeBase node, String prefix) throws Exception {
        List<FMINodeBase> children = nodes.getChildren(node);
        children.sort(Comparator.comparing(nodes::getName));
        for (FMINodeBase child : children) {
            FMINodeBase value = nodes.getProperty(child, "value");
            if (value != null)
                System.out.println("  " + prefix + nodes.getName(child) + " = " + nodes.getValue(value));
            else
                printValues(nodes, child, prefix + nodes.getName(child) + ".");
        }
    }

}
