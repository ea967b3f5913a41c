// Stands in for the platform's model import: writes an FMI model and its experiments into the
// in-memory graph, as the host does when an FMU is imported. Needs Session.installOntologies().
package org.daldaren.db;

import org.daldaren.databoard.Bindings;
import org.daldaren.fmi.studio.stubs.FMIStudioResource;
import org.daldaren.layer0.Layer0;

public class ModelWriter {

    /**
     * A model (an index root) named under the root library, URI "http://<name>", with the FMU path
     * and an FMU file resource holding the bytes.
     */
    public static Resource writeModel(WriteGraph graph, String name, String fmuPath, byte[] fmu) {
        Layer0 L0 = Layer0.getInstance(graph);
        FMIStudioResource FMI = FMIStudioResource.getInstance(graph);
        Resource model = writeNamed(graph, graph.session.root, name);
        graph.claim(model, L0.InstanceOf, null, L0.IndexRoot);
        graph.addLiteral(model, FMI.Model_fmuPath, null, L0.String, fmuPath, Bindings.STRING);
        Resource file = graph.newResource();
        graph.claimValue(file, fmu);
        graph.claim(model, FMI.Model_fmuFile, null, file);
        return model;
    }

    /**
     * An experiment named under the model, with the solver step length in seconds when not null.
     */
    public static Resource writeExperiment(WriteGraph graph, Resource model, String name, Double solverStepLength) {
        Layer0 L0 = Layer0.getInstance(graph);
        Resource experiment = writeNamed(graph, model, name);
        if (solverStepLength != null)
            graph.addLiteral(experiment, FMIStudioResource.getInstance(graph).Experiment_solverStepLength, null,
                    L0.Double, solverStepLength, Bindings.DOUBLE);
        return experiment;
    }

    private static Resource writeNamed(WriteGraph graph, Resource parent, String name) {
        Layer0 L0 = Layer0.getInstance(graph);
        Resource r = graph.newResource();
        graph.addLiteral(r, L0.HasName, L0.NameOf, L0.String, name, Bindings.STRING);
        graph.claim(parent, L0.ConsistsOf, r);
        return r;
    }

}
