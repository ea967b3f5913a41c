// Stands in for the platform simulator toolkit's read of an experiment's state: a graph request
// that gives the state, fired by the experiment on every state change. This graph keeps no results
// of reads, so every read asks the experiment anew and a fire has nothing to refresh.
package org.daldaren.simulator.toolkit.db;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.request.Read;
import org.daldaren.simulation.experiment.ExperimentState;
import org.daldaren.simulation.experiment.IDynamicExperiment;

public class ExperimentStateExternalRead implements Read<ExperimentState> {

    private final IDynamicExperiment experiment;

    public ExperimentStateExternalRead(IDynamicExperiment experiment) {
        this.experiment = experiment;
    }

    @Override
    public ExperimentState perform(ReadGraph graph) throws DatabaseException {
        return experiment.getState();
    }

    public void fire() {
    }

}
