/*
 * Returns the tail of a list, with Nil giving Nil rather than an error, so transpose can step
 * through lists of unequal length together.
 */
package org.torsarix.jvm.builtin.PACKAGEFUNCTIONS;

import org.torsarix.jvm.FLEvalContext;

public class safeTail {
	public static final int nfargs = 1;

	public static Object eval(FLEvalContext cxt, Object[] state) {
		Object _v1 = cxt.head(state[0]);
		if (cxt.isA(_v1, "Cons")) {
			Object x = _v1;
			{
			return cxt.field(x, "tail");
		}
		} else if (cxt.isA(_v1, "Nil")) {
			{
			return org.torsarix.jvm.builtin.Nil.eval(cxt, new Object[] {  });
		}
		} else {
			{
			return org.torsarix.jvm.builtin.FLError.eval(cxt, new Object[] { "no matching case" });
		}
		}
	}
}
