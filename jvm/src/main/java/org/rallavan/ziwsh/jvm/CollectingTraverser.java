/*
 * Turns a traversal back into Java objects. Each container is made empty and passed to collect at
 * once, then filled by a child traverser that shares the same CollectionState and EvalContext. The
 * parent holds the container before its contents arrive, and ObjectMarshaller circles it before
 * walking inside. So a later reference to the same source object resolves to that very instance,
 * even from within itself. Subclasses decide where collected values land.
 */
package org.rallavan.ziwsh.jvm;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.FieldsContainerWrapper;
import org.rallavan.ziwsh.intf.FieldsMarshaller;
import org.rallavan.ziwsh.intf.IdempotentHandler;
import org.rallavan.ziwsh.intf.MarshallingTraverser;
import org.rallavan.ziwsh.intf.Wireable;
import org.zinutils.exceptions.WrappedException;

/** A traverser that builds Java values instead of JSON.
 * 
 * Each value is handed to collect; lists, maps and data objects are built by a child traverser
 * and collected here as soon as they are begun.
 */
public abstract class CollectingTraverser implements MarshallingTraverser {
	private final EvalContext cx;
	private final CollectionState state;

	public CollectingTraverser(EvalContext cx, CollectionState state) {
		this.cx = cx;
		this.state = state;
	}

	/**
	 * Receives each finished value, or an empty container that its child will fill; subclasses
	 * choose where it goes.
	 */
	protected abstract void collect(Object obj);

	@Override
	public boolean handleCycle(Object o) {
		// A source object already seen in this state is not rebuilt: its stored Java value is
		// collected in its place, and true tells the caller to skip it.
		if (!state.has(o))
			return false;
		collect(state.get(o));
		return true;
	}

	@Override
	public void circle(Object o, Object as) {
		state.circle(o, as);
	}

	@Override
	public void unpack(Object collectingAs) {
		// With CollectingState as the state, the first unpack is stored as "_c1" and the next as
		// "_c2", so names follow arrival order.
		state.circle(state.nextName(), collectingAs);
	}

	@Override
	public void string(String s) {
		collect(s);
	}

	@Override
	public void uri(URI uri) {
		collect(uri);
	}

	@Override
	public void integer(Integer n) {
		collect(n);
	}

	@Override
	public void longint(Long l) {
		collect(l);
	}

	@Override
	public void bool(Boolean b) {
		collect(b);
	}

	@Override
	public void real(Double d) {
		collect(d);
	}

	@Override
	public void date(Date d) {
		collect(d);
	}

	@Override
	public void wireable(Wireable o) {
		collect(o);
	}

	@Override
	public void handler(IdempotentHandler handler) {
		collect(handler);
	}

	@Override
	public MarshallingTraverser beginList() {
		// The list is collected before any element arrives, so it is already in place if a
		// reference to it comes back.
		ListTraverser ret = new ListTraverser(cx, state);
		collect(ret.asList());
		return ret;
	}

	// A map comes as pairs of calls: the key, then its value
	@Override
	public MarshallingTraverser beginMap() {
		// The TreeMap keeps keys sorted, so the rebuilt map's order does not depend on the order
		// the pairs arrived in.
		Map<String, Object> map = new TreeMap<>();
		collect(map);
		return new CollectingTraverser(cx, state) {
			private String key;

			@Override
			protected void collect(Object obj) {
				// A null key means this value is a key and is cast to String; otherwise it is
				// stored under the pending key, which is then cleared. Example: "k" then "v" gives
				// {k=v}.
				if (key == null)
					key = (String) obj;
				else {
					map.put(key, obj);
					key = null;
				}
			}

			@Override
			public Object collectingAs() {
				return map;
			}

			// Nothing to finish, because each pair is put into the map as its value arrives.
			@Override
			public void complete() {
			}
		};
	}

	@Override
	public FieldsMarshaller beginFields(Class<? extends FieldsContainerWrapper> clz) {
		// The object is collected before its fields are set, for the same reason as lists.
		FieldsCollector ret = new FieldsCollector(cx, state, create(clz));
		collect(ret.obj);
		return ret;
	}

	// The data object is made with this traverser's context when its class takes one
	private FieldsContainerWrapper create(Class<? extends FieldsContainerWrapper> clz) {
		// Prefers a public one-argument constructor whose parameter accepts this context, or else
		// the public no-argument one. getConstructors has no set order, so which of several
		// matches wins is not fixed. Any failure is rethrown through WrappedException.wrap.
		try {
			for (Constructor<?> c : clz.getConstructors())
				if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInstance(cx))
					return (FieldsContainerWrapper) c.newInstance(cx);
			return clz.getConstructor().newInstance();
		} catch (Exception ex) {
			throw WrappedException.wrap(ex);
		}
	}

	private static class FieldsCollector extends CollectingTraverser implements FieldsMarshaller {
		private final FieldsContainerWrapper obj;
		private String fld;

		public FieldsCollector(EvalContext cx, CollectionState state, FieldsContainerWrapper obj) {
			super(cx, state);
			this.obj = obj;
		}

		@Override
		public void field(String fld) {
			// Set before each value; collect writes to whatever name was set last.
			this.fld = fld;
		}

		@Override
		protected void collect(Object val) {
			obj.set(fld, val);
		}

		@Override
		public Object collectingAs() {
			return obj;
		}

		@Override
		public void complete() {
		}
	}
}
