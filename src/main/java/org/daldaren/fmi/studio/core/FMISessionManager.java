/*
 * Session manager singleton for FMI. When its StandardSessionManager base asks, it creates an
 * FMIExperimentDB engine from an id and wraps each engine in an FMIRealmDB.
 */
package org.daldaren.fmi.studio.core;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.fmi.experiment.FMINodeBase;
import org.daldaren.fmi.experiment.FMIRealm;
import org.daldaren.fmi.experiment.IFMIExperiment;
import org.daldaren.simulator.toolkit.StandardRealm;
import org.daldaren.simulator.toolkit.db.StandardSessionManager;

public class FMISessionManager extends StandardSessionManager<FMINodeBase, IFMIExperiment> implements IFMISessionManager {
    
    /**
     * Created on the first getInstance call; the method is synchronized, so concurrent first calls
     * share one instance.
     */
    static private FMISessionManager INSTANCE = null;
    
    static public synchronized FMISessionManager getInstance() {
        if(INSTANCE == null)
            INSTANCE = new FMISessionManager();
        return INSTANCE;
    }
    
    private FMISessionManager() {
        
    }

    @Override
    protected IFMIExperiment createEngine(ReadGraph graph, String id) throws DatabaseException {
        try {
            // The id is used as a run URI, resolved through the FMIExperimentDB(ReadGraph, String)
            // constructor; any construction failure becomes a DatabaseException.
            return new FMIExperimentDB(graph, id);
        } catch (Exception e) {
            throw new DatabaseException(e);
        }
    }

    @Override
    protected StandardRealm<FMINodeBase, IFMIExperiment> createRealm(IFMIExperiment engine, String id) {
        return new FMIRealmDB(engine, id);
    }

    @Override
    public FMIRealm fmiRealmById(ReadGraph graph, String id) throws DatabaseException {
        // The lookup always goes to the singleton, and the cast relies on createRealm producing
        // FMIRealmDB realms.
        return (FMIRealm) getInstance().getOrCreateRealm(graph, id);
    }
    
}
