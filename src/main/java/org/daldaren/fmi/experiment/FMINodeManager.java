/*
 * Adapts the FMI experiment's node tree to the standard node manager, which is rooted at the
 * experiment's root node. Only variable nodes are classified as components. Every property of any
 * parent reports the same real-variable value URI.
 */
package org.daldaren.fmi.experiment;

import java.util.Collections;
import java.util.Set;

import org.daldaren.simulator.toolkit.StandardNodeManager;
import org.daldaren.simulator.toolkit.StandardRealm;
import org.daldaren.simulator.variable.exceptions.NodeManagerException;

public class FMINodeManager extends StandardNodeManager<FMINodeBase, IFMIExperiment> {

	public FMINodeManager(String id, StandardRealm<FMINodeBase, IFMIExperiment> realm, IFMIExperiment experiment) {
		super(realm, experiment.getRootNode());
	}
	
    /**
     * Shared immutable one-element set, returned for every variable node, so callers must not
     * modify it.
     */
    static final Set<String> COMPONENT_CLASS = Collections.singleton("http://www.daldaren.org/Structural-1.2/Component");

	@Override
	public Set<String> getClassifications(FMINodeBase node) throws NodeManagerException {
		if(node instanceof FMIVariableNode) {
			return COMPONENT_CLASS;
		}
		return Collections.emptySet();
	}

	@Override
	public String getPropertyURI(FMINodeBase parent, FMINodeBase property) {
		return "http://www.daldaren.org/FMIStudio-1.0/RealVariable/value";
	}

}
