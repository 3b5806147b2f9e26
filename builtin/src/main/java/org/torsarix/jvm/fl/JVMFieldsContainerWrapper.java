/*
 * Keeps a data object's fields in one name-sorted map inside State; subclasses fill it through
 * state while building, and get, set and fields all use that same map.
 */
package org.torsarix.jvm.fl;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.torsarix.jvm.FLEvalContext;
import org.rallavan.ziwsh.intf.FieldsContainerWrapper;

/**
 * The base of the data types: their fields, kept in state.
 */
public class JVMFieldsContainerWrapper implements FieldsContainerWrapper {
	public class State {
		/**
		 * A TreeMap keeps the names sorted, so a one-element list prints as Cons{head=1,
		 * tail=Nil{}}, and an absent field reads as null.
		 */
		private final Map<String, Object> fields = new TreeMap<>();

		public void set(String fld, Object val) {
			fields.put(fld, val);
		}
	}

	protected final String type;
	protected final State state = new State();

	public JVMFieldsContainerWrapper(FLEvalContext cxt, String type) {
		this.type = type;
	}

	@Override
	public Object get(String fld) {
		return state.fields.get(fld);
	}

	@Override
	public void set(String fld, Object val) {
		state.set(fld, val);
	}

	@Override
	public Set<String> fields() {
		// A live view of the map's keys, not a copy.
		return state.fields.keySet();
	}

	@Override
	public String toString() {
		return type + state.fields;
	}
}
