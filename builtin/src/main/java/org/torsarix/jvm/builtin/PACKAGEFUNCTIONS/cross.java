/*
 * Computes the cartesian product of a list of lists, where each result picks one element from
 * every inner list in order. A single inner list maps through sing. For a longer list, each
 * element of the first list is paired with every product of the rest through cross1, and
 * concatLists flattens the groups. Example: [[1,2],[3]] gives [[1,3],[2,3]]; [] gives [].
 */
package org.torsarix.jvm.builtin.PACKAGEFUNCTIONS;

import org.torsarix.jvm.FLEvalContext;
import org.torsarix.jvm.fl.CallEval;

public class cross {
	public static final int nfargs = 1;

	public static Object eval(FLEvalContext cxt, Object[] state) {
		Object _v1 = cxt.head(state[0]);
		if (cxt.isA(_v1, "Cons")) {
			Object _m1 = cxt.field(_v1, "head");
			Object _m2 = cxt.head(cxt.field(_v1, "tail"));
			// Last inner list: each element x becomes [x], so [[3]] gives [[3]].
			if (cxt.isA(_m2, "Nil")) {
				Object first = _m1;
				{
				CallEval _f1 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.map.class);
				CallEval _f2 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.sing.class);
				org.torsarix.jvm.fl.FLCurry _c1 = cxt.curry(1, _f2, new Object[]{  });
				Object _o1 = cxt.closure(_f1, new Object[] { _c1, first });
				return _o1;
			}
			} else {
				// Builds concatLists(map(cross1(cross rest), first)); for first [1,2] with cross
				// rest [[3]], the mapped groups are [[1,3]] and [[2,3]].
				Object rest = _m2;
				Object first = _m1;
				{
				CallEval _f1 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.concatLists.class);
				CallEval _f2 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.map.class);
				CallEval _f3 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.cross1.class);
				CallEval _f4 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.cross.class);
				Object _c1 = cxt.closure(_f4, new Object[] { rest });
				org.torsarix.jvm.fl.FLCurry _c2 = cxt.curry(2, _f3, new Object[] { _c1 });
				Object _o1 = cxt.closure(_f2, new Object[] { _c2, first });
				Object _o2 = cxt.closure(_f1, new Object[] { _o1 });
				return _o2;
			}
			}
		} else if (cxt.isA(_v1, "Nil")) {
			{
			// An empty outer list gives Nil.
			return org.torsarix.jvm.builtin.Nil.eval(cxt, new Object[] {  });
		}
		} else {
			{
			return org.torsarix.jvm.builtin.FLError.eval(cxt, new Object[] { "no matching case" });
		}
		}
	}
}
