/*
 * Exposes its state as a field map, the form EvalContext.fromWire rebuilds from.
 */
package org.rallavan.ziwsh.intf;

import java.util.Map;

public interface Wireable {
	Map<String, Object> fields();
}
