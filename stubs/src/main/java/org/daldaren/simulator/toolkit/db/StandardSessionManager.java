// Stands in for the platform simulator toolkit's session manager: one engine and one realm for
// each session id, created on first use, and the node support of that realm.
package org.daldaren.simulator.toolkit.db;

import java.util.HashMap;
import java.util.Map;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.layer0.variable.NodeSupport;
import org.daldaren.simulator.toolkit.StandardRealm;

public abstract class StandardSessionManager<Node, Engine> {

    private final Map<String, StandardRealm<Node, Engine>> realms = new HashMap<>();
    private final Map<String, NodeSupport<Node>> supports = new HashMap<>();

    protected abstract Engine createEngine(ReadGraph graph, String id) throws DatabaseException;

    protected abstract StandardRealm<Node, Engine> createRealm(Engine engine, String id);

    public synchronized StandardRealm<Node, Engine> getOrCreateRealm(ReadGraph graph, String id) throws DatabaseException {
        StandardRealm<Node, Engine> realm = realms.get(id);
        if (realm == null) {
            realm = createRealm(createEngine(graph, id), id);
            realms.put(id, realm);
        }
        return realm;
    }

    public synchronized NodeSupport<Node> getOrCreateNodeSupport(ReadGraph graph, String id) throws DatabaseException {
        NodeSupport<Node> support = supports.get(id);
        if (support == null) {
            support = new NodeSupport<>(getOrCreateRealm(graph, id).getNodeManager());
            supports.put(id, support);
        }
        return support;
    }

}
