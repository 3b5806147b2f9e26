/*
 * Interface with a name and a callMe method taking a context and arguments.
 */
package org.torsarix.jvm.builtin;

import org.torsarix.jvm.FLEvalContext;

public interface Repeater {
	int _nf_callMe = 0;

	Object name();

	Object callMe(FLEvalContext cxt, Object[] args);
}
