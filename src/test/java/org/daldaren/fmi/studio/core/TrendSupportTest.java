/*
 * Checks the trend service of an in-process experiment with and without an open project. With a
 * project open, the service's chart data is the object Charts holds for the model, and three steps
 * write three lines to history.txt in the run's result directory. Shutting down then clears the
 * chart data and removes that directory. Without a project, the chart data is null, no result
 * directory appears, and changing the state to DISPOSED disposes the experiment.
 */
package org.daldaren.fmi.studio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.daldaren.Daldaren;
import org.daldaren.charts.Charts;
import org.daldaren.charts.ITrendSupport;
import org.daldaren.charts.editor.ChartData;
import org.daldaren.project.IProject;
import org.daldaren.simulation.experiment.ExperimentState;
import org.junit.BeforeClass;
import org.junit.Test;

public class TrendSupportTest {

    @BeforeClass
    public static void startPlugins() throws Exception {
        CoreTestSupport.startPlugins();
    }

    private static FMIExperimentDB open(CoreTestSupport.Run run) throws Exception {
        // Looks up the realm of the run by its URI and returns the realm's engine, cast to the
        // in-process experiment.
        return (FMIExperimentDB) run.read(graph -> FMISessionManager.getInstance().fmiRealmById(graph, run.uri)).getEngine();
    }

    @Test
    public void historyAndChartsOfARunWhileAProjectIsOpen() throws Exception {
        // The project has no members of its own; it serves only as the open project and as the key
        // under which Charts keeps chart data.
        IProject project = new IProject() { };
        // The project is opened before the run's experiment is created, and the finally block
        // closes it so that the next test sees no open project.
        Daldaren.openProject(project);
        try {
            CoreTestSupport.Run run = new CoreTestSupport.Run("j9/Sample.fmu", 0.1);
            FMIExperimentDB experiment = open(run);
            ChartData chartData = experiment.getService(ITrendSupport.class).getChartData();
            assertNotNull(chartData);
            assertSame(chartData, Charts.getChartEditorData(project, run.model));

            // Three steps of 0.1 s end at 0.3 s, so the third line holds the final state: count=3
            // and x=0.6.
            experiment.simulateStepsSync(3, 0.1);
            File results = run.resultDirectory();
            List<String> lines = Files.readAllLines(new File(results, "history.txt").toPath());
            assertEquals(3, lines.size());
            // A line a step: the time, then id=value of every variable.
            List<String> last = Arrays.asList(lines.get(2).split(" "));
            assertEquals(0.3, Double.parseDouble(last.get(0)), 1e-9);
            assertTrue(last.contains("count=3"));
            // x is parsed and compared within 1e-9 rather than matched as text, since its printed
            // digits may vary.
            assertTrue(last.stream().anyMatch(f -> f.startsWith("x=") && Math.abs(Double.parseDouble(f.substring(2)) - 0.6) < 1e-9));

            experiment.shutdown(null);
            assertNull(CoreTestSupport.waitFor(() -> Charts.getChartEditorData(project, run.model), null));
            // The result directory is removed after shutdown; the poll ends once exists() returns
            // false.
            assertFalse(CoreTestSupport.waitFor(results::exists, false));
        } finally {
            Daldaren.closeProject();
        }
    }

    @Test
    public void withoutAProjectNothingIsCollected() throws Exception {
        CoreTestSupport.Run run = new CoreTestSupport.Run("j9/Sample.fmu", 0.1);
        FMIExperimentDB experiment = open(run);
        try {
            // The service is still offered but has no chart data while no project is open.
            assertNull(experiment.getService(ITrendSupport.class).getChartData());
            experiment.simulateStepsSync(1, 0.1);
            assertFalse(run.resultDirectory().exists());
        } finally {
            // The platform's state, translated to the toolkit's, disposes the experiment.
            experiment.changeState(ExperimentState.DISPOSED);
        }
        // The state change may take effect after changeState returns, so the test polls for
        // DISPOSED.
        assertEquals(ExperimentState.DISPOSED, CoreTestSupport.waitFor(() -> experiment.getState(), ExperimentState.DISPOSED));
    }

}
