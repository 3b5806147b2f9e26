/*
 * Prepends one item to each list in a list of lists, where state[0] is the lists and state[1] is
 * the item. For [[3],[4]] and 1 it gives [[1,3],[1,4]]; an empty list of lists gives [[item]].
 */
package org.torsarix.jvm.builtin.PACKAGEFUNCTIONS;

import java.util.List;

import org.torsarix.jvm.FLEvalContext;
import org.torsarix.jvm.fl.CallEval;

public class cross1 {
	public static final int nfargs = 2;

	public static Object eval(FLEvalContext cxt, Object[] state) {
		Object _v1 = cxt.head(state[0]);
		if (cxt.isA(_v1, "Nil")) {
			// The Nil case builds [[item]] with cxt.array rather than with Cons and Nil.
			Object item = state[1];
			{
			List _a1 = cxt.array(new Object[] { item });
			return cxt.array(new Object[] { _a1 });
		}
		} else if (cxt.isA(_v1, "Cons")) {
			Object x = _v1;
			Object item = state[1];
			{
			CallEval _f1 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.map.class);
			CallEval _f2 = new CallEval(org.torsarix.jvm.builtin.Cons.class);
			// Cons is curried with item as its first argument, so map puts item in front of each
			// entry of x.
			org.torsarix.jvm.fl.FLCurry _c1 = cxt.curry(2, _f2, new Object[]{ item });
			Object _o1 = cxt.closure(_f1, new Object[] { _c1, x });
			return _o1;
		}
		} else {
			{
			return org.torsarix.jvm.builtin.FLError.eval(cxt, new Object[] { "no matching case" });
		}
		}
	}
}
