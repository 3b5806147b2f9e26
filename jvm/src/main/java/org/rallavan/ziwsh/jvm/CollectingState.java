package org.rallavan.ziwsh.jvm;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers collection values by key, for one message, so a value seen again goes out (or comes
 * back) as a reference to the first.
 */
public class CollectingState implements CollectionState {
	private final Map<Object, Object> values = new HashMap<>();
	private int next = 1;

	@Override
	public boolean has(Object name) {
		return values.containsKey(name);
	}

	@Override
	public void circle(Object name, Object value) {
		values.put(name, value);
	}

	@Override
	public Object get(Object name) {
		return values.get(name);
	}

	@Override
	public Object nextName() {
		// Numbering is per instance (_c1, _c2, and so on), so a new state for each message
		// restarts it.
		return "_c" + (next++);
	}
}
