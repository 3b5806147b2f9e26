/*
 * Wraps one value in a one-element list, Cons(elt, Nil); cross uses it for the last inner list.
 */
package org.torsarix.jvm.builtin.PACKAGEFUNCTIONS;

import org.torsarix.jvm.FLEvalContext;

public class sing {
	public static final int nfargs = 1;

	public static Object eval(FLEvalContext cxt, Object[] state) {
		Object elt = state[0];
		{
		Object _a1 = elt;
		Object _a2 = org.torsarix.jvm.builtin.Nil.eval(cxt, new Object[] {  });
		Object args[] = new Object[] { _a1, _a2 };
		Object _c1 = org.torsarix.jvm.builtin.Cons.eval(cxt, args);
		return _c1;
	}
	}
}
