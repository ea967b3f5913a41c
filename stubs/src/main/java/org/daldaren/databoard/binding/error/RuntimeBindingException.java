// Stands in for the platform's databoard unchecked binding error.
package org.daldaren.databoard.binding.error;

public class RuntimeBindingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RuntimeBindingException(BindingException cause) {
		super(cause);
	}
}
