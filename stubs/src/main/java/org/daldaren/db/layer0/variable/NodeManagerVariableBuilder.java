// Stands in for the platform's builder of the variable tree of a simulation session: the host
// asks it for the root of a session's variables.
package org.daldaren.db.layer0.variable;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.exception.DatabaseException;

public abstract class NodeManagerVariableBuilder {

    protected abstract NodeSupport<?> getNodeSupport(ReadGraph graph, String sessionName) throws DatabaseException;

    protected abstract Object getRoot(ReadGraph graph, NodeSupport<?> support, String sessionName);

    /**
     * The root node of the session's variables, through the session's node support.
     */
    public Object buildRoot(ReadGraph graph, String sessionName) throws DatabaseException {
        NodeSupport<?> support = getNodeSupport(graph, sessionName);
        return getRoot(graph, support, sessionName);
    }

}
