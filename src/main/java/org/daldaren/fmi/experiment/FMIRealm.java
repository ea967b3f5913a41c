/*
 * Runs the FMI experiment's node manager inside a realm and limits how often its variables are
 * refreshed. After every simulation step, a refresh is queued on the realm's executor.
 * refreshVariables must run on that executor thread. It queues a sync refresh plus listener
 * notification only when force is set or more than the interval has passed since the last accepted
 * refresh; otherwise it just marks the update as skipped.
 */
package org.daldaren.fmi.experiment;

import org.daldaren.simulator.toolkit.DynamicExperimentThreadListener;
import org.daldaren.simulator.toolkit.StandardNodeManager;
import org.daldaren.simulator.toolkit.StandardRealm;
import org.daldaren.simulator.variable.exceptions.NodeManagerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FMIRealm extends StandardRealm<FMINodeBase, IFMIExperiment> {

	private static final Logger LOGGER = LoggerFactory.getLogger(FMIRealm.class);

	/**
	 * Half a second in nanoseconds, compared against System.nanoTime differences.
	 */
	public static final long VARIABLE_UPDATE_INTERVAL = 500000000L;

	volatile long previousVariableUpdateTime = 0L;
	volatile boolean skippedVariableUpdate = true;
	
	public FMIRealm(IFMIExperiment engine, String id) {
		super(engine, id);
		engine.addListener(new DynamicExperimentThreadListener() {
			@Override
			public void afterStep() {
				asyncExec(() -> {
					try {
						refreshVariables(false, VARIABLE_UPDATE_INTERVAL);
					} catch(NodeManagerException e) {
						LOGGER.error("Error while processing updated from FMI simulation", e);
					}
				});
			}
		});
	}
	
	@Override
	protected StandardNodeManager<FMINodeBase, IFMIExperiment> createManager() {
		return new FMINodeManager(getId(), this, getEngine());
	}

	@Override
	public Logger getLogger() {
		return LOGGER;
	}
	
	private void updateSubscriptions() {
		asyncExec(() -> {
			nodeManager.refreshVariablesSync();
			nodeManager.fireNodeListenersSync();
			skippedVariableUpdate = false;
		});
	}
	
	public void refreshVariables(boolean force, long updateIntervalNs) throws NodeManagerException {
		assert(executorThread == Thread.currentThread());
		long time = System.nanoTime();
		
		// Example: a step 300 ms after the last accepted refresh is skipped, while one at 600 ms
		// queues a refresh.
		if(!force && time - previousVariableUpdateTime <= updateIntervalNs) {
			skippedVariableUpdate = true;
		} else {
			updateSubscriptions();
			previousVariableUpdateTime = time;
		}
		
	}

}
