// Stands in for the platform's databoard binding error.
package org.daldaren.databoard.binding.error;

public class BindingException extends Exception {

	private static final long serialVersionUID = 1L;

	public BindingException(String message) {
		super(message);
	}
}
