/*
 * Checks that FMIUtil numbers the nine standard experiment states from 1 in the order of the
 * array, CREATED as 1 through DISPOSED as 9, and that getState maps each number back to the very
 * same state object.
 */
package org.daldaren.fmi.rpcexperiment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.daldaren.simulator.ExperimentState;
import org.daldaren.simulator.toolkit.StandardExperimentStates;
import org.junit.Test;

public class FMIUtilTest {

	@Test
	public void statesMapToIndicesAndBack() {
		ExperimentState[] states = { StandardExperimentStates.CREATED, StandardExperimentStates.INSTANTIATED,
				StandardExperimentStates.INITIALIZING, StandardExperimentStates.INITIALIZED, StandardExperimentStates.RUNNING,
				StandardExperimentStates.STOPPED, StandardExperimentStates.TO_BE_DISPOSED, StandardExperimentStates.DISPOSING,
				StandardExperimentStates.DISPOSED };
		for (int i = 0; i < states.length; i++) {
			assertEquals(i + 1, FMIUtil.getStateIndex(states[i]));
			assertSame(states[i], FMIUtil.getState(i + 1));
		}
		// Outside the mapping, null gives -1, and the numbers 0 and 10 (just below and just above
		// the range 1 to 9) and -10 give null.
		assertEquals(-1, FMIUtil.getStateIndex(null));
		assertNull(FMIUtil.getState(0));
		assertNull(FMIUtil.getState(10));
		assertNull(FMIUtil.getState(-10));
	}
}
