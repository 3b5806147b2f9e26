package org.torsarix.jvm;

import java.util.Arrays;
import java.util.List;

import org.torsarix.jvm.fl.Applicable;
import org.torsarix.jvm.fl.FLCurry;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.FieldsContainerWrapper;
import org.rallavan.ziwsh.jvm.AreYouA;
import org.zinutils.exceptions.WrappedException;

/**
 * The context every builtin is given. Evaluation is lazy: closure and curry build values that
 * head evaluates. Java lists count as lists of Cons cells.
 */
public class FLEvalContext implements EvalContext {
	// A suspended application; it is evaluated once and then keeps its value
	private static class Closure {
		/**
		 * The args array is stored as given and is not copied.
		 */
		private final Applicable fn;
		private final Object[] args;
		private boolean done;
		private Object value;

		public Closure(Applicable fn, Object[] args) {
			this.fn = fn;
			this.args = args;
		}

		/**
		 * Being done, not a non-null value, marks the result as evaluated, so a null result is
		 * also computed only once.
		 */
		public Object eval(FLEvalContext cxt) {
			if (!done) {
				value = fn.apply(cxt, args);
				done = true;
			}
			return value;
		}
	}

	@Override
	public ClassLoader getLoader() {
		return getClass().getClassLoader();
	}

	public Object closure(Applicable fn, Object[] args) {
		return new Closure(fn, args);
	}

	public FLCurry curry(int arity, Applicable fn, Object[] args) {
		return new FLCurry(arity, fn, args);
	}

	// Evaluates closures until there is a value that is not one
	public Object head(Object obj) {
		// A closure's value may itself be a closure, so this loops. Any other value, null
		// included, comes back unchanged.
		while (obj instanceof Closure)
			obj = ((Closure) obj).eval(this);
		return obj;
	}

	public boolean isA(Object obj, String type) {
		// A Java list answers "Nil" when empty and "Cons" otherwise. Any other name gives false
		// for a list.
		if (obj instanceof List)
			return type.equals(((List<?>) obj).isEmpty() ? "Nil" : "Cons");
		// A value that is not AreYouA, such as FLError, answers false for every type name.
		return obj instanceof AreYouA && ((AreYouA) obj)._areYouA(this, type);
	}

	// A field of a data object, not evaluated; "head" and "tail" of a Java list too
	public Object field(Object obj, String name) {
		if (obj instanceof List) {
			List<?> l = (List<?>) obj;
			// Any name other than "head" gives the tail view. On an empty list both names throw,
			// because get(0) and subList(1, 0) fail.
			return name.equals("head") ? l.get(0) : l.subList(1, l.size());
		}
		// A value that is neither a List nor a FieldsContainerWrapper throws ClassCastException.
		return ((FieldsContainerWrapper) obj).get(name);
	}

	public List<Object> array(Object[] elts) {
		// The list is a fixed-size view backed by elts, so writes to elts show through.
		return Arrays.asList(elts);
	}

	// A lazy accessor: evaluates obj and calls its accessor method
	public Object mkacor(Class<?> clz, String accessor, Object obj, int nargs) {
		return closure((cxt, args) -> {
			Object val = cxt.head(args[0]);
			// When val is of another class, the field named by the accessor without its prefix is
			// read instead. For example, "_field_head" reads "head".
			if (!clz.isInstance(val))
				return cxt.field(val, accessor.replace("_field_", ""));
			try {
				// The accessor is passed nargs nulls; no argument is ever filled in.
				return clz.getMethod(accessor, FLEvalContext.class, Object[].class).invoke(val, cxt, new Object[nargs]);
			} catch (Exception ex) {
				// A failure inside the accessor arrives as an InvocationTargetException and is
				// wrapped with it.
				throw WrappedException.wrap(ex);
			}
		}, new Object[] { obj });
	}
}
