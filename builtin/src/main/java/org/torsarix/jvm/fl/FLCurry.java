package org.torsarix.jvm.fl;

import org.torsarix.jvm.FLEvalContext;

/**
 * A partial application: applied to the missing arguments, it applies its function to all of
 * them.
 */
public class FLCurry implements Applicable {
	private final int arity;
	private final Applicable fn;
	private final Object[] args;

	public FLCurry(int arity, Applicable fn, Object[] args) {
		this.arity = arity;
		this.fn = fn;
		this.args = args;
	}

	@Override
	public Object apply(FLEvalContext cxt, Object[] more) {
		// For example, arity 3 with one stored argument takes two from more. Extra elements in
		// more are dropped, and fewer throw ArrayIndexOutOfBoundsException.
		Object[] all = new Object[arity];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(more, 0, all, args.length, arity - args.length);
		return fn.apply(cxt, all);
	}
}
