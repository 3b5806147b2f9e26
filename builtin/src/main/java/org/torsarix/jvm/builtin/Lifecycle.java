/*
 * Interface for a named object with five lifecycle calls: init, load, state, ready and closing.
 * Each has a default that returns null, so an implementer overrides only the calls it needs.
 */
package org.torsarix.jvm.builtin;

import org.torsarix.jvm.FLEvalContext;

public interface Lifecycle {
	int _nf_init = 0;
	int _nf_load = 1;
	int _nf_state = 1;
	int _nf_ready = 0;
	int _nf_closing = 0;
	
	Object name();

	default Object init(FLEvalContext cxt, Object[] args) { return null; }
	default Object load(FLEvalContext cxt, Object[] args) { return null; }
	default Object state(FLEvalContext cxt, Object[] args) { return null; }
	default Object ready(FLEvalContext cxt, Object[] args) { return null; }
	default Object closing(FLEvalContext cxt, Object[] args) { return null; }
}
