/*
 * Invocation handler behind the proxies HandlerCreator makes. Each forwarded call is written by a
 * JacksonStreamer as one JSON object into a string and sent as a single text message through
 * replyTo, carrying the handler id, the method name and the marshalled arguments.
 */
package org.rallavan.ziwsh.jvm;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.rallavan.ziwsh.intf.Dispatcher;
import org.rallavan.ziwsh.intf.IdempotentHandler;
import org.rallavan.ziwsh.intf.JsonSender;
import org.rallavan.ziwsh.intf.WSResponder;
import org.rallavan.ziwsh.intf.ZiwshBroker;

/**
 * Proxy behaviour: toString, hashCode, equals, _handlerID and _dessication are answered locally.
 * Every other method becomes an "idem" message on replyTo and returns null.
 */
public class HandlerInvoker implements InvocationHandler {
	private final Dispatcher dispatcher;
	private final ZiwshBroker broker;
	private final JsonFactory jf;
	private final Class<? extends IdempotentHandler> clz;
	private final String localName;
	private final String remoteName;
	private final WSResponder replyTo;

	public HandlerInvoker(Dispatcher dispatcher, ZiwshBroker broker, JsonFactory jf, Class<? extends IdempotentHandler> clz,
			String localName, String remoteName, WSResponder replyTo) {
		this.dispatcher = dispatcher;
		this.broker = broker;
		this.jf = jf;
		this.clz = clz;
		this.localName = localName;
		this.remoteName = remoteName;
		this.replyTo = replyTo;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getName().equals("toString"))
			return "IH[" + localName + "=" + clz + ":" + remoteName +"]";
		else if (method.getName().equals("hashCode"))
			return System.identityHashCode(proxy);
		else if (method.getName().equals("equals"))
			return proxy == args[0];
		else if (method.getName().equals("_handlerID"))
			return localName;
		else if (method.getName().equals("_dessication")) {
			// Records this class's own name as impl, which is the value HandlerCreator.hydrate
			// checks before rebuilding a proxy from the snapshot.
			final DessicatedHandler ret = new DessicatedHandler(localName, clz.getName(), getClass().getName());
			ret.put("_websocket", replyTo.dessicated());
			ret.put("_remoteName", remoteName);
			return ret;
		} else {
			doReply(jf, replyTo, (gen) -> {
				gen.writeStartObject();
				gen.writeStringField("action", "idem");
				String ihid = remoteName;
				// remoteName may carry a "name#" prefix added by InvokingState.handler; only the
				// part after the first '#' is sent, e.g. "peerA#handler_3" goes out as
				// "handler_3", so the receiver's currentIdem looks it up in its own table.
				if (ihid.indexOf('#') != -1) {
					ihid = ihid.substring(ihid.indexOf('#') + 1);
				}
				gen.writeStringField("idem", ihid);
				gen.writeStringField("method", method.getName());
				gen.writeFieldName("args");
				gen.writeStartArray();
				// A fresh CollectingState for each call keeps collection tracking from carrying
				// over between messages.
				JsonListMarshaller m = new JsonListMarshaller(gen, broker, new CollectingState());
				dispatcher.marshalArgs(m, args);
				gen.writeEndArray();
				gen.writeEndObject();
			});
			// Calls are one-way: the message is sent and no reply is awaited.
			return null;
		}
	}

	private void doReply(JsonFactory jf, JsonSender replyTo, JacksonStreamer streamer) throws Exception {
		StringWriter sw = new StringWriter();
		JsonGenerator jg = jf.createGenerator(sw);
		streamer.generate(jg);
		// Closing the generator flushes the JSON into the writer before the string is taken.
		jg.close();
		replyTo.send(sw.toString());
	}
}
