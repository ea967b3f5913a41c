package org.daldaren.fmi.studio.core;

import org.daldaren.fmi.experiment.FMINodeBase;
import org.daldaren.fmi.experiment.FMINodeManager;
import org.daldaren.fmi.experiment.IFMIExperiment;
import org.daldaren.simulator.toolkit.StandardRealm;

/**
 * Node manager of an FMIRealmDB. FMIVariableBuilder takes the variable tree root from it.
 */
public class FMINodeManagerDB extends FMINodeManager {

    public FMINodeManagerDB(String id, StandardRealm<FMINodeBase, IFMIExperiment> realm, IFMIExperiment experiment) {
        super(id, realm, experiment);
    }

}
