/*
 * Prepends an empty list to a non-empty list, giving [] : x, and leaves Nil as Nil. trimEnd uses
 * it to put a leading empty list back only when the trimmed rest is not [].
 */
package org.torsarix.jvm.builtin.PACKAGEFUNCTIONS;

import org.torsarix.jvm.FLEvalContext;

public class trim2 {
	public static final int nfargs = 1;

	public static Object eval(FLEvalContext cxt, Object[] state) {
		Object _v1 = cxt.head(state[0]);
		if (cxt.isA(_v1, "Nil")) {
			{
			return org.torsarix.jvm.builtin.Nil.eval(cxt, new Object[] {  });
		}
		} else if (cxt.isA(_v1, "Cons")) {
			Object x = _v1;
			{
			Object _a1 = org.torsarix.jvm.builtin.Nil.eval(cxt, new Object[] {  });
			Object _a2 = x;
			Object args[] = new Object[] { _a1, _a2 };
			Object _c1 = org.torsarix.jvm.builtin.Cons.eval(cxt, args);
			return _c1;
		}
		} else {
			{
			return org.torsarix.jvm.builtin.FLError.eval(cxt, new Object[] { "no matching case" });
		}
		}
	}
}
