/*
 * A variable node with exactly one property, a value node created with this variable as its
 * parent; a lookup by any other name returns null.
 */
package org.daldaren.fmi.experiment;

import java.util.Collections;
import java.util.List;

public class FMIVariableNode extends FMIChildNode {

	private final List<FMINodeBase> value = Collections.singletonList(new FMIValueNode(this));
	
	public FMIVariableNode(FMINodeBase parent, String name) {
		super(parent, name);
	}
	
	@Override
	public List<FMINodeBase> getProperties() {
		return value;
	}

	@Override
	public FMINodeBase getProperty(String name) {
		if("value".equals(name)) return value.get(0);
		else return null;
	}

}
