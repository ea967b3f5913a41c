package org.daldaren.fmi.experiment;

/**
 * A folder of the tree: the root, or a part of a dotted variable name before the last dot.
 */
public class FMIFolderNode extends FMIChildNode {

	public FMIFolderNode(FMINodeBase parent, String name) {
		super(parent, name);
	}

}
