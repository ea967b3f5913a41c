/*
 * Supplies FMI variables through the node-manager variable builder: node support for a session
 * name comes from the shared rpcexperiment FMISessionManager singleton, and the variable root is
 * read from the FMINodeManager held by that support.
 */
package org.daldaren.fmi.rpcexperiment.db;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.layer0.variable.NodeManagerVariableBuilder;
import org.daldaren.db.layer0.variable.NodeSupport;
import org.daldaren.fmi.experiment.FMINodeManager;
import org.daldaren.fmi.studio.core.IFMISessionManager;
import org.daldaren.fmi.studio.core.IFMIVariableBuilder;

public class FMIVariableBuilder extends NodeManagerVariableBuilder implements IFMIVariableBuilder {

    @Override
    protected NodeSupport<?> getNodeSupport(ReadGraph graph, String sessionName) throws DatabaseException {
        // Node support comes from the shared session manager, keyed by session name and created on
        // first use.
        return org.daldaren.fmi.rpcexperiment.db.FMISessionManager.getInstance().getOrCreateNodeSupport(graph, sessionName);
    }

    @Override
    protected Object getRoot(ReadGraph graph, NodeSupport<?> support, String sessionName) {
        // Any other manager type throws ClassCastException.
        final FMINodeManager manager = (FMINodeManager)support.manager;
        return manager.getRoot();
    }

    /**
     * Returns the same singleton that getNodeSupport draws from, so callers reach the very
     * sessions whose node support this builder uses.
     */
    public IFMISessionManager getSessionManager() {
        return org.daldaren.fmi.rpcexperiment.db.FMISessionManager.getInstance();
    }

}
