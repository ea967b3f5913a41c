// Stands in for the platform simulator toolkit's listener of an experiment thread.
package org.daldaren.simulator.toolkit;

import org.daldaren.simulator.ExperimentState;

public interface DynamicExperimentThreadListener {

	default void beforeStep() {
	}

	default void afterStep() {
	}

	default void stateChanged(ExperimentState newState) {
	}
}
