/*
 * Returns the head of the list in state[1], or the default in state[0] when that list is Nil;
 * transpose maps it over rows so short rows give the default.
 */
package org.torsarix.jvm.builtin.PACKAGEFUNCTIONS;

import org.torsarix.jvm.FLEvalContext;

public class safeHead {
	public static final int nfargs = 2;

	public static Object eval(FLEvalContext cxt, Object[] state) {
		Object _v1 = cxt.head(state[1]);
		if (cxt.isA(_v1, "Cons")) {
			Object x = _v1;
			Object dflt = state[0];
			{
			return cxt.field(x, "head");
		}
		} else if (cxt.isA(_v1, "Nil")) {
			Object dflt = state[0];
			{
			return dflt;
		}
		} else {
			{
			return org.torsarix.jvm.builtin.FLError.eval(cxt, new Object[] { "no matching case" });
		}
		}
	}
}
