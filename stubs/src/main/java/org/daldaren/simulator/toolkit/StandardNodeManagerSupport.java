// Stands in for the platform simulator toolkit's engine side of a node manager.
package org.daldaren.simulator.toolkit;

import java.util.Map;

import org.daldaren.databoard.binding.Binding;
import org.daldaren.simulator.variable.exceptions.NodeManagerException;

public interface StandardNodeManagerSupport<Node> {

	Object getEngineValue(Node node) throws NodeManagerException;

	void setEngineValue(Node node, Object value) throws NodeManagerException;

	Binding getEngineBinding(Node node) throws NodeManagerException;

	String getName(Node node);

	Map<String, Node> getChildren(Node node);

	Map<String, Node> getProperties(Node node);
}
