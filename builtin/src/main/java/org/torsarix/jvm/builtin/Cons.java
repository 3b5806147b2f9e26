/*
 * A list cell whose head and tail fields are stored as given and read back without forcing; eval
 * builds one from two positional arguments, and _areYouA answers true only for the name "Cons", so
 * a Cons is never taken for a Nil.
 */
package org.torsarix.jvm.builtin;

import org.torsarix.jvm.FLEvalContext;
import org.torsarix.jvm.fl.JVMFieldsContainerWrapper;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.jvm.AreYouA;
import org.rallavan.ziwsh.jvm.IsData;

public class Cons extends JVMFieldsContainerWrapper implements AreYouA, IsData  {
	public static final int nfargs = 2;

	public Cons(FLEvalContext cxt) {
		super(cxt, "Cons");
	}
	
	@Override
	public boolean _areYouA(EvalContext cxt, String s) {
		if (s.equals("Cons"))
			return true;
		else
			return false;
	}

	/**
	 * Arguments are positional: head, then tail. Neither is forced.
	 */
	public static Object eval(FLEvalContext cxt, Object[] args) {
		Cons ret = new Cons(cxt);
		ret.state.set("head", args[0]);
		ret.state.set("tail", args[1]);
		return ret;
	}
	
	/**
	 * Named with the _field_ prefix so that mkacor, which removes that prefix, falls back to the
	 * same "head" field when the value is not of this class.
	 */
	public Object _field_head(FLEvalContext cxt, Object[] args) {
		return get("head");
	}

	public Object _field_tail(FLEvalContext cxt, Object[] args) {
		return get("tail");
	}
}
