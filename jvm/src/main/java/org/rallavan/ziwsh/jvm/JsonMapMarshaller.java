package org.rallavan.ziwsh.jvm;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import org.rallavan.ziwsh.intf.ZiwshBroker;
import org.zinutils.exceptions.WrappedException;

/**
 * Writes one JSON object whose keys and values both arrive through string.
 */
public class JsonMapMarshaller extends JsonMarshaller {
	private final Object cas;
	private int fields;

	public JsonMapMarshaller(JsonGenerator gen, ZiwshBroker broker, CollectionState state) {
		super(gen, broker, state);
		this.cas = state.nextName();
	}

	@Override
	public Object collectingAs() {
		return cas;
	}
	
	// For a map, we expect them to come in pairs in terms of calls, but we have to write them individually
	@Override
	public void string(String fld) {
		if (gen.getOutputContext().getEntryCount() == fields) { // every key so far has its value
			try {
				gen.writeFieldName(fld);
				// fields counts the keys written so far, and the entry count counts finished
				// values. Both start at 0, so the first string is a key. After it, fields is 1 and
				// the entry count is 0, so the next string is a value.
				fields++;
			} catch (IOException e) {
				throw WrappedException.wrap(e);
			}
		} else {
			super.string(fld);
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
