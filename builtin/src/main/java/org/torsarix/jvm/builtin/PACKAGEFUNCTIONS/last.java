/*
 * Returns the last element of a list by stepping along its tail until the tail is Nil. For
 * example, [1,2,3] recurses on [2,3], then on [3], and gives 3; Nil gives an "empty list" FLError.
 */
package org.torsarix.jvm.builtin.PACKAGEFUNCTIONS;

import org.torsarix.jvm.FLEvalContext;
import org.torsarix.jvm.fl.CallEval;

public class last {
	public static final int nfargs = 1;

	public static Object eval(FLEvalContext cxt, Object[] state) {
		Object _v1 = cxt.head(state[0]);
		if (cxt.isA(_v1, "Cons")) {
			Object _m1 = cxt.field(_v1, "head");
			Object _s2 = cxt.field(_v1, "tail");
			Object _m2 = cxt.head(_s2);
			// A Nil tail means this cell holds the last element.
			if (cxt.isA(_m2, "Nil")) {
				Object elt = _m1;
				{
				return elt;
			}
			} else {
				Object x = _v1;
				{
				CallEval _f1 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.last.class);
				// The tail is reached through cxt.mkacor with the Cons _field_tail accessor on x,
				// and the recursive call is wrapped by cxt.closure instead of calling last.eval
				// directly.
				Object _o1 = cxt.mkacor(org.torsarix.jvm.builtin.Cons.class, "_field_tail", x, 0);
				Object _o2 = cxt.closure(_f1, new Object[] { _o1 });
				return _o2;
			}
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
