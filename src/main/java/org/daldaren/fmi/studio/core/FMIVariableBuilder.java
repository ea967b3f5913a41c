/*
 * Builds variables on FMI sessions. The node support for a session name comes from the
 * FMISessionManager singleton, and the root is taken from the node manager held in that support.
 */
package org.daldaren.fmi.studio.core;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.layer0.variable.NodeManagerVariableBuilder;
import org.daldaren.db.layer0.variable.NodeSupport;

public class FMIVariableBuilder extends NodeManagerVariableBuilder implements IFMIVariableBuilder {

    @Override
    protected NodeSupport<?> getNodeSupport(ReadGraph graph, String sessionName) throws DatabaseException {
        return FMISessionManager.getInstance().getOrCreateNodeSupport(graph, sessionName);
    }

    @Override
    protected Object getRoot(ReadGraph graph, NodeSupport<?> support, String sessionName) {
        // The cast requires the support's manager to be an FMINodeManagerDB; any other manager
        // type throws ClassCastException.
        FMINodeManagerDB manager = (FMINodeManagerDB) support.manager;
        return manager.getRoot();
    }

    @Override
    public IFMISessionManager getSessionManager() {
        return FMISessionManager.getInstance();
    }

}
