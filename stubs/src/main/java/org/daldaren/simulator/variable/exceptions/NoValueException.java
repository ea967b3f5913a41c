// Stands in for the platform simulator's error for a node that has no value.
package org.daldaren.simulator.variable.exceptions;

public class NoValueException extends NodeManagerException {

	private static final long serialVersionUID = 1L;

	public NoValueException() {
	}
}
