package org.daldaren.fmi.studio.stubs;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.Session;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.service.QueryControl;

/**
 * The FMIStudio-1.0 ontology: the FMU of a model and the solver step of an experiment.
 */
public class FMIStudioResource {

    public static class URIs {
        public static final String Experiment_solverStepLength = "http://www.daldaren.org/FMIStudio-1.0/Experiment/solverStepLength";
        public static final String Model_fmuFile = "http://www.daldaren.org/FMIStudio-1.0/Model/fmuFile";
        public static final String Model_fmuPath = "http://www.daldaren.org/FMIStudio-1.0/Model/fmuPath";
    }

    public final Resource Experiment_solverStepLength;
    public final Resource Model_fmuFile;
    public final Resource Model_fmuPath;

    public static Resource getResourceOrNull(ReadGraph graph, String uri) {
        try {
            return graph.getResource(uri);
        } catch (DatabaseException e) {
            // A failed lookup is only printed and yields null, so callers must check fields before
            // use.
            System.err.println(e.getMessage());
            return null;
        }
    }

    public FMIStudioResource(ReadGraph graph) {
        Experiment_solverStepLength = getResourceOrNull(graph, URIs.Experiment_solverStepLength);
        Model_fmuFile = getResourceOrNull(graph, URIs.Model_fmuFile);
        Model_fmuPath = getResourceOrNull(graph, URIs.Model_fmuPath);
    }

    // Cached per session as a service; resolved through an independent graph
    public static FMIStudioResource getInstance(ReadGraph graph) {
        Session session = graph.getSession();
        FMIStudioResource ret = session.peekService(FMIStudioResource.class);
        if (ret == null) {
            QueryControl qc = graph.getService(QueryControl.class);
            ret = new FMIStudioResource(qc.getIndependentGraph(graph));
            session.registerService(FMIStudioResource.class, ret);
        }
        return ret;
    }

}
