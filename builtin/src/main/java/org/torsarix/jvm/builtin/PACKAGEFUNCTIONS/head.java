/*
 * Returns the first element of a list; Nil gives an FLError reading "empty list", and any other
 * non-list gives "no matching case".
 */
package org.torsarix.jvm.builtin.PACKAGEFUNCTIONS;

import org.torsarix.jvm.FLEvalContext;

public class head {
	public static final int nfargs = 1;

	public static Object eval(FLEvalContext cxt, Object[] state) {
		Object _v1 = cxt.head(state[0]);
		if (cxt.isA(_v1, "Cons")) {
			Object x = _v1;
			{
			return cxt.field(x, "head");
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
