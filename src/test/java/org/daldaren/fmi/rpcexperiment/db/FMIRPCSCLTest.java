/*
 * Tests the graph side of FMI runs on in-memory sessions with the ontologies installed. One test
 * writes a model, an experiment and two runs in a single write request. It then reads them back to
 * check each run's parent, type and name, and that its URI leads back to it. The other test checks
 * that FMIRPCResource.getInstance gives one object per session, whether reached from the session
 * or from a read graph. It also checks that on a session without ontologies the instance's
 * resources are null.
 */
package org.daldaren.fmi.rpcexperiment.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.daldaren.databoard.Bindings;
import org.daldaren.db.ModelWriter;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.Session;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.request.WriteResultRequest;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.request.Read;
import org.daldaren.fmi.rpcexperiment.ontology.FMIRPCResource;
import org.daldaren.layer0.Layer0;
import org.junit.Test;

public class FMIRPCSCLTest {

    /**
     * Each test builds its own session, so the resources and names written by one test never meet
     * those of another.
     */
    private static Session session() {
        Session session = new Session();
        session.installOntologies();
        return session;
    }

    @Test
    public void createFMIRunMakesDistinctNamedRunsUnderTheExperiment() throws DatabaseException {
        Session session = session();
        Resource[] runs = session.syncRequest(new WriteResultRequest<Resource[]>() {
            @Override
            public Resource[] perform(WriteGraph graph) throws DatabaseException {
                // Empty FMU bytes are enough here, since this test looks only at graph structure
                // and never at the FMU content.
                Resource model = ModelWriter.writeModel(graph, "Model", "Sample.fmu", new byte[0]);
                Resource experiment = ModelWriter.writeExperiment(graph, model, "Experiment", 0.1);
                // Slot 0 holds the experiment and slots 1 and 2 the two runs, created one after
                // the other in the same write, so the read below checks both runs against slot 0.
                return new Resource[] { experiment, FMIRPCSCL.createFMIRun(graph, experiment),
                        FMIRPCSCL.createFMIRun(graph, experiment) };
            }
        });
        session.syncRequest(new Read<Void>() {
            @Override
            public Void perform(ReadGraph graph) throws DatabaseException {
                Layer0 L0 = Layer0.getInstance(graph);
                String[] names = new String[2];
                for (int i = 0; i < 2; i++) {
                    Resource run = runs[i + 1];
                    assertEquals(runs[0], graph.getPossibleObject(run, L0.PartOf));
                    assertTrue(graph.hasStatement(run, L0.InstanceOf, FMIRPCResource.getInstance(graph).Experiment_Run));
                    names[i] = graph.getRelatedValue(run, L0.HasName, Bindings.STRING);
                    // The run is found again by its URI, as the session managers look it up.
                    assertEquals(run, graph.getResource(graph.getURI(run)));
                }
                // Two calls on one experiment give two distinct runs with distinct names, so a
                // second run does not reuse the first one's resource or name.
                assertNotEquals(runs[1], runs[2]);
                assertNotEquals(names[0], names[1]);
                return null;
            }
        });
    }

    @Test
    public void getInstanceIsCachedPerSession() throws DatabaseException {
        Session session = session();
        FMIRPCResource fromSession = FMIRPCResource.getInstance(session);
        FMIRPCResource fromGraph = session.syncRequest(new Read<FMIRPCResource>() {
            @Override
            public FMIRPCResource perform(ReadGraph graph) throws DatabaseException {
                // The cached instance's Experiment_Run is the resource that this session finds
                // under the URI constant.
                assertEquals(graph.getResource(FMIRPCResource.URIs.Experiment_Run), FMIRPCResource.getInstance(graph).Experiment_Run);
                return FMIRPCResource.getInstance(graph);
            }
        });
        assertSame(fromSession, fromGraph);
        assertNotNull(fromSession.Experiment);

        // Without the ontology installed the lookups fail and the fields stay null.
        Session bare = new Session();
        // getInstance still returns an object on a session without installOntologies, so the test
        // reads the field of that object rather than expecting null from the call itself.
        assertNull(bare.syncRequest(new Read<FMIRPCResource>() {
            @Override
            public FMIRPCResource perform(ReadGraph graph) {
                return FMIRPCResource.getInstance(graph);
            }
        }).Experiment_Run);
    }

}
