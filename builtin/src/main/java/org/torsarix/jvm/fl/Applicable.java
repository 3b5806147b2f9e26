package org.torsarix.jvm.fl;

import org.torsarix.jvm.FLEvalContext;

/**
 * What closures and curries apply to their arguments.
 */
public interface Applicable {
	/**
	 * Implementations read args by position, so the array must be at least as long as what they
	 * read.
	 */
	Object apply(FLEvalContext cxt, Object[] args);
}
