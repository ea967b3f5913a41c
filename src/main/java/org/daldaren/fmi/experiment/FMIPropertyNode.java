/*
 * A named property of a parent node that prints as parent#name and reports the parent's path as
 * its variable name, so the parent must be an FMIChildNode.
 */
package org.daldaren.fmi.experiment;

public class FMIPropertyNode extends FMINodeBase {

	public FMIPropertyNode(FMINodeBase parent, String name) {
		super(parent, name);
	}

	@Override
	public String getVariableName() {
		return ((FMIChildNode)parent).getPath();
	}
	
	@Override
	public String toString() {
		if(parent == null)
			return name;
		else
			return parent.toString() + "#" + name;
	}

}
