/*
 * Returns a list without its first element; Nil gives an "empty list" FLError, and a value that is
 * neither Cons nor Nil gives "no matching case".
 */
package org.torsarix.jvm.builtin.PACKAGEFUNCTIONS;

import org.torsarix.jvm.FLEvalContext;

public class tail {
	public static final int nfargs = 1;

	public static Object eval(FLEvalContext cxt, Object[] state) {
		Object _v1 = cxt.head(state[0]);
		if (cxt.isA(_v1, "Cons")) {
			Object xs = _v1;
			{
			return cxt.field(xs, "tail");
		}
		} else if (cxt.isA(_v1, "Nil")) {
			{
			return org.torsarix.jvm.builtin.FLError.eval(cxt, new Object[] { "empty list" });
		}
		} else {
			{
			return org.torsarix.jvm.builtin.FLError.eval(cxt, new Object[] { "no matching case" });
		}
		}
	}
}
