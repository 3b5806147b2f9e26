package org.rallavan.ziwsh.intf;

import java.util.Map;

import org.zinutils.exceptions.WrappedException;

public interface EvalContext {
	ClassLoader getLoader();

	/**
	 * Rebuilds a Wireable from its fields: the class named by "_wireable", through its constructor
	 * that takes the field map.
	 */
	default Wireable fromWire(ClassLoader loader, Map<String, Object> fields) {
		try {
			// Throws, wrapped, if "_wireable" is missing or its class is not visible to loader.
			// The class also needs a public constructor taking a Map.
			Class<?> clz = Class.forName((String) fields.get("_wireable"), true, loader);
			return (Wireable) clz.getConstructor(Map.class).newInstance(fields);
		} catch (Exception ex) {
			throw WrappedException.wrap(ex);
		}
	}
}
