/*
 * Interface with a name and a subscribe call taking an evaluation context and an argument array.
 */
package org.torsarix.jvm.builtin;

import org.torsarix.jvm.FLEvalContext;

public interface Ajax {
	int _nf_subscribe = 2;
	Object name();
	Object subscribe(FLEvalContext cxt, Object[] args);
}
