// Stands in for the platform's databoard boolean binding.
package org.daldaren.databoard.binding;

import org.daldaren.databoard.binding.error.BindingException;

public class BooleanBinding extends Binding {

	public BooleanBinding() {
		super(Boolean.class);
	}

	public boolean getValue_(Object value) throws BindingException {
		return (Boolean) checked(value);
	}

	public Object create(boolean value) throws BindingException {
		return Boolean.valueOf(value);
	}
}
