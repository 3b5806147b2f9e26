package org.torsarix.jvm.builtin.PACKAGEFUNCTIONS;

import java.time.Duration;

import org.torsarix.jvm.FLEvalContext;

public class seconds {
	public static final int nfargs = 1;

	/**
	 * The interval of that many seconds; a value that is not a number gives an error value.
	 */
	public static Object eval(FLEvalContext cxt, Object[] state) {
		Object _v1 = cxt.head(state[0]);
		// Any Number is accepted. NaN rounds to 0 and gives a zero interval.
		if (_v1 instanceof Number) {
			double secs = ((Number) _v1).doubleValue();
			{
			// For example, 1.5 gives 1_500_000_000 ns. Math.round saturates, so values beyond the
			// long range clamp to Long.MAX_VALUE ns.
			return Duration.ofNanos(Math.round(secs * 1e9));
		}
		} else {
			{
			return org.torsarix.jvm.builtin.FLError.eval(cxt, new Object[] { "no matching case" });
		}
		}
	}
}
