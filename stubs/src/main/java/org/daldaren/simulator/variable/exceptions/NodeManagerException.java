// Stands in for the platform simulator's node manager error.
package org.daldaren.simulator.variable.exceptions;

public class NodeManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public NodeManagerException() {
	}

	public NodeManagerException(String message) {
		super(message);
	}

	public NodeManagerException(Throwable cause) {
		super(cause);
	}

	public NodeManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
