// Stands in for the platform's experiment listener (told of experiment state changes).
package org.daldaren.simulation.experiment;

public interface IExperimentListener {

    void stateChanged(ExperimentState state);

}
