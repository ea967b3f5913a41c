// Stands in for the platform's simulation experiment state (the states an experiment reports to the host).
package org.daldaren.simulation.experiment;

public enum ExperimentState {
    INITIALIZING,
    RUNNING,
    STOPPED,
    TO_BE_DISPOSED,
    DISPOSED
}
