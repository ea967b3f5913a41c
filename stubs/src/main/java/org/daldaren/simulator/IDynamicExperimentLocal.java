// Stands in for the platform simulator's interface of an experiment that runs in this process.
package org.daldaren.simulator;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IDynamicExperimentLocal {

	<T> T getService(Class<T> clazz);

	String getIdentifier();

	ExperimentState getStateL();

	void changeStateL(ExperimentState state);

	/** Runs until paused with {@code false}. */
	void simulate(boolean enabled);

	/** Starts a run of the given simulation time in seconds and returns. */
	void simulateDuration(double duration);

	double getSimulationTime();

	void shutdown(IProgressMonitor monitor);

	/** Runs the steps and returns when they are done. */
	default void simulateStepsSync(int steps, double stepLengthSeconds) {
		simulateStepsAsync(steps, stepLengthSeconds);
		waitForSteps();
	}

	/** Starts the steps and returns; by default a run of their total duration. */
	default void simulateStepsAsync(int steps, double stepLengthSeconds) {
		if(steps > 0)
			simulateDuration(steps * stepLengthSeconds);
	}

	/** Waits for the steps started earlier; by default there is nothing to wait for. */
	default void waitForSteps() {
	}
}
