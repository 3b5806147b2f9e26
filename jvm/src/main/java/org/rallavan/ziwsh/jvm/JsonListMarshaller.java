/*
 * Writes a JSON array that `beginList` has already opened. Elements go out through the inherited
 * writers, and `complete` writes the closing bracket.
 */
package org.rallavan.ziwsh.jvm;

import com.fasterxml.jackson.core.JsonGenerator;

import org.rallavan.ziwsh.intf.ZiwshBroker;
import org.zinutils.exceptions.NotImplementedException;
import org.zinutils.exceptions.WrappedException;

public class JsonListMarshaller extends JsonMarshaller {
	private final Object cas;
	
	public JsonListMarshaller(JsonGenerator gen, ZiwshBroker broker, CollectionState state) {
		this(gen, broker, state, state.nextName());
	}
	
	/**
	 * Allows the collecting name to be given directly; a null name is accepted here, but
	 * `collectingAs` then throws.
	 */
	public JsonListMarshaller(JsonGenerator gen, ZiwshBroker broker, CollectionState state, Object cas) {
		super(gen, broker, state);
		this.cas = cas;
	}

	@Override
	public Object collectingAs() {
		if (cas == null)
			throw new NotImplementedException("The arg list itself should not be circular");
		return cas;
	}

	@Override
	public void complete() {
		try {
			gen.writeEndArray();
		} catch (Exception ex) {
			throw WrappedException.wrap(ex);
		}
	}
}
