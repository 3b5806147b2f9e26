package org.zinutils.exceptions;

import java.lang.reflect.InvocationTargetException;

// Stand-in for the outside utility library org.zinutils: only the members this project calls.
@SuppressWarnings("serial")
public class WrappedException extends RuntimeException {
	private WrappedException(Throwable cause) {
		super(cause);
	}

	/**
	 * Something to throw: a RuntimeException as it is, a reflection wrapper by its cause, anything
	 * else wrapped.
	 */
	public static RuntimeException wrap(Throwable t) {
		if (t instanceof InvocationTargetException && t.getCause() != null)
			return wrap(t.getCause());
		if (t instanceof RuntimeException)
			return (RuntimeException) t;
		return new WrappedException(t);
	}

	/**
	 * Peels wrappers and reflection wrappers down to the real cause.
	 */
	public static Throwable unwrapThrowable(Throwable t) {
		while ((t instanceof WrappedException || t instanceof InvocationTargetException) && t.getCause() != null)
			t = t.getCause();
		return t;
	}
}
