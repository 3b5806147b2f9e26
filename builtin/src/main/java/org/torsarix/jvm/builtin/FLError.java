package org.torsarix.jvm.builtin;

import org.torsarix.jvm.FLEvalContext;
import org.torsarix.jvm.fl.JVMFieldsContainerWrapper;

/**
 * An error value: builtins return it, holding its message, and never throw it.
 */
public class FLError extends JVMFieldsContainerWrapper {
	/**
	 * This type is not AreYouA, so isA answers false for every name; test for it with instanceof.
	 */
	public static final int nfargs = 1;

	public FLError(FLEvalContext cxt) {
		super(cxt, "FLError");
	}

	public static Object eval(FLEvalContext cxt, Object[] args) {
		FLError ret = new FLError(cxt);
		ret.state.set("message", args[0]);
		return ret;
	}
}
