/*
 * Wraps a named field container as an AjaxMessage data value holding headers and body. eval sets
 * both slots together, and the _field_ accessors read them back one at a time.
 */
package org.torsarix.jvm.builtin;

import org.torsarix.jvm.FLEvalContext;
import org.torsarix.jvm.fl.JVMFieldsContainerWrapper;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.jvm.AreYouA;
import org.rallavan.ziwsh.jvm.IsData;

public class AjaxMessage extends JVMFieldsContainerWrapper implements AreYouA, IsData  {
	public static final int nfargs = 2;

	public AjaxMessage(FLEvalContext cxt) {
		super(cxt, "AjaxMessage");
	}
	
	@Override
	public boolean _areYouA(EvalContext cxt, String s) {
		// True only for the exact name AjaxMessage.
		if (s.equals("AjaxMessage"))
			return true;
		else
			return false;
	}

	/**
	 * args[0] becomes headers and args[1] becomes body, so callers must pass two arguments in that
	 * order, as nfargs states.
	 */
	public static Object eval(FLEvalContext cxt, Object[] args) {
		AjaxMessage ret = new AjaxMessage(cxt);
		ret.state.set("headers", args[0]);
		ret.state.set("body", args[1]);
		return ret;
	}
	
	public Object _field_body(FLEvalContext cxt, Object[] args) {
		return get("body");
	}

	public Object _field_headers(FLEvalContext cxt, Object[] args) {
		return get("headers");
	}
}
