// Stands in for the platform's databoard binding: the Java class a value of a data type has.
package org.daldaren.databoard.binding;

import org.daldaren.databoard.binding.error.BindingException;

public abstract class Binding {

	private final Class<?> valueClass;

	protected Binding(Class<?> valueClass) {
		this.valueClass = valueClass;
	}

	public boolean isInstance(Object value) {
		return valueClass.isInstance(value);
	}

	/** The value itself, when it is of this binding's class. */
	protected Object checked(Object value) throws BindingException {
		if(!isInstance(value))
			throw new BindingException("Not a " + valueClass.getSimpleName() + ": " + value);
		return value;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + valueClass.getSimpleName() + ")";
	}
}
