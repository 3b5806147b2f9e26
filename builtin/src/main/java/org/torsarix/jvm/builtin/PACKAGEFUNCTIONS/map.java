/*
 * Applies the function in state[0] to each element of the list in state[1], giving a list of the
 * same length; Nil gives Nil.
 */
package org.torsarix.jvm.builtin.PACKAGEFUNCTIONS;

import org.torsarix.jvm.FLEvalContext;
import org.torsarix.jvm.fl.CallEval;

public class map {
	public static final int nfargs = 2;

	public static Object eval(FLEvalContext cxt, Object[] state) {
		// Only the list argument, state[1], is tested; the function is not inspected.
		Object _v1 = cxt.head(state[1]);
		if (cxt.isA(_v1, "Cons")) {
			Object _m1 = cxt.field(_v1, "head");
			Object _s2 = cxt.field(_v1, "tail");
			Object xs = _s2;
			Object x = _m1;
			Object cmp = state[0];
			{
			// cmp must be an Applicable or the cast throws ClassCastException. Head and tail both
			// go in as closures, so map sing [1,2] gives Cons(closure of sing on 1, closure of map
			// on sing and [2]).
			Object _c1 = cxt.closure((org.torsarix.jvm.fl.Applicable)cmp, new Object[] { x });
			CallEval _f1 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.map.class);
			Object _c2 = cxt.closure(_f1, new Object[] { cmp, xs });
			Object args[] = new Object[] { _c1, _c2 };
			return org.torsarix.jvm.builtin.Cons.eval(cxt, args);
		}
		} else if (cxt.isA(_v1, "Nil")) {
			Object cmp = state[0];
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
