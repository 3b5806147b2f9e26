/*
 * The empty list: eval takes no arguments and makes a cell with no fields, which answers true only
 * when asked whether it is a "Nil".
 */
package org.torsarix.jvm.builtin;

import org.torsarix.jvm.FLEvalContext;
import org.torsarix.jvm.fl.JVMFieldsContainerWrapper;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.jvm.AreYouA;
import org.rallavan.ziwsh.jvm.IsData;

public class Nil extends JVMFieldsContainerWrapper implements AreYouA, IsData  {
	public static final int nfargs = 0;

	public Nil(FLEvalContext cxt) {
		super(cxt, "Nil");
	}
	
	@Override
	public boolean _areYouA(EvalContext cxt, String s) {
		// Only the exact name "Nil" matches, so asking for "Cons" or "List" gives false.
		if (s.equals("Nil"))
			return true;
		else
			return false;
	}

	public static Object eval(FLEvalContext cxt, Object[] args) {
		return new Nil(cxt);
	}
}
