/*
 * Runs a sample FMU in process through the core FMISessionManager. It looks up the realm of a run
 * by the run's URI and checks that the realm is a cached FMIRealmDB and that the FMU bytes were
 * copied under the plug-in's state location. It also checks that the experiment starts stopped
 * with the run's id. It then simulates 1 s at the experiment's 0.2 s step and compares the
 * listener's data with the node manager's values. Finally it shuts the experiment down and polls
 * its state, datasource and trend service until it is disposed.
 */
package org.daldaren.fmi.studio.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.daldaren.charts.ITrendSupport;
import org.daldaren.fmi.experiment.FMINodeBase;
import org.daldaren.fmi.experiment.FMIRealm;
import org.daldaren.simulation.data.Datasource;
import org.daldaren.simulation.experiment.ExperimentState;
import org.daldaren.simulator.toolkit.StandardNodeManager;
import org.junit.BeforeClass;
import org.junit.Test;

public class FMISessionManagerTest {

    @BeforeClass
    public static void startPlugins() throws Exception {
        CoreTestSupport.startPlugins();
    }

    /** The value of the variable at the dotted path, read through the node manager. */
    static Object value(StandardNodeManager<FMINodeBase, ?> manager, String path) throws Exception {
        FMINodeBase node = manager.getRoot();
        for (String name : path.split("\\."))
            node = manager.getChild(node, name);
        return manager.getValue(manager.getProperty(node, "value"));
    }

    @Test
    public void realmOfRunSimulatesTheModelsFMUWithTheExperimentsStep() throws Exception {
        // The FMU path j6/Sample.fmu decides where the FMU is extracted below, and 0.2 s becomes
        // the experiment's solver step.
        CoreTestSupport.Run run = new CoreTestSupport.Run("j6/Sample.fmu", 0.2);
        FMIRealm realm = run.read(graph -> FMISessionManager.getInstance().fmiRealmById(graph, run.uri));
        assertTrue(realm instanceof FMIRealmDB);
        // A second lookup of the same URI returns the same realm object, so realms are kept per
        // run.
        assertSame(realm, run.read(graph -> FMISessionManager.getInstance().fmiRealmById(graph, run.uri)));

        // The FMU is extracted from the model's graph data to the state area under its path.
        Path fmu = Activator.stateLocation().resolve("j6/Sample.fmu");
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("sample.fmu")).toPath()), Files.readAllBytes(fmu));

        FMIExperimentDB experiment = (FMIExperimentDB) realm.getEngine();
        assertEquals(run.id, experiment.getIdentifier());
        assertEquals(ExperimentState.STOPPED, experiment.getState());
        // The state read inside a graph request matches the one read directly.
        assertEquals(ExperimentState.STOPPED, run.read(experiment::getState));

        List<Double> times = new CopyOnWriteArrayList<>();
        List<Map<String, Object>> values = new CopyOnWriteArrayList<>();
        experiment.getDatasource().addListener((time, v) -> {
            times.add(time);
            values.add(v);
        });
        // 1 s in steps of 0.2 s: five steps, where the default step would take ten.
        experiment.simulateDurationSync(1.0);
        assertEquals(5, times.size());
        // The fifth and last callback is at 1.0 s, where x is 2.0 and count is 5, one per step.
        assertEquals(1.0, times.get(4), 1e-9);
        assertEquals(2.0, (Double) values.get(4).get("x"), 1e-9);
        assertEquals(5, values.get(4).get("count"));

        FMINodeManagerDB manager = (FMINodeManagerDB) realm.getNodeManager();
        // The node manager reads the same final values as the listener's last callback, and the
        // parameter k, reached as param.k, reads 2.0.
        assertEquals(2.0, (Double) value(manager, "x"), 1e-9);
        assertEquals(2.0, (Double) value(manager, "param.k"), 1e-9);
        assertEquals(5, value(manager, "count"));
        // The platform's variable root for the session is the realm's node manager root.
        assertSame(manager.getRoot(), run.read(graph -> new FMIVariableBuilder().buildRoot(graph, run.uri)));

        assertNotNull(experiment.getService(ITrendSupport.class));
        experiment.shutdown(null);
        // Disposal is checked by polling, since the state and the datasource may change only after
        // shutdown returns.
        assertEquals(ExperimentState.DISPOSED, CoreTestSupport.waitFor(experiment::getState, ExperimentState.DISPOSED));
        assertNull(CoreTestSupport.waitFor(experiment::getDatasource, null));
        // Once disposed, the experiment no longer offers a trend service.
        assertNull(experiment.getService(ITrendSupport.class));
    }

}
