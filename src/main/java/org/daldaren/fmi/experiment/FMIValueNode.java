/*
 * A property node whose name is fixed to "value" under its parent.
 */
package org.daldaren.fmi.experiment;

public class FMIValueNode extends FMIPropertyNode {

	public FMIValueNode(FMINodeBase parent) {
		super(parent, "value");
	}

}
