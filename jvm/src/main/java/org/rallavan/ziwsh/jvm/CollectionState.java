package org.rallavan.ziwsh.jvm;

/**
 * Keys are dotted paths. nextName supplies keys for values that have no path.
 */
public interface CollectionState {
	// Is there a collection value (list or map) for this dotted path?
	boolean has(Object name);

	// Record/circle that there is a collection value for this dotted path
	void circle(Object name, Object value);

	// If there is a collection at this dotted path, return it
	Object get(Object name);

	// Generate a new unique name (for objects that don't have one)
	Object nextName();
}
