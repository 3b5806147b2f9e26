/*
 * Base traverser that writes values to one shared `JsonGenerator`. Nested containers (fields,
 * lists and maps) receive the same generator and `CollectionState`, so their output interleaves
 * into one document and cycle names stay consistent. Dates, URIs and wireables are written as
 * objects tagged with an underscore "_clz", which `JsonExtractor.handleSpecialClass` reads back.
 * Handlers are written as "_ihclz"/"_ihid" pairs, which `JsonBeachhead.dispatch` recognizes.
 * `unpack` is not supported at this level.
 */
package org.rallavan.ziwsh.jvm;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.rallavan.ziwsh.intf.FieldsContainerWrapper;
import org.rallavan.ziwsh.intf.FieldsMarshaller;
import org.rallavan.ziwsh.intf.IdempotentHandler;
import org.rallavan.ziwsh.intf.MarshallingTraverser;
import org.rallavan.ziwsh.intf.Wireable;
import org.rallavan.ziwsh.intf.ZiwshBroker;
import org.zinutils.exceptions.NotImplementedException;
import org.zinutils.exceptions.WrappedException;

public abstract class JsonMarshaller implements MarshallingTraverser {
	protected final JsonGenerator gen;
	/**
	 * Shared with every child marshaller this one creates, so names handed out by `nextName` are
	 * unique across the whole document.
	 */
	private final CollectionState state;
	private final ZiwshBroker broker;

	public JsonMarshaller(JsonGenerator gen, ZiwshBroker broker, CollectionState state) {
		this.broker = broker;
		if (gen == null)
			throw new NotImplementedException();
		this.gen = gen;
		this.state = state;
	}

	@Override
	public boolean handleCycle(Object o) {
		try {
			if (o instanceof List && ((List<?>)o).isEmpty())
				return false;
			boolean ret = state.has(o);
			if (ret) {
				gen.writeStartObject();
				gen.writeStringField("_cycle", (String)state.get(o));
				gen.writeEndObject();
			}
			return ret;
		} catch (IOException ex) {
			throw WrappedException.wrap(ex);
		}
	}

	@Override
	public void circle(Object o, Object as) {
		state.circle(o, as);
	}
	
	@Override
	public void unpack(Object collectingAs) {
		throw new NotImplementedException();
	}

	@Override
	public void string(String s) {
		try {
			gen.writeString(s);
		} catch (IOException ex) {
			throw WrappedException.wrap(ex);
		}
	}
	
	@Override
	public void uri(URI uri) {
		try {
			gen.writeStartObject();
			// Written as {"_clz":"_uri","uri":text}.
			gen.writeStringField("_clz", "_uri");
			gen.writeStringField("uri", uri.toString());
			gen.writeEndObject();
		} catch (IOException ex) {
			throw WrappedException.wrap(ex);
		}
	}

	@Override
	public void integer(Integer n) {
		try {
			gen.writeNumber(n.intValue());
		} catch (IOException ex) {
			throw WrappedException.wrap(ex);
		}
	}

	@Override
	public void longint(Long l) {
		try {
			gen.writeNumber(l.longValue());
		} catch (IOException ex) {
			throw WrappedException.wrap(ex);
		}
	}

	@Override
	public void bool(Boolean b) {
		try {
			gen.writeBoolean(b);
		} catch (IOException ex) {
			throw WrappedException.wrap(ex);
		}
	}

	@Override
	public void real(Double d) {
		try {
			gen.writeNumber(d.doubleValue());
		} catch (IOException ex) {
			throw WrappedException.wrap(ex);
		}
	}

	@Override
	public void date(Date d) {
		try {
			gen.writeStartObject();
			gen.writeStringField("_clz", "_javaDate");
			// Milliseconds since the epoch; `JsonExtractor` reads this back as a `Long`.
			gen.writeNumberField("mstime", d.getTime());
			gen.writeEndObject();
		} catch (IOException ex) {
			throw WrappedException.wrap(ex);
		}
	}

	@Override
	public void wireable(Wireable o) {
		try {
			gen.writeStartObject();
			gen.writeStringField("_clz", "_wireable");
			Map<String, Object> fields = o.fields();
			// Adds the class name under "_wireable" unless the fields already supply that key.
			if (!fields.containsKey("_wireable"))
				gen.writeStringField("_wireable", o.getClass().getName());
			for (Map.Entry<String,Object> e : fields.entrySet()) {
				gen.writeFieldName(e.getKey());
				gen.writeObject(e.getValue());
			}
			gen.writeEndObject();
		} catch (IOException ex) {
			throw WrappedException.wrap(ex);
		}
	}

	@Override
	public FieldsMarshaller beginFields(Class<? extends FieldsContainerWrapper> clz) {
		try {
			gen.writeStartObject();
			gen.writeStringField("_clz", clz.getName());
			return new JsonFieldsMarshaller(gen, broker, state);
		} catch (Exception ex) {
			throw WrappedException.wrap(ex);
		}
	}

	@Override
	public MarshallingTraverser beginList() {
		try {
			gen.writeStartArray();
			return new JsonListMarshaller(gen, broker, state);
		} catch (Exception ex) {
			throw WrappedException.wrap(ex);
		}
	}

	@Override
	public MarshallingTraverser beginMap() {
		try {
			gen.writeStartObject();
			return new JsonMapMarshaller(gen, broker, state);
		} catch (Exception ex) {
			throw WrappedException.wrap(ex);
		}
	}

	@Override
	public void handler(IdempotentHandler handler) {
		// Sends an interface name rather than the concrete class; the id comes from the broker.
		Class<? extends IdempotentHandler> clz = findHandlerInterface(handler.getClass());
		String uniqueName = broker.uniqueHandler(handler);
		try {
			gen.writeStartObject();
			gen.writeStringField("_ihclz", clz.getName());
			gen.writeStringField("_ihid", uniqueName);
			gen.writeEndObject();
		} catch (IOException e) {
			throw WrappedException.wrap(e);
		}
	}

	@SuppressWarnings("unchecked")
	private Class<? extends IdempotentHandler> findHandlerInterface(Class<?> from) {
		while (from != null && from != Object.class) {
			Class<?>[] ifs = from.getInterfaces();
			for (Class<?> i : ifs) {
				if (IdempotentHandler.class.isAssignableFrom(i)) {
					return (Class<? extends IdempotentHandler>) i;
				}
			}
			from = from.getSuperclass();
		}
		throw new RuntimeException("Failed to find any IdempotentHandler interface");
	}
}
