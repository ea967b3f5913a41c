package org.daldaren.fmi.studio.core;

import org.daldaren.fmi.experiment.FMINodeBase;
import org.daldaren.fmi.experiment.FMIRealm;
import org.daldaren.fmi.experiment.IFMIExperiment;
import org.daldaren.simulator.toolkit.StandardNodeManager;

/**
 * Realm of a database-backed FMI session, created by FMISessionManager for each session id. Its
 * node manager is an FMINodeManagerDB.
 */
public class FMIRealmDB extends FMIRealm {

    public FMIRealmDB(IFMIExperiment engine, String id) {
        super(engine, id);
    }

    @Override
    protected StandardNodeManager<FMINodeBase, IFMIExperiment> createManager() {
        return new FMINodeManagerDB(getId(), this, getEngine());
    }

}
