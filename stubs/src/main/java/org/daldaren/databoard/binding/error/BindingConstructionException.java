// Stands in for the platform's databoard error for a class that has no binding.
package org.daldaren.databoard.binding.error;

public class BindingConstructionException extends Exception {

	private static final long serialVersionUID = 1L;

	public BindingConstructionException(String message) {
		super(message);
	}
}
