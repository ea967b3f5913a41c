// Stands in for the platform's databoard binding registry: the bindings of the primitive types.
package org.daldaren.databoard;

import org.daldaren.databoard.binding.Binding;
import org.daldaren.databoard.binding.BooleanBinding;
import org.daldaren.databoard.binding.NumberBinding;
import org.daldaren.databoard.binding.StringBinding;
import org.daldaren.databoard.binding.error.BindingConstructionException;
import org.daldaren.databoard.binding.error.BindingException;

public final class Bindings {

	public static final NumberBinding DOUBLE = new NumberBinding(Double.class) {
		@Override
		public Object create(double value) {
			return Double.valueOf(value);
		}

		@Override
		public Object create(long value) {
			return Double.valueOf(value);
		}
	};

	public static final NumberBinding INTEGER = new NumberBinding(Integer.class) {
		@Override
		public Object create(double value) throws BindingException {
			return create((long) value);
		}

		@Override
		public Object create(long value) throws BindingException {
			if(value < Integer.MIN_VALUE || value > Integer.MAX_VALUE)
				throw new BindingException("Value " + value + " does not fit an Integer");
			return Integer.valueOf((int) value);
		}
	};

	public static final NumberBinding LONG = new NumberBinding(Long.class) {
		@Override
		public Object create(double value) {
			return Long.valueOf((long) value);
		}

		@Override
		public Object create(long value) {
			return Long.valueOf(value);
		}
	};

	public static final BooleanBinding BOOLEAN = new BooleanBinding();

	public static final StringBinding STRING = new StringBinding();

	private Bindings() {
	}

	public static Binding getBinding(Class<?> clazz) throws BindingConstructionException {
		if(clazz == Double.class || clazz == double.class)
			return DOUBLE;
		if(clazz == Integer.class || clazz == int.class)
			return INTEGER;
		if(clazz == Long.class || clazz == long.class)
			return LONG;
		if(clazz == Boolean.class || clazz == boolean.class)
			return BOOLEAN;
		if(clazz == String.class)
			return STRING;
		throw new BindingConstructionException("No binding for " + clazz.getName());
	}
}
