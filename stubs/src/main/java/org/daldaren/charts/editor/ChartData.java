// Stands in for the platform's chart editor data: what charts of a model's run are drawn from.
package org.daldaren.charts.editor;

import org.daldaren.db.Resource;
import org.daldaren.history.Collector;
import org.daldaren.history.HistoryManager;
import org.daldaren.simulation.data.Datasource;
import org.daldaren.simulation.experiment.IDynamicExperiment;

public class ChartData {

    public final Resource model;
    public final Resource run;
    public final IDynamicExperiment experiment;
    public final Datasource datasource;
    public final HistoryManager history;
    public final Collector collector;

    public ChartData(Resource model, Resource run, IDynamicExperiment experiment, Datasource datasource,
            HistoryManager history, Collector collector) {
        this.model = model;
        this.run = run;
        this.experiment = experiment;
        this.datasource = datasource;
        this.history = history;
        this.collector = collector;
    }

}
