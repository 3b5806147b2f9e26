/*
 * Wraps a named field container as an AjaxHeader data value. eval fills its field, value and
 * values slots from three arguments, and each _field_ accessor reads one slot back through get.
 */
package org.torsarix.jvm.builtin;

import org.torsarix.jvm.FLEvalContext;
import org.torsarix.jvm.fl.JVMFieldsContainerWrapper;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.jvm.AreYouA;
import org.rallavan.ziwsh.jvm.IsData;

public class AjaxHeader extends JVMFieldsContainerWrapper implements AreYouA, IsData  {
	public static final int nfargs = 3;

	public AjaxHeader(FLEvalContext cxt) {
		super(cxt, "AjaxHeader");
	}
	
	@Override
	public boolean _areYouA(EvalContext cxt, String s) {
		// Matches only the exact name AjaxHeader, so a question about any other name answers
		// false.
		if (s.equals("AjaxHeader"))
			return true;
		else
			return false;
	}

	/**
	 * args needs at least three entries, in the order field, value, values, matching nfargs; each
	 * goes to state.set with no check.
	 */
	public static Object eval(FLEvalContext cxt, Object[] args) {
		AjaxHeader ret = new AjaxHeader(cxt);
		ret.state.set("field", args[0]);
		ret.state.set("value", args[1]);
		ret.state.set("values", args[2]);
		return ret;
	}
	
    public Object _field_field(FLEvalContext cxt, Object[] args) {
        return get("field");
    }

	public Object _field_value(FLEvalContext cxt, Object[] args) {
        return get("value");
	}
	
	public Object _field_values(FLEvalContext cxt, Object[] args) {
        return get("values");
	}
}
