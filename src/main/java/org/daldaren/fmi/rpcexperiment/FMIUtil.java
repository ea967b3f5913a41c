/*
 * Converts between the nine standard experiment states and the integer codes 1 through 9.
 * getStateIndex and getState are inverses over those nine states, so a state can go to its code
 * and back unchanged.
 */
package org.daldaren.fmi.rpcexperiment;

import org.daldaren.simulator.ExperimentState;
import org.daldaren.simulator.toolkit.StandardExperimentStates;

public class FMIUtil {

	public static int getStateIndex(ExperimentState state){
		
		// States are compared by identity, so -1 remains for null or any state outside the nine.
		int index = -1;
		if(state == StandardExperimentStates.CREATED){
			index = 1;
		}else if(state == StandardExperimentStates.INSTANTIATED){
			index = 2;
		}else if(state == StandardExperimentStates.INITIALIZING){
			index = 3;
		}else if(state == StandardExperimentStates.INITIALIZED){
			index = 4;
		}else if(state == StandardExperimentStates.RUNNING){
			index = 5;
		}else if(state == StandardExperimentStates.STOPPED){
			index = 6;
		}else if(state == StandardExperimentStates.TO_BE_DISPOSED){
			index = 7;
		}else if(state == StandardExperimentStates.DISPOSING){
			index = 8;
		}else if(state == StandardExperimentStates.DISPOSED){
			index = 9;
		}
		
		return index;
	}
	
	public static ExperimentState getState(int index){
			
		switch (index) {
		case 1:
			return StandardExperimentStates.CREATED;
		case 2:
			return StandardExperimentStates.INSTANTIATED;
		case 3:
			return StandardExperimentStates.INITIALIZING;
		case 4:
			return StandardExperimentStates.INITIALIZED;
		case 5:
			return StandardExperimentStates.RUNNING;
		case 6:
			return StandardExperimentStates.STOPPED;
		case 7:
			return StandardExperimentStates.TO_BE_DISPOSED;
		case 8:
			return StandardExperimentStates.DISPOSING;
		case 9:
			return StandardExperimentStates.DISPOSED;
		// Any other code, including getStateIndex's -1, maps back to null.
		default:
			return null;
		}
	}
}
