/*
 * Declares a single boolean query taking an evaluation context and a name.
 */
package org.rallavan.ziwsh.jvm;

import org.rallavan.ziwsh.intf.EvalContext;

public interface AreYouA {
	boolean _areYouA(EvalContext cx, String name);

}
