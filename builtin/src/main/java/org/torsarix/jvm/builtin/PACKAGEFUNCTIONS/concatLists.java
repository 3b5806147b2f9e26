package org.torsarix.jvm.builtin.PACKAGEFUNCTIONS;

import org.torsarix.jvm.FLEvalContext;
import org.torsarix.jvm.fl.CallEval;

public class concatLists {
	public static final int nfargs = 1;

	/**
	 * Flattens a list of lists one level. Example: [[1,2],[],[3]] gives [1,2,3].
	 */
	public static Object eval(FLEvalContext cxt, Object[] state) {
		// Only the outer list is forced here; its elements stay lazy.
		Object _v1 = cxt.head(state[0]);
		if (cxt.isA(_v1, "Cons")) {
			Object _m1 = cxt.field(_v1, "head");
			Object _s2 = cxt.field(_v1, "tail");
			// The first inner list is forced to see whether it has an element to give.
			Object _m2 = cxt.head(_m1);
			// An empty first list is skipped, and the rest is handled by a suspended recursive
			// call.
			if (cxt.isA(_m2, "Nil")) {
				Object xss = _s2;
				{
				CallEval _f1 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.concatLists.class);
				return cxt.closure(_f1, new Object[] { xss });
			}
			} else if (cxt.isA(_m2, "Cons")) {
				Object x = cxt.field(_m2, "head");
				Object xs = cxt.field(_m2, "tail");
				Object xss = _s2;
				{
				// The rest of the first list goes back in front of the others, lazily.
				CallEval _f1 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.concatLists.class);
				// xs is left unforced and is wrapped back in front of xss as a new Cons.
				Object _a1 = org.torsarix.jvm.builtin.Cons.eval(cxt, new Object[] { xs, xss });
				// The result's tail is a closure. For example, [[1,2],[3]] gives Cons(1, closure
				// of concatLists over [[2],[3]]).
				Object _c1 = cxt.closure(_f1, new Object[] { _a1 });
				return org.torsarix.jvm.builtin.Cons.eval(cxt, new Object[] { x, _c1 });
			}
			} else {
				{
				// An element that is not a list gives an error value, not an exception.
				return org.torsarix.jvm.builtin.FLError.eval(cxt, new Object[] { "no matching case" });
			}
			}
		} else if (cxt.isA(_v1, "Nil")) {
			{
			return org.torsarix.jvm.builtin.Nil.eval(cxt, new Object[] {  });
		}
		} else {
			{
			// A non-list outer value also gives an error value.
			return org.torsarix.jvm.builtin.FLError.eval(cxt, new Object[] { "no matching case" });
		}
		}
	}
}
