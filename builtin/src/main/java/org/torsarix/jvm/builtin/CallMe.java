/*
 * Extends IdempotentHandler with a call method taking a context and arguments, alongside a name.
 */
package org.torsarix.jvm.builtin;

import org.torsarix.jvm.FLEvalContext;
import org.rallavan.ziwsh.intf.IdempotentHandler;

public interface CallMe extends IdempotentHandler {
	int _nf_success = 0;
	int _nf_failure = 1;
	int _nf_call = 0;
	
	@Override
	Object name();

	Object call(FLEvalContext cxt, Object[] args);
}
