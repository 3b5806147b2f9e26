/*
 * Decides whether transpose goes on. Given a default in state[0] and a list of lists in state[1],
 * it gives Nil for [] and for [[]], and otherwise calls transpose with the same default and list.
 */
package org.torsarix.jvm.builtin.PACKAGEFUNCTIONS;

import org.torsarix.jvm.FLEvalContext;
import org.torsarix.jvm.fl.CallEval;

public class recurse {
	public static final int nfargs = 2;

	public static Object eval(FLEvalContext cxt, Object[] state) {
		Object _v1 = cxt.head(state[1]);
		if (cxt.isA(_v1, "Cons")) {
			Object _m1 = cxt.field(_v1, "head");
			Object _s2 = cxt.field(_v1, "tail");
			// Only the first inner list is tested for emptiness; later ones are not looked at
			// here.
			Object _m2 = cxt.head(_m1);
			if (cxt.isA(_m2, "Nil")) {
				Object _m3 = cxt.head(_s2);
				// The list is exactly [[]], a single empty inner list, so no column remains.
				if (cxt.isA(_m3, "Nil")) {
					Object dflt = state[0];
					{
					return org.torsarix.jvm.builtin.Nil.eval(cxt, new Object[] {  });
				}
				} else {
					// Any other shape with an empty first list, such as [[],[5]], goes back to
					// transpose with dflt unchanged.
					CallEval _f1 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.transpose.class);
					Object tails = _v1;
					Object dflt = state[0];
					{
					Object args[] = new Object[] { dflt, tails };
					return cxt.closure(_f1, args);
				}
				}
			} else {
				// A non-empty first inner list, such as [[2],[]], always recurses into transpose.
				CallEval _f1 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.transpose.class);
				Object tails = _v1;
				Object dflt = state[0];
				{
				Object args[] = new Object[] { dflt, tails };
				return cxt.closure(_f1, args);
			}
			}
		} else if (cxt.isA(_v1, "Nil")) {
			Object dflt = state[0];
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
