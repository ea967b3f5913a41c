// Stands in for the platform simulator toolkit's experiment thread: it owns the engine, runs
// queued tasks and timed runs, and tells its listeners of steps and state changes.
package org.daldaren.simulator.toolkit;

import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArrayList;

import org.daldaren.simulator.ExperimentState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs {@link #initialize()}, then queued tasks and timed runs until the state becomes DISPOSED,
 * then {@link #deinitialize()}. Tasks go before the next step of a run.
 */
public abstract class DynamicExperimentThread extends Thread {

	private static final Logger LOGGER = LoggerFactory.getLogger(DynamicExperimentThread.class);

	private final Object lock = new Object();
	private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
	private final CopyOnWriteArrayList<DynamicExperimentThreadListener> listeners = new CopyOnWriteArrayList<>();

	private volatile ExperimentState state = StandardExperimentStates.CREATED;
	private volatile long simulationStepNs = 100_000_000L;
	/** Simulation time left of the current run, in nanoseconds. lock only. */
	private long remainingNs = 0;
	/** No more tasks are accepted. lock only. */
	private boolean ended = false;
	/** A step of a timed run is under way. lock only. */
	private boolean stepping = false;

	protected DynamicExperimentThread() {
		setName("Experiment thread " + getId());
		setDaemon(true);
	}

	/** Sets up the engine, on this thread, before anything else runs. */
	public abstract void initialize() throws Exception;

	/** Releases the engine, on this thread, once the state is DISPOSED. */
	public abstract void deinitialize() throws Exception;

	/** One step of a timed run. */
	public abstract void step(double stepLengthNanoSeconds);

	public void setSimulationStepNs(long simulationStepNs) {
		this.simulationStepNs = simulationStepNs;
	}

	/**
	 * Runs the given simulation time as steps of the simulation step, the last one whole, and
	 * then changes to STOPPED. Zero pauses a run; from another thread it returns once a step under
	 * way has ended. A step of zero or less runs the duration as one step.
	 */
	public void runDuration(long durationNs) {
		synchronized (lock) {
			if(ended)
				return;
			remainingNs = Math.max(0, durationNs);
			lock.notifyAll();
		}
		changeState(durationNs > 0 ? StandardExperimentStates.RUNNING : StandardExperimentStates.STOPPED);
		if(durationNs <= 0 && Thread.currentThread() != this) {
			synchronized (lock) {
				try {
					while(stepping)
						lock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * @throws IllegalStateException when the thread has ended
	 */
	public void queue(Runnable task) {
		synchronized (lock) {
			if(ended)
				throw new IllegalStateException(getName() + " has ended");
			tasks.add(task);
			lock.notifyAll();
		}
	}

	public ExperimentState getExperimentState() {
		return state;
	}

	public boolean inState(Class<? extends ExperimentState> stateClass) {
		return stateClass.isInstance(state);
	}

	/**
	 * Tells the listeners of every change, on the calling thread. DISPOSED is final; it ends the
	 * thread. RUNNING without a timed run runs until paused.
	 */
	public void changeState(ExperimentState newState) {
		synchronized (lock) {
			if(state instanceof StandardExperimentStates.Disposed)
				return;
			state = newState;
			if(newState instanceof StandardExperimentStates.Running && remainingNs <= 0)
				remainingNs = Long.MAX_VALUE;
			lock.notifyAll();
		}
		fireStateChanged(newState);
	}

	private void fireStateChanged(ExperimentState newState) {
		for(DynamicExperimentThreadListener listener : listeners)
			listener.stateChanged(newState);
	}

	public void addListener(DynamicExperimentThreadListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DynamicExperimentThreadListener listener) {
		listeners.remove(listener);
	}

	protected void fireBeforeStep() {
		for(DynamicExperimentThreadListener listener : listeners)
			listener.beforeStep();
	}

	protected void fireAfterStep() {
		for(DynamicExperimentThreadListener listener : listeners)
			listener.afterStep();
	}

	@Override
	public void run() {
		try {
			initialize();
		} catch (Throwable t) {
			LOGGER.error("Initialization of " + getName() + " failed", t);
			synchronized (lock) {
				ended = true;
			}
			return;
		}
		try {
			while(true) {
				Runnable task;
				long stepNs;
				synchronized (lock) {
					while(tasks.isEmpty() && !isDisposed() && !isRunning())
						lock.wait();
					if(isDisposed())
						break;
					task = tasks.poll();
					stepNs = simulationStepNs > 0 ? simulationStepNs : remainingNs;
					stepping = task == null;
				}
				if(task != null) {
					runTask(task);
					continue;
				}
				try {
					step(stepNs);
				} catch (RuntimeException | Error e) {
					LOGGER.error("Step of " + getName() + " failed", e);
				}
				boolean finished = false;
				synchronized (lock) {
					stepping = false;
					lock.notifyAll();
					if(!isRunning()) {
						// Paused, disposed or failed during the step
						remainingNs = 0;
					} else {
						remainingNs -= stepNs;
						finished = remainingNs <= 0;
						// Set under the lock, so a run started meanwhile is not stopped
						if(finished)
							state = StandardExperimentStates.STOPPED;
					}
				}
				if(finished)
					fireStateChanged(StandardExperimentStates.STOPPED);
			}
		} catch (InterruptedException e) {
			LOGGER.warn(getName() + " was interrupted", e);
		} finally {
			end();
		}
	}

	private void end() {
		try {
			deinitialize();
		} catch (Throwable t) {
			LOGGER.error("Deinitialization of " + getName() + " failed", t);
		}
		// Tasks queued before the end still run, after the engine is released
		Runnable task;
		while(true) {
			synchronized (lock) {
				task = tasks.poll();
				if(task == null) {
					ended = true;
					return;
				}
			}
			runTask(task);
		}
	}

	private void runTask(Runnable task) {
		try {
			task.run();
		} catch (Throwable t) {
			LOGGER.error("Task on " + getName() + " failed", t);
		}
	}

	/** lock only */
	private boolean isRunning() {
		return state instanceof StandardExperimentStates.Running && remainingNs > 0;
	}

	private boolean isDisposed() {
		return state instanceof StandardExperimentStates.Disposed;
	}
}
