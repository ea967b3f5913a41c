package org.daldaren.fmi.studio.core;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.daldaren.fmi.experiment.FMIExperimentDataFrame;
import org.daldaren.simulation.data.Datasource;

/**
 * Datasource of an FMIExperimentDB. The experiment calls notifyStep after every step, and the
 * listeners get the simulation time and the current value of every variable.
 */
public class FMIDatasource implements Datasource {

    private final FMIExperimentDB experiment;

    private final CopyOnWriteArrayList<DatasourceListener> listeners = new CopyOnWriteArrayList<>();

    public FMIDatasource(FMIExperimentDB experiment) {
        this.experiment = experiment;
    }

    @Override
    public void addListener(DatasourceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(DatasourceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called after each step. The values are read only when someone listens.
     */
    public void notifyStep() {
        if (listeners.isEmpty())
            return;
        FMIExperimentDataFrame frame = experiment.getCurrentDataFrame();
        double time = frame != null ? frame.getTime() : 0.0;
        Map<String, Object> values = new HashMap<>();
        for (String id : experiment.getVariables()) {
            Object value = experiment.getVariableValueById(id);
            if (value != null)
                values.put(id, value);
        }
        for (DatasourceListener listener : listeners)
            listener.onStep(time, values);
    }

    /**
     * Detaches every listener; later steps reach no one.
     */
    public void dispose() {
        listeners.clear();
    }

}
