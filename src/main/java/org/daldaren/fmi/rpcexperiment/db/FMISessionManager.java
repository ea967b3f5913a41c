/*
 * Singleton session manager that supplies FMI-specific engines and realms to the generic
 * StandardSessionManager. createEngine builds an FMIExperimentDB for an id, and its
 * createExperiment hook supplies an FMIRPCExperiment. createRealm wraps an engine in an FMIRealm.
 * fmiRealmById is the typed entry point: it asks the base class for the realm with that id,
 * creating it through these two hooks when needed.
 */
package org.daldaren.fmi.rpcexperiment.db;

import java.io.File;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.fmi.experiment.FMINodeBase;
import org.daldaren.fmi.experiment.FMIRealm;
import org.daldaren.fmi.experiment.IFMIExperiment;
import org.daldaren.fmi.rpcexperiment.FMIRPCExperiment;
import org.daldaren.fmi.studio.core.FMIExperimentDB;
import org.daldaren.fmi.studio.core.IFMISessionManager;
import org.daldaren.simulator.toolkit.StandardRealm;
import org.daldaren.simulator.toolkit.db.StandardSessionManager;

@SuppressWarnings("restriction")
public class FMISessionManager extends StandardSessionManager<FMINodeBase, IFMIExperiment> implements IFMISessionManager {

    private static FMISessionManager INSTANCE;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized FMISessionManager getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new FMISessionManager();
        }
        return INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to obtain a manager.
     */
    private FMISessionManager() {

    }

    @Override
    protected IFMIExperiment createEngine(ReadGraph graph, final String id) throws DatabaseException {

        // Any exception from constructing FMIExperimentDB is wrapped in a DatabaseException, which
        // matches the checked exception this override declares.
        try {
            return new FMIExperimentDB(graph, id) {
                @Override
                protected IFMIExperiment createExperiment(File workingDirectory, File fmuFile, String id) throws Exception {
                    return new FMIRPCExperiment(workingDirectory, fmuFile, id);
                }
            };
        } catch (Exception e) {
            throw new DatabaseException(e);
        }
    }

    @Override
    protected StandardRealm<FMINodeBase, IFMIExperiment> createRealm(IFMIExperiment engine, String id) {
        return new FMIRealm(engine, id);
    }

    public FMIRealm fmiRealmById(ReadGraph graph, final String id) throws DatabaseException {
        // The cast holds when the realm was made by createRealm above, which always returns an
        // FMIRealm. The call goes through the singleton rather than this.
        return (FMIRealm)getInstance().getOrCreateRealm(graph, id);
    }
}
