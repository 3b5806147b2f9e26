/*
 * Turns a list of rows into a list of columns, filling gaps in shorter rows with the default in
 * state[0]. Each step takes the heads of all rows through safeHead, drops those heads through
 * safeTail, trims with trimEnd, and lets recurse decide whether another column follows. Example
 * with default 0: [[1,2],[3]] gives [[1,3],[2,0]].
 */
package org.torsarix.jvm.builtin.PACKAGEFUNCTIONS;

import org.torsarix.jvm.FLEvalContext;
import org.torsarix.jvm.fl.CallEval;

public class transpose {
	public static final int nfargs = 2;

	public static Object eval(FLEvalContext cxt, Object[] state) {
		Object _v1 = cxt.head(state[1]);
		if (cxt.isA(_v1, "Nil")) {
			Object dflt = state[0];
			{
			return org.torsarix.jvm.builtin.Nil.eval(cxt, new Object[] {  });
		}
		} else if (cxt.isA(_v1, "Cons")) {
			Object xss = _v1;
			Object dflt = state[0];
			{
			// First column: map with safeHead curried on dflt, so [[1,2],[3]] gives [1,3] and an
			// empty row yields dflt.
			CallEval _f1 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.map.class);
			CallEval _f2 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.safeHead.class);
			org.torsarix.jvm.fl.FLCurry _c1 = cxt.curry(2, _f2, new Object[]{ dflt });
			Object _c2 = cxt.closure(_f1, new Object[] { _c1, xss });
			// Remaining columns: map safeTail over the rows, trimEnd the result, then recurse.
			// [[1,2],[3]] leaves [[2],[]]; the next pass leaves [[],[]], which trimEnd turns into
			// [], so recurse ends.
			CallEval _f3 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.recurse.class);
			CallEval _f4 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.trimEnd.class);
			CallEval _f5 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.map.class);
			CallEval _f6 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.safeTail.class);
			org.torsarix.jvm.fl.FLCurry _c3 = cxt.curry(1, _f6, new Object[]{  });
			Object _c4 = cxt.closure(_f5, new Object[] { _c3, xss });
			Object _c5 = cxt.closure(_f4, new Object[] { _c4 });
			Object _c6 = cxt.closure(_f3, new Object[] { dflt, _c5 });
			// The column and the rest are joined with Cons while both are still closures.
			Object args[] = new Object[] { _c2, _c6 };
			return org.torsarix.jvm.builtin.Cons.eval(cxt, args);
		}
		} else {
			{
			return org.torsarix.jvm.builtin.FLError.eval(cxt, new Object[] { "no matching case" });
		}
		}
	}
}
