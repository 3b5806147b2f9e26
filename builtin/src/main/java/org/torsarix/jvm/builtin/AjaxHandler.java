/*
 * Extends IdempotentHandler with a message call taking a context and arguments; _nf_failure and
 * _nf_message both hold 1.
 */
package org.torsarix.jvm.builtin;

import org.torsarix.jvm.FLEvalContext;
import org.rallavan.ziwsh.intf.IdempotentHandler;

public interface AjaxHandler extends IdempotentHandler {
	int _nf_success = 0;
	int _nf_failure = 1;
	int _nf_message = 1;
	
	@Override
	Object name();

	Object message(FLEvalContext cxt, Object[] args);
}
