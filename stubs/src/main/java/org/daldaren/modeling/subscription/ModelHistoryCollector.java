// Stands in for the platform's history collector of a model's experiment: it listens to the
// experiment's data source and records the steps, time and values, in the history's work area.
package org.daldaren.modeling.subscription;

import java.io.File;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.request.Read;
import org.daldaren.history.Collector;
import org.daldaren.history.HistoryException;
import org.daldaren.history.HistoryManager;
import org.daldaren.simulation.data.Datasource;
import org.daldaren.simulation.experiment.IDynamicExperiment;

public class ModelHistoryCollector {

    private final IDynamicExperiment experiment;
    private final HistoryManager history;
    private final ILog log;
    private final Supplier<Read<SubscriptionCollectionResult>> subscriptions;
    private final Runnable updateListener;

    private Collector collector;
    private Datasource datasource;
    private Datasource.DatasourceListener listener;

    private ModelHistoryCollector(IDynamicExperiment experiment, HistoryManager history, ILog log,
            Supplier<Read<SubscriptionCollectionResult>> subscriptions, Runnable updateListener) {
        this.experiment = experiment;
        this.history = history;
        this.log = log;
        this.subscriptions = subscriptions;
        this.updateListener = updateListener;
    }

    /**
     * @param updateListener run whenever the subscriptions have been collected anew
     */
    public static ModelHistoryCollector createCollector(IDynamicExperiment experiment, HistoryManager history, ILog log,
            Supplier<Read<SubscriptionCollectionResult>> subscriptions, Runnable updateListener) {
        return new ModelHistoryCollector(experiment, history, log, subscriptions, updateListener);
    }

    /**
     * Collects the subscriptions and starts recording the steps at or after startTime.
     *
     * @param loadFromArchive false to drop the samples recorded before
     */
    public void initialize(ReadGraph graph, double startTime, boolean loadFromArchive)
            throws DatabaseException, HistoryException, InterruptedException {
        SubscriptionCollectionResult result = graph.syncRequest(subscriptions.get());
        Collector c = new Collector(history);
        if (!loadFromArchive)
            c.clear();
        final double interval = result.getSamplingInterval();
        Datasource.DatasourceListener l = new Datasource.DatasourceListener() {
            // Rounding in the step times must not skip a sample.
            private double next = startTime;

            @Override
            public void onStep(double time, Map<String, Object> values) {
                if (time < next - 1e-9 * Math.max(1.0, Math.abs(next)))
                    return;
                next = time + interval;
                try {
                    c.record(time, values);
                } catch (HistoryException e) {
                    log.log(new Status(IStatus.ERROR, "org.daldaren.modeling", e.getMessage(), e));
                }
            }
        };
        dispose();
        collector = c;
        listener = l;
        datasource = experiment.getDatasource();
        datasource.addListener(l);
        updateListener.run();
    }

    public File getWorkarea() {
        return history.getDirectory();
    }

    public Collector getCollector() {
        return collector;
    }

    /**
     * Stops recording; the recorded samples stay.
     */
    public void dispose() {
        if (datasource != null) {
            datasource.removeListener(listener);
            datasource = null;
            listener = null;
        }
    }

}
