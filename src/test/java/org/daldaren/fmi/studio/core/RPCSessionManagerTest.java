/*
 * Runs the sample FMU through the rpcexperiment FMISessionManager, whose realm is not an
 * FMIRealmDB and whose simulation runs in a child server process. The test finds that process as
 * the new child whose command line carries the rpc port property. It simulates 0.5 s and checks
 * values through the realm's node manager and the listener's calls. It then shuts the experiment
 * down and waits for the server to exit and for the datasource to be dropped.
 */
package org.daldaren.fmi.studio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.daldaren.fmi.experiment.FMINodeManager;
import org.daldaren.fmi.experiment.FMIRealm;
import org.daldaren.fmi.rpcexperiment.db.FMISessionManager;
import org.daldaren.fmi.rpcexperiment.db.FMIVariableBuilder;
import org.daldaren.simulation.experiment.ExperimentState;
import org.junit.BeforeClass;
import org.junit.Test;

public class RPCSessionManagerTest {

    @BeforeClass
    public static void startPlugins() throws Exception {
        CoreTestSupport.startPlugins();
    }

    @Test
    public void realmOfRunSimulatesInTheServerProcess() throws Exception {
        // No solver step: the server's experiment keeps its own 0.1 s step.
        CoreTestSupport.Run run = new CoreTestSupport.Run("j7/Sample.fmu", null);
        // Child processes are listed before the lookup, so the server started by the lookup is the
        // child not in this set.
        Set<ProcessHandle> before = ProcessHandle.current().children().collect(Collectors.toSet());
        FMIRealm realm = run.read(graph -> FMISessionManager.getInstance().fmiRealmById(graph, run.uri));
        assertFalse(realm instanceof FMIRealmDB);
        FMIExperimentDB experiment = (FMIExperimentDB) realm.getEngine();
        ProcessHandle server = ProcessHandle.current().children()
                .filter(p -> !before.contains(p) && p.info().commandLine().orElse("").contains("org.daldaren.fmi.rpc.port")).findFirst().get();
        try {
            assertEquals(ExperimentState.STOPPED, experiment.getState());
            List<Double> times = new CopyOnWriteArrayList<>();
            experiment.getDatasource().addListener((time, values) -> times.add(time));
            // 0.5 s at the server's 0.1 s step makes five steps, so count reads 5 and x reads 1.0.
            experiment.simulateDurationSync(0.5);

            FMINodeManager manager = (FMINodeManager) realm.getNodeManager();
            assertEquals(1.0, (Double) FMISessionManagerTest.value(manager, "x"), 1e-9);
            assertEquals(5, FMISessionManagerTest.value(manager, "count"));
            // Listener calls may arrive after simulateDurationSync returns, so the test waits for
            // the fifth one.
            assertEquals(5, (int) CoreTestSupport.waitFor(times::size, 5));
            assertSame(manager.getRoot(), run.read(graph -> new FMIVariableBuilder().buildRoot(graph, run.uri)));
        } finally {
            // Shutdown runs in finally, so the server process is asked to stop even when an
            // assertion fails.
            experiment.shutdown(null);
        }
        // Throws TimeoutException if the server has not exited within 30 s.
        server.onExit().get(30, TimeUnit.SECONDS);
        assertNull(CoreTestSupport.waitFor(experiment::getDatasource, null));
    }

}
