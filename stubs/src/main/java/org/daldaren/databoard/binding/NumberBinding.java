// Stands in for the platform's databoard number binding (Double, Integer or Long values).
package org.daldaren.databoard.binding;

import org.daldaren.databoard.binding.error.BindingException;

public abstract class NumberBinding extends Binding {

	protected NumberBinding(Class<? extends Number> valueClass) {
		super(valueClass);
	}

	public Number getValue(Object value) throws BindingException {
		return (Number) checked(value);
	}

	public abstract Object create(double value) throws BindingException;

	public abstract Object create(long value) throws BindingException;

	public Object create(int value) throws BindingException {
		return create((long) value);
	}
}
