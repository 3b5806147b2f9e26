package org.torsarix.jvm.builtin.PACKAGEFUNCTIONS;

import org.torsarix.jvm.FLEvalContext;
import org.torsarix.jvm.fl.CallEval;

public class trimEnd {
	public static final int nfargs = 1;

	/**
	 * Gives [] when every inner list is empty and any other list unchanged. Example: [[],[]] gives [].
	 */
	public static Object eval(FLEvalContext cxt, Object[] state) {
		// Only leading empty inner lists are examined; the first non-empty one makes the whole
		// list return at once.
		Object _v1 = cxt.head(state[0]);
		if (cxt.isA(_v1, "Cons")) {
			Object _m1 = cxt.field(_v1, "head");
			Object _s2 = cxt.field(_v1, "tail");
			Object _m2 = cxt.head(_m1);
			if (cxt.isA(_m2, "Nil")) {
				Object _m3 = cxt.head(_s2);
				// A single remaining empty list collapses to [].
				if (cxt.isA(_m3, "Nil")) {
					{
					return org.torsarix.jvm.builtin.Nil.eval(cxt, new Object[] {  });
				}
				} else {
					Object xss = _m3;
					{
					// With more lists left, the rest is trimmed first, and trim2 then restores
					// this empty list only if that result is not []. [[],[1],[]] keeps its leading
					// empty list, while [[],[],[]] collapses to [].
					CallEval _f1 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.trim2.class);
					CallEval _f2 = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.trimEnd.class);
					Object _c1 = cxt.closure(_f2, new Object[] { xss });
					Object _c2 = cxt.closure(_f1, new Object[] { _c1 });
					return _c2;
				}
				}
			} else {
				// First inner list non-empty: the list is returned as it is, including any empty
				// lists after it.
				Object x = _v1;
				{
				return x;
			}
			}
		} else if (cxt.isA(_v1, "Nil")) {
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
