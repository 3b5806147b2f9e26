package org.rallavan.ziwsh.jvm;

import com.fasterxml.jackson.core.JsonFactory;

import java.io.IOException;
import java.io.StringWriter;

import org.rallavan.ziwsh.intf.DispatchingTraverser;
import org.rallavan.ziwsh.intf.JsonSender;
import org.rallavan.ziwsh.intf.ZiwshBroker;
import org.zinutils.exceptions.WrappedException;

// This works like the JsonListMarshaller but sends the gathered output as a json message through the sender
public class JsonMarshallerDispatcher extends JsonListMarshaller implements DispatchingTraverser {
	private final JsonSender sender;
	private final StringWriter sw;

	/**
	 * Opens the envelope object and its args array. Anything written through gen before dispatch
	 * lands inside that args array.
	 */
	public JsonMarshallerDispatcher(JsonFactory jf, StringWriter sw, ZiwshBroker broker, JsonSender sender, String clz, String method) throws IOException {
		super(jf.createGenerator(sw), broker, new CollectingState(), null);
		this.sw = sw;
		this.sender = sender;
		gen.writeStartObject();
		gen.writeStringField("action", "invoke");	// tell them to invoke this contract
		gen.writeStringField("contract", clz);
		gen.writeStringField("method", method);
		gen.writeFieldName("args");
		gen.writeStartArray();
	}
	
	@Override
	public Object dispatch() {
		try {
			// The array and then the object must be ended, and the generator closed so its
			// buffered output reaches sw before it is read and sent.
			gen.writeEndArray();
			gen.writeEndObject();
			gen.close();
			sender.send(sw.toString());
			return null; // TODO: what should this return??
		} catch (Exception ex) {
			throw WrappedException.wrap(ex);
		}
	}

}
