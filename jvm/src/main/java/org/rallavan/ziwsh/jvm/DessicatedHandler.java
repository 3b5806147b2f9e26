/*
 * Snapshot of a handler as plain values: its local name, interface class name, implementing class
 * name, and a sorted map of named properties. HandlerInvoker fills it with _websocket and
 * _remoteName, and HandlerCreator.hydrate reads them back. get throws CantHappenException for a
 * field never put, while a field put with null returns null.
 */
package org.rallavan.ziwsh.jvm;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.rallavan.ziwsh.intf.Dessication;
import org.zinutils.exceptions.CantHappenException;

public class DessicatedHandler implements Dessication {
	private final String localName;
	private final String intf;
	private final String impl;
	private final Map<String, Object> props = new TreeMap<>();

	public DessicatedHandler(String localName, String intf, String impl) {
		this.localName = localName;
		this.intf = intf;
		this.impl = impl;
	}

	public String name() {
		return localName;
	}

	@Override
	public String intf() {
		return intf;
	}

	@Override
	public String impl() {
		return impl;
	}

	public Set<String> fields() {
		return props.keySet();
	}

	public void put(String fld, Object val) {
		props.put(fld, val);
	}

	@Override
	public Object get(String fld) {
		if (!props.containsKey(fld))
			throw new CantHappenException("there is no property " + fld);
		return props.get(fld);
	}

}
