/*
 * Sets up history collection and chart data for one FMIExperimentDB. initializeHistoryCollection
 * opens a file history in a "result-" directory of the run and builds a ModelHistoryCollector on
 * the experiment. The collector is given a subscription read and a chart refresh callback. After
 * initializing it, the method builds ChartData over a second history opened on the collector's
 * work area and publishes that data to the chart editor. dispose releases the collector, clears
 * the editor data and deletes the work area.
 */
package org.daldaren.fmi.studio.core;

import java.io.File;
import java.io.IOException;
import java.util.function.Supplier;

import org.daldaren.Daldaren;
import org.daldaren.charts.Charts;
import org.daldaren.charts.ITrendSupport;
import org.daldaren.charts.editor.ChartData;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.request.Read;
import org.daldaren.history.History;
import org.daldaren.history.HistoryException;
import org.daldaren.history.HistoryManager;
import org.daldaren.modeling.subscription.CollectSubscriptions;
import org.daldaren.modeling.subscription.ModelHistoryCollector;
import org.daldaren.modeling.subscription.SubscriptionCollectionResult;
import org.daldaren.project.IProject;
import org.daldaren.utils.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrendSupport implements ITrendSupport {
    private static final Logger LOGGER = LoggerFactory.getLogger(TrendSupport.class);
    /**
     * Supplies the run, identifier, model and datasource that the history and chart data are built
     * on.
     */
    private FMIExperimentDB experiment;
    private ModelHistoryCollector historyCollector;
    /**
     * Stays null until initialization finishes; the refresh callback checks it, and dispose clears
     * the editor only when it is set.
     */
    private ChartData chartData;
    /**
     * Directory of collected results; dispose deletes it.
     */
    private File workArea;

    public TrendSupport(FMIExperimentDB experiment) {
        this.experiment = experiment;
    }

    public void initializeHistoryCollection(ReadGraph graph) throws DatabaseException {
        // With no open project the method returns before any field is set.
        IProject project = Daldaren.peekProject();
        if(project == null)
            return;
        try {
            // The directory name is built from the experiment identifier, so an identifier "Run1"
            // gives "result-Run1".
            workArea = WorkspaceUtil.getExperimentDirectory(graph, experiment.getResource(), true, "result-" + experiment.getIdentifier());
            HistoryManager history = History.openFileHistory(workArea);
            historyCollector = ModelHistoryCollector.createCollector(
                    experiment, 
                    history, 
                    Activator.getDefault().getLog(), 
                    new Supplier<Read<SubscriptionCollectionResult>>() {
                        @Override
                        public Read<SubscriptionCollectionResult> get() {
                            return new CollectSubscriptions(experiment, 0.1);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // Refresh chart editor data once chart data exists
                            if (chartData != null)
                                Charts.resetChartEditorData(project, experiment.getModel(), chartData);
                        }
                    });
            historyCollector.initialize(graph, 0.0, true);
            // The chart history is opened on the collector's own work area, not on the history
            // given to the collector.
            HistoryManager historyManager = History.openFileHistory(historyCollector.getWorkarea());
            this.chartData = new ChartData(
                    experiment.getModel(), 
                    experiment.getResource(), 
                    this.experiment, 
                    this.experiment.getDatasource(), 
                    historyManager, 
                    historyCollector.getCollector());
            Charts.resetChartEditorData(project, experiment.getModel(), chartData);
        } catch (IOException e) {
            throw new DatabaseException(e);
        } catch (HistoryException e) {
            throw new DatabaseException(e);
        } catch (InterruptedException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Re-runs the whole history and chart initialization, after releasing the previous collector.
     */
    public void setChartData(ReadGraph graph) throws DatabaseException {
        // The old collector is disposed but left in the field until initialization replaces it.
        if (historyCollector != null)
            historyCollector.dispose();
        initializeHistoryCollection(graph);
    }

    /**
     * The collector is released first, then the editor data, then the files; a failed delete is
     * only logged.
     */
    public void dispose() {
        if (historyCollector != null) {
            historyCollector.dispose();
            historyCollector = null;
        }
        if(chartData != null) {
            IProject project = Daldaren.peekProject();
            if (project != null) {
                // Passing null clears the chart editor's data for this model.
                Charts.resetChartEditorData(project, experiment.getModel(), null);
            }
            chartData = null;
        }
        try {
            FileUtils.deleteAll(this.workArea);
        } catch (IOException e) {
            LOGGER.error("Could not delete workArea {}", workArea, e);
        }
    }

    @Override
    public ChartData getChartData() {
        return chartData;
    }
}
