// Stands in for the platform simulator toolkit's node manager: the engine's node tree and values
// for the platform, with listeners per node that are told of changed values.
package org.daldaren.simulator.toolkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.daldaren.simulator.variable.exceptions.NodeManagerException;

public class StandardNodeManager<Node, Engine> {

	private static final Object NO_VALUE = new Object();

	private final StandardRealm<Node, Engine> realm;
	private final Node root;

	private final Map<Node, List<Runnable>> listeners = new ConcurrentHashMap<>();
	/** Last value read for each node with listeners; NO_VALUE before the first read. */
	private final Map<Node, Object> values = new ConcurrentHashMap<>();
	/** Nodes whose value changed since listeners were last fired. */
	private final Set<Node> changed = ConcurrentHashMap.newKeySet();

	public StandardNodeManager(StandardRealm<Node, Engine> realm, Node root) {
		this.realm = realm;
		this.root = root;
	}

	@SuppressWarnings("unchecked")
	private StandardNodeManagerSupport<Node> support() {
		return (StandardNodeManagerSupport<Node>) realm.getEngine();
	}

	public Node getRoot() {
		return root;
	}

	public String getName(Node node) {
		return support().getName(node);
	}

	public List<Node> getChildren(Node node) {
		return new ArrayList<>(support().getChildren(node).values());
	}

	public List<Node> getProperties(Node node) {
		return new ArrayList<>(support().getProperties(node).values());
	}

	public Node getChild(Node node, String name) {
		return support().getChildren(node).get(name);
	}

	public Node getProperty(Node node, String name) {
		return support().getProperties(node).get(name);
	}

	public Object getValue(Node node) throws NodeManagerException {
		return support().getEngineValue(node);
	}

	/** Writes the value through the engine. */
	public void setValue(Node node, Object value) throws NodeManagerException {
		support().setEngineValue(node, value);
	}

	public Set<String> getClassifications(Node node) throws NodeManagerException {
		return Collections.emptySet();
	}

	public String getPropertyURI(Node parent, Node property) {
		return null;
	}

	public void addNodeListener(Node node, Runnable listener) {
		listeners.computeIfAbsent(node, n -> {
			values.put(n, NO_VALUE);
			return new CopyOnWriteArrayList<>();
		}).add(listener);
	}

	/**
	 * Reads the values of the nodes that have listeners and notes the changed ones. A node whose
	 * value cannot be read is logged and skipped.
	 */
	public void refreshVariablesSync() {
		for(Node node : listeners.keySet()) {
			Object value;
			try {
				value = support().getEngineValue(node);
			} catch (NodeManagerException e) {
				realm.getLogger().error("Cannot read the value of " + node, e);
				continue;
			}
			if(value == null)
				value = NO_VALUE;
			if(!Objects.equals(values.put(node, value), value))
				changed.add(node);
		}
	}

	/** Fires the listeners of the nodes whose value changed at the last refreshes. */
	public void fireNodeListenersSync() {
		Set<Node> nodes = new HashSet<>(changed);
		changed.removeAll(nodes);
		for(Node node : nodes) {
			List<Runnable> list = listeners.get(node);
			if(list != null)
				for(Runnable listener : list)
					listener.run();
		}
	}
}
