/*
 * Builds a default AjaxOptions record. eval takes no arguments and fills three slots: a timeout
 * and a subscribeRepeat, both made from the seconds function, and an idempotentHeader. The _field_
 * accessors read these slots back.
 */
package org.torsarix.jvm.builtin;

import org.torsarix.jvm.FLEvalContext;
import org.torsarix.jvm.fl.CallEval;
import org.torsarix.jvm.fl.JVMFieldsContainerWrapper;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.jvm.AreYouA;
import org.rallavan.ziwsh.jvm.IsData;

public class AjaxOptions extends JVMFieldsContainerWrapper implements AreYouA, IsData  {
	/**
	 * eval reads nothing from args, so every AjaxOptions it builds holds the same defaults.
	 */
	public static final int nfargs = 0;

	public AjaxOptions(FLEvalContext cxt) {
		super(cxt, "AjaxOptions");
	}
	
	@Override
	public boolean _areYouA(EvalContext cxt, String s) {
		if (s.equals("AjaxOptions"))
			return true;
		else
			return false;
	}

	public static Object eval(FLEvalContext cxt, Object[] args) {
		AjaxOptions ret = new AjaxOptions(cxt);

		// One CallEval for seconds serves both durations. cxt.closure pairs it with 30.0 for
		// timeout and with 60.0 for subscribeRepeat, and each slot stores what closure returns.
		CallEval ce = new CallEval(org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.seconds.class);
		Object timeout = cxt.closure(ce, new Object[] { 30.0 });
		ret.state.set("timeout", timeout);
		Object subscribeRepeat = cxt.closure(ce, new Object[] { 60.0 });
		ret.state.set("subscribeRepeat", subscribeRepeat);
		ret.state.set("idempotentHeader", "");
		
		return ret;
	}
	
    public Object _field_idempotentHeader(FLEvalContext cxt, Object[] args) {
        return get("idempotentHeader");
    }

    public Object _field_subscribeRepeat(FLEvalContext cxt, Object[] args) {
        return get("subscribeRepeat");
    }

    public Object _field_timeout(FLEvalContext cxt, Object[] args) {
		return get("timeout");
	}
}
