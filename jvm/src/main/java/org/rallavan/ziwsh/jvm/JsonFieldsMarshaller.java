/*
 * Writes an object's fields into a JSON object. `beginFields` has already opened that object and
 * written "_clz". `field` writes each name, the inherited writers emit the values, and `complete`
 * closes the object.
 */
package org.rallavan.ziwsh.jvm;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import org.rallavan.ziwsh.intf.FieldsMarshaller;
import org.rallavan.ziwsh.intf.ZiwshBroker;
import org.zinutils.exceptions.WrappedException;

public class JsonFieldsMarshaller extends JsonMarshaller implements FieldsMarshaller {
	private final Object cas;

	public JsonFieldsMarshaller(JsonGenerator gen, ZiwshBroker broker, CollectionState state) {
		super(gen, broker, state);
		// Takes the next name from the shared `CollectionState` once, so each fields object has
		// its own name.
		this.cas = state.nextName();
	}

	@Override
	public Object collectingAs() {
		return cas;
	}
	
	@Override
	public void field(String fld) {
		try {
			gen.writeFieldName(fld);
		} catch (IOException e) {
			throw WrappedException.wrap(e);
		}
	}

	@Override
	public void complete() {
		try {
			gen.writeEndObject();
		} catch (IOException e) {
			throw WrappedException.wrap(e);
		}
	}
}
