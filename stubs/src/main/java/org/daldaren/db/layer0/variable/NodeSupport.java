// Stands in for the platform's variable support of a node manager: what the variables of a
// simulation session are read through.
package org.daldaren.db.layer0.variable;

import org.daldaren.simulator.toolkit.StandardNodeManager;

public class NodeSupport<Node> {

    public final StandardNodeManager<Node, ?> manager;

    public NodeSupport(StandardNodeManager<Node, ?> manager) {
        this.manager = manager;
    }

}
