// Stands in for the platform's databoard string binding.
package org.daldaren.databoard.binding;

import org.daldaren.databoard.binding.error.BindingException;

public class StringBinding extends Binding {

	public StringBinding() {
		super(String.class);
	}

	public String getValue(Object value) throws BindingException {
		return (String) checked(value);
	}

	public Object create(String value) throws BindingException {
		return value;
	}
}
