// Stands in for the platform simulator's experiment state type.
package org.daldaren.simulator;

public interface ExperimentState {
}
