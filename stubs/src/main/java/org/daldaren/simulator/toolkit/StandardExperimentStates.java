// Stands in for the platform simulator toolkit's standard experiment states.
package org.daldaren.simulator.toolkit;

import org.daldaren.simulator.ExperimentState;

public final class StandardExperimentStates {

	private StandardExperimentStates() {
	}

	private static abstract class Named implements ExperimentState {
		@Override
		public String toString() {
			return getClass().getSimpleName();
		}
	}

	public static class Created extends Named {}
	public static class Instantiated extends Named {}
	public static class Initializing extends Named {}
	public static class Initialized extends Named {}
	public static class Running extends Named {}
	public static class Stopped extends Named {}
	public static class ToBeDisposed extends Named {}
	public static class Disposing extends Named {}
	public static class Disposed extends Named {}
	public static class Failure extends Named {}

	public static final ExperimentState CREATED = new Created();
	public static final ExperimentState INSTANTIATED = new Instantiated();
	public static final ExperimentState INITIALIZING = new Initializing();
	public static final ExperimentState INITIALIZED = new Initialized();
	public static final ExperimentState RUNNING = new Running();
	public static final ExperimentState STOPPED = new Stopped();
	public static final ExperimentState TO_BE_DISPOSED = new ToBeDisposed();
	public static final ExperimentState DISPOSING = new Disposing();
	public static final ExperimentState DISPOSED = new Disposed();
}
