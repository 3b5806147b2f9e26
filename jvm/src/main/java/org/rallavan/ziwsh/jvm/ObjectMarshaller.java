/*
 * Dispatches a value by runtime type to the matching traverser call, recursing into lists, maps
 * and data objects through child traversers. For a container it first asks handleCycle, then opens
 * the child. It registers the source object against the child's collectingAs with circle before
 * walking the contents, and calls complete last. Registering first lets handleCycle recognise the
 * object if it turns up again inside itself. Null, and any type not tested for, throws
 * NotImplementedException.
 */
package org.rallavan.ziwsh.jvm;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.rallavan.ziwsh.intf.FieldsContainerWrapper;
import org.rallavan.ziwsh.intf.FieldsMarshaller;
import org.rallavan.ziwsh.intf.IdempotentHandler;
import org.rallavan.ziwsh.intf.MarshallingTraverser;
import org.rallavan.ziwsh.intf.Wireable;
import org.zinutils.exceptions.NotImplementedException;

/**
 * Walks one Java value into a traverser. Unless everything is set, fields of a data object whose
 * names start with "_" are left out.
 */
public class ObjectMarshaller {
	private final MarshallingTraverser m;
	private final boolean everything;

	public ObjectMarshaller(MarshallingTraverser m, boolean everything) {
		this.m = m;
		this.everything = everything;
	}

	@SuppressWarnings("unchecked")
	public void marshal(Object obj) {
		// Tests run in this order, so an object that is both Wireable and a List goes out as a
		// Wireable.
		if (obj instanceof Integer)
			m.integer((Integer) obj);
		else if (obj instanceof Long)
			m.longint((Long) obj);
		else if (obj instanceof Boolean)
			m.bool((Boolean) obj);
		else if (obj instanceof Double)
			m.real((Double) obj);
		else if (obj instanceof String)
			m.string((String) obj);
		else if (obj instanceof Date)
			m.date((Date) obj);
		else if (obj instanceof URI)
			m.uri((URI) obj);
		else if (obj instanceof Wireable)
			m.wireable((Wireable) obj);
		else if (obj instanceof IdempotentHandler)
			m.handler((IdempotentHandler) obj);
		else if (obj instanceof List || obj instanceof Map || obj instanceof FieldsContainerWrapper) {
			if (m.handleCycle(obj))
				return;
			// Data objects are opened by their runtime class, which the collecting side
			// instantiates again.
			MarshallingTraverser child = obj instanceof List ? m.beginList() : obj instanceof Map ? m.beginMap() : m.beginFields(((FieldsContainerWrapper) obj).getClass());
			m.circle(obj, child.collectingAs());
			ObjectMarshaller om = new ObjectMarshaller(child, everything);
			if (obj instanceof List) {
				for (Object o : (List<Object>) obj)
					om.marshal(o);
			} else if (obj instanceof Map) {
				// Each key goes out as a string followed by its value, in the map's own iteration
				// order, the pairing CollectingTraverser.beginMap expects.
				for (Map.Entry<String, Object> e : ((Map<String, Object>) obj).entrySet()) {
					child.string(e.getKey());
					om.marshal(e.getValue());
				}
			} else {
				FieldsContainerWrapper fcw = (FieldsContainerWrapper) obj;
				// Fields go in the order fields() returns them; field(f) comes before each value
				// so the receiver knows where to put it.
				for (String f : fcw.fields()) {
					if (!everything && f.startsWith("_"))
						continue;
					((FieldsMarshaller) child).field(f);
					om.marshal(fcw.get(f));
				}
			}
			child.complete();
		} else
			throw new NotImplementedException("cannot marshal " + (obj == null ? "null" : obj.getClass().getName()));
	}
}
