// Stands in for the platform's dynamic simulation experiment as the host sees it: state, data
// source, listeners and the operations a run in the graph offers.
package org.daldaren.simulation.experiment;

import java.util.concurrent.locks.Lock;

import org.daldaren.databoard.accessor.Accessor;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.RequestProcessor;
import org.daldaren.db.Session;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.simulation.data.Datasource;

public interface IDynamicExperiment {

    ExperimentState getState();

    /**
     * The state, read in a graph request.
     */
    ExperimentState getState(ReadGraph graph) throws DatabaseException;

    void changeState(ExperimentState state);

    void addListener(IExperimentListener listener);

    void removeListener(IExperimentListener listener);

    void addStatusListener(IExperimentStatusListener listener);

    void removeStatusListener(IExperimentStatusListener listener);

    Datasource getDatasource();

    Lock getDatasourceLock();

    Accessor getAccessor();

    void refresh(Session session);

    void refresh(RequestProcessor processor);

    void rewindTo(double time);

    void saveState();

}
