/*
 * Wraps a class's public static eval so closures and curries can apply it like any other function.
 */
package org.torsarix.jvm.fl;

import java.lang.reflect.Method;

import org.torsarix.jvm.FLEvalContext;
import org.zinutils.exceptions.WrappedException;

/**
 * Applies the static eval(FLEvalContext, Object[]) of a function or data type class.
 */
public class CallEval implements Applicable {
	private final Method eval;

	public CallEval(Class<?> clz) {
		try {
			// Looked up once, so a class without eval(FLEvalContext, Object[]) fails here rather
			// than at the first call.
			this.eval = clz.getMethod("eval", FLEvalContext.class, Object[].class);
		} catch (NoSuchMethodException ex) {
			throw WrappedException.wrap(ex);
		}
	}

	@Override
	public Object apply(FLEvalContext cxt, Object[] args) {
		try {
			// The null receiver requires eval to be static.
			return eval.invoke(null, cxt, args);
		} catch (Exception ex) {
			throw WrappedException.wrap(ex);
		}
	}
}
