package org.daldaren.fmi.experiment;

import java.util.Collection;

import org.daldaren.databoard.binding.Binding;
import org.daldaren.fmil.core.FMILException;
import org.daldaren.simulator.IDynamicExperimentLocal;
import org.daldaren.simulator.toolkit.DynamicExperimentThreadListener;
import org.daldaren.simulator.toolkit.StandardNodeManagerSupport;
import org.daldaren.simulator.variable.exceptions.NodeManagerException;

/**
 * Simulation experiment that also supplies the node tree for the standard node manager. Cached
 * values reflect the engine only after getEngineValueById has refreshed them.
 */
public interface IFMIExperiment extends StandardNodeManagerSupport<FMINodeBase>, IDynamicExperimentLocal {
	
	public static final int TYPE_REAL = 0;
	public static final int TYPE_INTEGER = 1;
	public static final int TYPE_BOOLEAN = 2;
	public static final int TYPE_STRING = 3;
	public static final int TYPE_ENUMERATION = 4;

	/**
	 * Get root node for this experiment.
	 * 
	 * @return
	 */
	public FMINodeBase getRootNode();
	
	/**
	 * Get all variables for this experiment.
	 * 
	 * @return
	 */
	public Collection<String> getVariables();
	
	/**
	 * Set variable to be read once a time step.
	 * 
	 * @param variableId
	 * @return Is already set
	 */
	public boolean subscribe(String variableId) throws FMILException;
	
	/**
	 * 
	 * @param variableId
	 * @return Is already set
	 * @throws FMILException
	 */
	public boolean store(String variableId) throws FMILException;
	
	/**
	 * Set value, but <b>do not</b> notify listeners.
	 * 
	 * @param variableId
	 * @param value
	 * @param binding
	 */
	public void setVariableValueById(String variableId, Object value, Binding binding);

	/**
	 * Get cached variable value
	 * 
	 * To get a fresh value, {@link IFMIExperiment#getEngineValueById(String)} should be
	 * called first.
	 * 
	 * @param variableId
	 * @return Object, primitive values boxed to primitive values.
	 */
	public Object getVariableValueById(String variableId);
	
	/**
	 * Get Object from cache.
	 * 
	 * @param variableId
	 * @param binding
	 * @return
	 * @see IFMIExperiment#getVariableValueById(String)
	 */
	public Object getVariableValueById(String variableId, Binding binding);
	
	/**
	 * 
	 * @return true if model is initialized and ready for simulation
	 */
	public boolean isInitialized();
	
	/**
	 * 
	 * @return true if model is initialized and ready for simulation
	 */
	public boolean initializeSimulation();
	
	public FMIExperimentDataFrame getCurrentDataFrame();
	
	/**
	 * Update value from engine
	 * @param variableId
	 * @return boxed primitive types, e.g. Double 
	 * @throws NodeManagerException 
	 */
	Object getEngineValueById(String variableId) throws NodeManagerException;
	
	/**
	 * @param listener
	 */
	public void addListener(DynamicExperimentThreadListener listener);

	/**
	 * @param listener
	 */
	public void removeListener(DynamicExperimentThreadListener listener);
	
	public void simulateDurationSync(double simulationDuration);
	
	public void setSimulationStepNs(long simulationStepNs);
	
	
	public void reset();

}
