package org.daldaren.fmi.experiment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the tree that can hold child nodes. The tree is built once, when the experiment
 * starts, and only read afterwards.
 */
public class FMIChildNode extends FMINodeBase {

	private final List<FMINodeBase> children = new ArrayList<FMINodeBase>();
	/** A later child of the same name hides the earlier one. */
	private final Map<String, FMIChildNode> childrenByName = new HashMap<String, FMIChildNode>();

	public FMIChildNode(FMINodeBase parent, String name) {
		super(parent, name);
	}

	/**
	 * The dotted path below the root: "param.k" for variable k in folder param. The root's path
	 * is empty.
	 */
	public String getPath() {
		if(parent == null)
			return "";
		String parentPath = ((FMIChildNode) parent).getPath();
		return parentPath.isEmpty() ? name : parentPath + "." + name;
	}

	@Override
	public String getVariableName() {
		return getPath();
	}

	public List<FMINodeBase> getChildren() {
		return Collections.unmodifiableList(children);
	}

	/**
	 * @return null when there is no child of that name
	 */
	public FMIChildNode getChild(String name) {
		return childrenByName.get(name);
	}

	public void addChild(FMIChildNode child) {
		children.add(child);
		childrenByName.put(child.name, child);
	}

	public List<FMINodeBase> getProperties() {
		return Collections.emptyList();
	}

	/**
	 * @return null when there is no property of that name
	 */
	public FMINodeBase getProperty(String name) {
		return null;
	}

	@Override
	public String toString() {
		return getPath();
	}

}
