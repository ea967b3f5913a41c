package org.daldaren.fmi.experiment;

/**
 * A node of an experiment's variable tree: folders and variables, and the properties of the
 * variables.
 */
public abstract class FMINodeBase {

	/** null for the root. */
	public final FMINodeBase parent;
	public final String name;

	public FMINodeBase(FMINodeBase parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	/**
	 * The id of the variable this node reads and writes.
	 */
	public abstract String getVariableName();

}
